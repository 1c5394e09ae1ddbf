package com.ku6.duanku.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;

import com.ku6.duanku.R;
import com.ku6.duanku.net.CallBack;
import com.ku6.duanku.net.DemoTask;

import io.vov.vitamio.widget.VideoView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import stubhost.Host;

/** The demo player and the demo request, which nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
public class DemoJobsTest {
    final Host host = new Host(null);

    @Test
    public void theDemoPlayerOpensFromItsIntentAndPlaysAndPauses() throws Exception {
        String path = SubmitVideoJobsTest.generated("演示").getFilepah();
        VideoViewDemo demo = (VideoViewDemo) host.start(new Intent(RuntimeEnvironment.getApplication(), VideoViewDemo.class)
                .putExtra("video_path", path));
        VideoView video = demo.findViewById(R.id.surface_view);
        ViewGroup center = demo.findViewById(R.id.centerLayout);
        center.performClick();
        host.until(video::isPlaying, 5000);
        center.performClick();
        assertFalse(video.isPlaying());
        center.getChildAt(1).performClick();
        host.until(video::isPlaying, 5000);
        assertEquals(1, center.getChildCount());

        // The user switches to another app and back: a tap goes on from where it was.
        host.run(500);
        long at = video.getCurrentPosition();
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(demo);
        system.callActivityOnStop(demo);
        system.callActivityOnRestart(demo);
        system.callActivityOnStart(demo);
        system.callActivityOnResume(demo);
        center.performClick();
        host.until(video::isPlaying, 5000);
        assertTrue(video.getCurrentPosition() >= at);
    }

    @Test
    public void theDemoTaskPostsThroughHttpUtil() {
        Object[] got = new Object[1];
        new DemoTask(RuntimeEnvironment.getApplication()).execute(new CallBack() {
            @Override
            public void doCallBack(Map<String, Object> map) {
                got[0] = map;
            }
        }, "a", "b");
        host.until(() -> got[0] != null, 10000);
        // The demo site has no such page here: the server's 404 comes back as errno 1.
        assertEquals("{errno=1, status=1}", got[0].toString());
    }
}
