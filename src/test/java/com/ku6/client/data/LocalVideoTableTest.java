/*
 * Tests the local video table end to end. Each step opens a fresh operator, so it reads only what
 * earlier steps committed: twelve saves, two pages, an update and a delete.
 */
package com.ku6.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ku6.client.entity.LocalVideoEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local video table as the app uses it: one operator from DBFactory per step, closed after. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoTableTest {

    private DBOperatorInterface open() {
        return DBFactory.NewDbOperator(RuntimeEnvironment.getApplication());
    }

    @Test
    public void saveListUpdateDelete() {
        DBOperatorInterface db = open();
        long first = 0;
        // Saves twelve videos with create times 1000 to 1011. The id of the first, v0, is kept for
        // the later lookups.
        for (int i = 0; i < 12; i++) {
            LocalVideoEntity e = new LocalVideoEntity();
            e.setTitle("v" + i);
            e.setCreatetime(1000 + i);
            e.setDuration(15000);
            e.setFilepath("/sdcard/v" + i + ".mp4");
            long id = db.saveVideo(e);
            if (i == 0) first = id;
        }
        db.close();

        db = open();
        // Page 0 with size 10 holds v11 down to v2, newest first. Page 1 holds only v1 and v0, so
        // the oldest video is its second item.
        List<LocalVideoEntity> page0 = db.getVideoEntityList(0, 10);
        List<LocalVideoEntity> page1 = db.getVideoEntityList(1, 10);
        db.close();
        assertEquals(10, page0.size());
        assertEquals("v11", page0.get(0).getTitle());
        assertEquals(2, page1.size());
        LocalVideoEntity oldest = page1.get(1);
        assertEquals(first, oldest.getId());
        assertEquals("/sdcard/v0.mp4", oldest.getFilepath());

        oldest.setUploaded(1);
        oldest.setVid("vid0");
        oldest.setIsPrivate(1);
        db = open();
        // updateVideo must report exactly one row changed.
        assertEquals(1, db.updateVideo(oldest));
        db.close();

        db = open();
        LocalVideoEntity back = db.getVideoEntity(first);
        assertEquals(1, back.getUploaded());
        assertEquals("vid0", back.getVid());
        // Fields that were not changed before the update, such as duration, keep their saved
        // value.
        assertEquals(15000, back.getDuration());
        db.deleteVideoById(first);
        db.close();

        db = open();
        assertNull(db.getVideoEntity(first));
        // After the delete, a page of 20 shows the 11 videos that are left.
        assertEquals(11, db.getVideoEntityList(0, 20).size());
        db.close();
    }
}
