/*
 * Runs PreviewActivity's video generation end to end under native graphics. preview writes
 * coloured JPEGs to the device storage, opens Preview with them as AlbumGridViewActivity would,
 * and waits for the slideshow to play. generate taps the control and waits for
 * SubmitVideoActivity. row, frames and assertMusic then read back the database row, the MP4's
 * video frames and its audio track to check what was saved. MMProjectUtil's project lives for the
 * whole process, so each preview clears it first; the cancel test leaves Preview mid-encode and
 * checks that nothing is left behind.
 */
package com.ku6.duanku.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.ku6.client.data.DBFactory;
import com.ku6.client.data.DBOperatorInterface;
import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.duanku.R;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.multimedia.MMProjectUtil;
import com.ku6.duanku.service.ScreenShotService;
import com.ku6.duanku.ui.SubmitVideoActivity;
import com.ku6.duanku.ui.dialog.CustomProgressDialog;
import com.ku6.duanku.util.DateUtil;
import com.ku6.duanku.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Host;

/** Generating the video from Preview's "generate" control. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateJobsTest {
    Host host = new Host(null);
    File sd = Environment.getExternalStorageDirectory();

    /** Preview as AlbumGridViewActivity opens it, with photos of the device's storage, once it plays. */
    PreviewActivity preview(int photos) throws IOException {
        try { // a new edit, as AlbumChoiceActivity begins one
            // A NullPointerException from clear is swallowed, so the preview still opens when
            // clearing fails that way.
            MMProjectUtil.getInstance(RuntimeEnvironment.getApplication()).clear();
        } catch (NullPointerException none) {
        }
        ArrayList<UserSelectImage> chosen = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            File f = new File(sd, "DCIM/Camera/" + i + ".jpg");
            f.getParentFile().mkdirs();
            Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            // Each photo gets its own colour by stepping the channels: photo 0 is 0xff204080 and
            // photo 1 is 0xff607080, so consecutive photos differ.
            b.eraseColor(0xff204080 + 0x403000 * i);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The size given matches the 640×480 bitmap just written, and ids start at 1.
            UserSelectImage image = new UserSelectImage(f.getPath(), 640, 480);
            image.setId(i + 1);
            chosen.add(image);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("AlbumGridViewActivity", chosen);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtras(bundle).putExtra("tag", "AlbumGridViewActivity");
        PreviewActivity p = (PreviewActivity) host.start(intent);
        Preview slideshow = p.findViewById(R.id.previewImageAnimation);
        // Returns only once the slideshow reports START, allowing up to a minute.
        host.until(() -> slideshow.getPreviewState() == Preview.PreviewState.START, 60000);
        return p;
    }

    /** The user taps "generate" on Preview; the video is made and the upload screen opens. */
    public static SubmitVideoActivity generate(Host host, PreviewActivity p) {
        // Because lastClickTime is static, it carries over between tests in one process; resetting
        // it keeps this tap from being taken as a repeat.
        ReflectionHelpers.setStaticField(Tools.class, "lastClickTime", 0L); // a user's last tap was over half a second ago
        p.findViewById(R.id.header_right_layout).performClick();
        // The progress dialog must be up right after the tap, before encoding ends; the wait below
        // then allows three minutes for the upload screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SubmitVideoActivity submit = host.until(SubmitVideoActivity.class, 180000);
        assertTrue(p.isFinishing());
        return submit;
    }

    /** The row saved for the video SubmitVideoActivity was opened with. */
    LocalVideoEntity row(SubmitVideoActivity submit) {
        // The entity passed in the intent is checked against the row reloaded by its id, so the
        // screen and the database agree on the file.
        LocalVideoEntity sent = (LocalVideoEntity) submit.getIntent().getSerializableExtra("entity");
        DBOperatorInterface db = DBFactory.NewDbOperator(submit);
        LocalVideoEntity saved = db.getVideoEntity(sent.getId());
        db.close();
        assertEquals(sent.getFilepath(), saved.getFilepath());
        // The file name must be digits only, directly inside the duanku folder of the storage, and
        // the row starts as not uploaded.
        assertTrue(saved.getFilepath().matches(sd + "/duanku/\\d+\\.mp4"));
        assertEquals(0, saved.getUploaded());
        return saved;
    }

    /**
     * Reads the MP4 back: its frames, each at the time the code gave it (at least 50 ms apart, the first at
     * 50 ms, where the MP4 starts), the last at the saved duration.
     */
    int frames(LocalVideoEntity video) throws Exception {
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(video.getFilepath()))) {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            int n = 0;
            double last = -1;
            // Reads frames in order until getNativeFrameWithMetadata returns null, with n counting
            // them. last starts at -1 so the first frame always passes the gap check, and 0.049 s
            // instead of 0.05 absorbs rounding in the timestamps.
            for (PictureWithMetadata f; (f = grab.getNativeFrameWithMetadata()) != null; n++) {
                assertTrue(f.getTimestamp() - last > 0.049);
                last = f.getTimestamp();
            }
            // Timestamps are in seconds from the MP4's start at 50 ms, so the final frame sits 50
            // ms before the saved duration: a 5000 ms video must end at 4.95 s, within 1 ms.
            assertEquals(video.getDuration() - 50, last * 1000, 1);
            return n;
        }
    }

    /**
     * Reads the MP4's audio track back: as long as the video, at the song's sample rate, quiet in its first
     * and last quarter second (the 2.5 s fades) and sounding in the 4 s about its middle (more than a song's
     * length, so not only the quiet ends of a song where it repeats).
     */
    public static void assertMusic(String mp4, int rate) throws Exception {
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(mp4))) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in);
            // There must be exactly one audio track, as long as the video track to within a
            // millisecond, mono, at the given rate.
            assertEquals(1, demuxer.getAudioTracks().size());
            DemuxerTrack audio = demuxer.getAudioTracks().get(0);
            DemuxerTrackMeta meta = audio.getMeta();
            assertEquals(demuxer.getVideoTrack().getMeta().getTotalDuration(), meta.getTotalDuration(), 0.001);
            assertEquals(rate, meta.getAudioCodecMeta().getSampleRate());
            assertEquals(1, meta.getAudioCodecMeta().getChannelCount());
            // Two bytes per frame hold every 16-bit mono sample, and ordering the buffer by the
            // codec's endianness lets getShort read them correctly.
            ByteBuffer pcm = ByteBuffer.allocate(meta.getTotalFrames() * 2).order(meta.getAudioCodecMeta().getEndian());
            for (Packet p; (p = audio.nextFrame()) != null; ) pcm.put(p.getData());
            // At 22050 Hz, quarter is 5512 samples. The first 5512 samples feed start, the last
            // 5512 feed end, and those within 44100 samples of the centre feed middle, each
            // keeping its peak absolute level; all other samples are ignored.
            int n = pcm.position() / 2, quarter = rate / 4, start = 0, middle = 0, end = 0;
            for (int i = 0; i < n; i++) {
                int level = Math.abs(pcm.getShort(2 * i));
                if (i < quarter) start = Math.max(start, level);
                else if (i >= n - quarter) end = Math.max(end, level);
                else if (Math.abs(i - n / 2) < 2 * rate) middle = Math.max(middle, level);
            }
            System.out.println("music " + n + " samples at " + rate + " Hz (" + meta.getTotalDuration() + " s), peaks: start "
                    + start + ", middle " + middle + ", end " + end);
            // The middle peak must exceed 10000 and be more than five times the peak of each end.
            assertTrue(middle > 10000 && start * 5 < middle && end * 5 < middle);
        }
    }

    File video() {
        File[] found = new File(sd, "duanku").listFiles((d, name) -> name.endsWith(".mp4"));
        // A missing folder makes listFiles return null, which counts as no video, as does an empty
        // listing; otherwise the first match in listing order is returned.
        return found == null || found.length == 0 ? null : found[0];
    }

    @Test
    public void generateMakesTheVideoItsThumbnailAndRow() throws Exception {
        PreviewActivity p = preview(2);
        // Sets a title through SubjectActivity, then waits for Preview to come back in front
        // before generating.
        p.findViewById(R.id.previewSubjectBtn).performClick();
        SubjectActivity subject = host.until(SubjectActivity.class, 10000);
        ((EditText) subject.findViewById(R.id.subject_content)).setText("海边一日");
        subject.findViewById(R.id.subject_finish).performClick();
        host.until(PreviewActivity.class, 10000);

        SubmitVideoActivity submit = generate(host, p);
        LocalVideoEntity video = row(submit);
        assertEquals("海边一日", video.getTitle());
        int frames = frames(video);
        assertTrue(frames > 20);
        // The thumbnail shares the video's path with .jpg and must keep the photos' 640×480 size;
        // decoding with inJustDecodeBounds reads only the size and loads no pixels.
        assertEquals(video.getFilepath().replace(".mp4", ".jpg"), video.getPicpath());
        BitmapFactory.Options thumb = new BitmapFactory.Options();
        thumb.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(video.getPicpath(), thumb);
        assertEquals(640, thumb.outWidth);
        assertEquals(480, thumb.outHeight);
        // The upload screen shows that thumbnail at its full width.
        assertEquals(640, ((BitmapDrawable) ((ImageView) submit.findViewById(R.id.thumbnail)).getDrawable()).getBitmap().getWidth());
        File music = new File(sd, "duanku/music_0.mp3");
        // The song copied to the storage must be as long as the raw resource it came from, and the
        // video's audio must play at 22050 Hz.
        assertEquals(p.getResources().openRawResource(R.raw.music_0).available(), music.length());
        assertMusic(video.getFilepath(), 22050);
        System.out.println("video made: " + new File(video.getFilepath()).length() + " bytes, " + frames + " frames, "
                + video.getDuration() + " ms");
    }

    @Test
    public void leavingPreviewStopsTheGenerationAndSavesNothing() throws Exception {
        PreviewActivity p = preview(2);
        p.findViewById(R.id.header_right_layout).performClick();
        // Waits until the encoder has written a non-empty mp4, so that leaving happens
        // mid-generation.
        host.until(() -> video() != null && video().length() > 0, 60000);
        PrintStream log = ShadowLog.stream;
        // The replacement stream writes nothing, so all log output is dropped while it is
        // installed; restoring it in finally keeps later tests logging even if home throws.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) { // the main thread is held up in onPause for a second, as a busy device's can be
                if (line.contains("onPause--->")) LockSupport.parkNanos(1_000_000_000L);
            }
        };
        try {
            host.home();
        } finally {
            ShadowLog.stream = log;
        }
        // The service is read from Preview's field after leaving it, so that its cancel flag can
        // be polled.
        ScreenShotService service = ReflectionHelpers.getField(p, "mScreenService");
        assertEquals("生成视频已被中止，请重试", ShadowToast.getTextOfLatestToast());
        host.until(() -> !service.getIsCanceled() || host.top() instanceof SubmitVideoActivity, 30000); // its encoding thread has ended
        // Leaving must not have opened the upload screen, kept an mp4, or written a row to the
        // database.
        assertFalse(host.top() instanceof SubmitVideoActivity);
        assertNull(video());
        assertEquals(0, new File(sd, "duanku").list((d, name) -> name.endsWith(".jpg")).length); // nor its thumbnail
        DBOperatorInterface db = DBFactory.NewDbOperator(p);
        assertEquals(0, db.getVideoEntityList(0, 10).size());
        db.close();
    }

    @Test
    public void withoutATitleTheDateIsTheTitle() throws Exception {
        PreviewActivity p = preview(1);
        new File(sd, "DCIM/Camera/0.jpg").delete(); // meanwhile gone from the gallery: no thumbnail from it
        // This format is fixed-width and zero-padded, so string order matches time order. A title
        // taken between before and after, which may be a minute apart, compares between them.
        String before = DateUtil.parseLongByFormat("yyyy-MM-dd HH:mm", System.currentTimeMillis());
        SubmitVideoActivity submit = generate(host, p);
        String after = DateUtil.parseLongByFormat("yyyy-MM-dd HH:mm", System.currentTimeMillis());
        LocalVideoEntity video = row(submit);
        assertTrue(video.getTitle().compareTo(before) >= 0 && video.getTitle().compareTo(after) <= 0);
        assertTrue(frames(video) > 20);
        // With the photo gone, the row points to a default image in the duanku folder, and that
        // image must exist with content.
        assertEquals(sd + "/duanku/default_thumbnail.png", video.getPicpath());
        assertTrue(new File(video.getPicpath()).length() > 0);
    }
}
