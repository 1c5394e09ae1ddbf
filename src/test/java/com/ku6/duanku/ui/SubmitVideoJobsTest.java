/*
 * Tests the upload screen by building a real encoded video with generated(), opening
 * SubmitVideoActivity with it as its entity extra and driving its buttons. Results are checked in
 * the app's video database through row(), in the stub server's data directory through SERVER and
 * onServer(), in MediaStore through inGallery(), and in the share chooser that Host records in
 * outside. login() stores a signed-in user before uploads, while the login-gate test registers a
 * phone account through the passport server with http(). Each test gets a fresh Host, since JUnit
 * builds a new instance per test.
 */
package com.ku6.duanku.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.ku6.client.data.DBFactory;
import com.ku6.client.data.DBOperatorInterface;
import com.ku6.client.data.SharedPreference;
import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.client.entity.LoginEntity;
import com.ku6.client.net.NetConfig.GetUploadServer;
import com.ku6.client.ui.DuanKuUserPhoneLogin;
import com.ku6.duanku.R;
import com.ku6.duanku.encode.DuankuEncoder;
import com.ku6.duanku.webservice.bean.MyVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;

/** The jobs of the upload screen, opened as ScreenShotService opens it after a video is generated. */
@RunWith(RobolectricTestRunner.class)
public class SubmitVideoJobsTest {
    /**
     * The stub server's storage root: uploaded videos sit under videos/ and covers under files/
     * followed by host and path.
     */
    static final File SERVER = new File("target/stub-server/data");
    /**
     * made is static so successive generated() calls in one run share it.
     */
    static long made;
    final Application app = RuntimeEnvironment.getApplication();
    final Host host = new Host(null);

    /** A video as the generate step leaves it: an MP4 from the encoder, a .jpg cover and its saved row. */
    static LocalVideoEntity generated(String title) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "duanku");
        dir.mkdirs();
        // Taking the larger of now and made + 1 keeps names unique: two calls in the same
        // millisecond 1000 give 1000, then 1001, so the .mp4 and .jpg files never overwrite each
        // other.
        long now = made = Math.max(System.currentTimeMillis(), made + 1);
        File mp4 = new File(dir, now + ".mp4"), jpg = new File(dir, now + ".jpg");
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.RGB_565);
        DuankuEncoder encoder = new DuankuEncoder();
        // The encoder is given sea.mp3 as its audio and writes to mp4; h is the handle passed to
        // the encode and release calls.
        int h = encoder.DuankuEncoderInit("stubs/host/stubserver/songs/sea.mp3", mp4.getPath(), 64, 36, 20, 800000, 1, 32000, 2500, 2500, 1);
        // Frames are stamped 0, 250 and so on up to 4750 ms, and only the first one gets the flag
        // 1.
        for (int i = 0; i < 20; i++) encoder.DuankuEncoderEncode(h, frame, i * 250, i == 0 ? 1 : 0); // 4.8 s
        encoder.DuankuEncoderRelease(h);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalVideoEntity e = new LocalVideoEntity();
        e.setCreatetime(now);
        e.setDesc("");
        e.setDuration(4800);
        e.setFilepath(mp4.getAbsolutePath());
        e.setPicpath(jpg.getAbsolutePath());
        e.setTitle(title);
        e.setUserid("");
        DBOperatorInterface db = DBFactory.NewDbOperator(RuntimeEnvironment.getApplication());
        // The id the database returns becomes the entity's id, which row() and the tests read
        // back.
        e.setId(db.saveVideo(e));
        db.close();
        return e;
    }

    static LocalVideoEntity row(long id) {
        DBOperatorInterface db = DBFactory.NewDbOperator(RuntimeEnvironment.getApplication());
        LocalVideoEntity e = db.getVideoEntity(id);
        db.close();
        return e;
    }

    SubmitVideoActivity open(LocalVideoEntity e) {
        return (SubmitVideoActivity) host.start(new Intent(app, SubmitVideoActivity.class).putExtra("entity", e)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The saved login state the app reads, for a user of its own on the shared server. */
    static String login() {
        LoginEntity u = new LoginEntity();
        // nanoTime / 1000 % 50000000 plus 40000000 gives a uid from 40000000 to 89999999, so runs
        // against the shared server rarely reuse a user.
        u.setUid(String.valueOf(40000000 + System.nanoTime() / 1000 % 50000000));
        u.setNick("n" + u.getUid());
        SharedPreference.setLogin(RuntimeEnvironment.getApplication(), true, true, u);
        return u.getUid();
    }

    static String http(String url, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A body turns the request into a POST by enabling output; without one the request stays a
        // GET.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    static File onServer(String vid) {
        return new File(SERVER, "videos/" + vid + ".mp4");
    }

    static boolean inGallery(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DATA + "=?", new String[] {path}, null)) {
            // Exactly one MediaStore video row whose DATA column equals path counts as being in
            // the gallery.
            return c != null && c.getCount() == 1;
        }
    }

    static String shared(Host host) {
        // The last outside intent is the chooser; the share intent wrapped inside it carries the
        // shared text.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void keepsTheDescriptionAndPrivateFlag() throws Exception {
        LocalVideoEntity e = generated("海边");
        SubmitVideoActivity s = open(e);
        ((EditText) s.findViewById(R.id.descedit)).setText("日落时分");
        // The switch click turns private on, and myduankuButton saves and goes to the local list.
        s.findViewById(R.id.private_switchview).performClick();
        s.findViewById(R.id.myduankuButton).performClick();
        MyVideosActivity videos = host.until(MyVideosActivity.class, 5000);
        assertEquals("日落时分", row(e.getId()).getDesc());
        assertEquals(1, row(e.getId()).getIsPrivate());

        // Back to it from the local list: both are shown again; made public, back keeps that.
        ListView list = videos.findViewById(android.R.id.list);
        // The list must hold the one video before its share button reopens the upload screen.
        host.until(() -> list.getChildCount() == 1, 5000);
        list.getChildAt(0).findViewById(R.id.adapter_videos_imb_share).performClick();
        s = host.until(SubmitVideoActivity.class, 5000);
        assertEquals("日落时分", ((EditText) s.findViewById(R.id.descedit)).getText().toString());
        assertFalse(s.findViewById(R.id.myduankuButton).isShown());
        s.findViewById(R.id.private_switchview).performClick();
        // Clicking the header's back saves the description and the now-public flag before
        // returning.
        s.findViewById(R.id.header_left_layout).performClick();
        host.until(MyVideosActivity.class, 5000);
        assertEquals("日落时分", row(e.getId()).getDesc());
        assertEquals(0, row(e.getId()).getIsPrivate());

        // Opened again, it shows what was saved; the Back key saves as the header's back does.
        host.until(() -> !Host.texts(videos.getWindow().getDecorView()).contains("正在刷新") && !list.isLayoutRequested()
                && list.getChildCount() == 1, 5000);
        // The wait before this tap checks that the refresh text is gone and layout is done, so the
        // tapped child is the fresh row.
        list.getChildAt(0).findViewById(R.id.adapter_videos_imb_share).performClick();
        s = host.until(SubmitVideoActivity.class, 5000);
        assertFalse(((ToggleButton) s.findViewById(R.id.private_switchview)).isChecked());
        ((EditText) s.findViewById(R.id.descedit)).setText("晚霞");
        s.findViewById(R.id.private_switchview).performClick();
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the Back key, as the system tracks it
        // The up event carries FLAG_TRACKING, so the framework treats it as the end of the tracked
        // Back press.
        s.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        host.until(MyVideosActivity.class, 5000);
        assertEquals("晚霞", row(e.getId()).getDesc());
        assertEquals(1, row(e.getId()).getIsPrivate());
    }

    @Test
    public void uploadsThroughTheWholeChainAndOpensTheOnlineList() throws Exception {
        String uid = login();
        LocalVideoEntity e = generated("海边");
        SubmitVideoActivity s = open(e);
        ((EditText) s.findViewById(R.id.descedit)).setText("日落");
        // sharephoto_switchview is toggled before sharing; the chain ends when Host records the
        // outside share intent.
        s.findViewById(R.id.sharephoto_switchview).performClick();
        s.findViewById(R.id.shareButton).performClick();
        host.until(() -> !host.outside.isEmpty(), 30000);

        LocalVideoEntity r = row(e.getId());
        assertEquals(1, r.getUploaded());
        assertEquals("http://v.ku6.com/show/" + r.getVid() + ".html?rate=299", r.getUrl());
        assertEquals(uid, r.getUserid());
        // The server's copy must match the _fs.mp4 file written beside the local video, not the
        // local MP4 itself.
        assertArrayEquals(Files.readAllBytes(new File(e.getFilepath().replace(".mp4", "_fs.mp4")).toPath()),
                Files.readAllBytes(onServer(r.getVid()).toPath()));
        assertEquals("恭喜您上传成功,赶快分享给好友吧", ShadowToast.getTextOfLatestToast());
        assertEquals("海边 " + r.getUrl(), shared(host));
        assertTrue(inGallery(e.getFilepath()));

        // Returning RESULT_OK from the share chooser leads on to the online list.
        host.returnFromOutside(Activity.RESULT_OK);
        MyVideosActivity videos = host.until(MyVideosActivity.class, 5000);
        ListView list = videos.findViewById(android.R.id.list);
        host.until(() -> list.getAdapter().getCount() == 1, 10000);
        MyVideo v = (MyVideo) list.getAdapter().getItem(0);
        assertEquals(r.getVid(), v.getVid());
        assertEquals(e.getFilepath(), v.getLocalVideoPath());
        // The path part of the cover URL, captured as group 1, tells where the stub server stored
        // the uploaded cover.
        Matcher cover = Pattern.compile("http://vi.src.ku6img.com:1975(/p1/duanku/\\d{8}/[0-9a-f]{32}\\.jpg)").matcher(v.getPicPath());
        assertTrue(v.getPicPath(), cover.matches());
        assertArrayEquals(Files.readAllBytes(new File(e.getPicpath()).toPath()),
                Files.readAllBytes(new File(SERVER, "files/vi.src.ku6img.com" + cover.group(1)).toPath()));
    }

    @Test
    public void aLaterUploadWhoseCoverFailedSendsNoEarlierCover() throws Exception {
        login();
        open(generated("海边")).findViewById(R.id.shareButton).performClick();
        host.until(() -> !host.outside.isEmpty(), 30000);
        // GetUploadServer.param is static, so it still holds the first upload's fields when the
        // second starts; the check is that thumbnailaddr is not carried over.
        assertTrue(GetUploadServer.param.containsKey("thumbnailaddr"));
        System.setProperty("stubserver.down", "vi."); // the cover server is out
        try {
            open(generated("山间")).findViewById(R.id.shareButton).performClick();
            // The second upload must still finish and reach the share chooser, giving two outside
            // intents.
            host.until(() -> host.outside.size() == 2, 30000);
        } finally {
            System.clearProperty("stubserver.down");
        }
        assertFalse(GetUploadServer.param.containsKey("thumbnailaddr"));
    }

    @Test
    public void uploadWithoutLoginGoesThroughTheLoginGate() throws Exception {
        // The mobile is 139 followed by an eight-digit number from nanoTime, so each run registers
        // a new account.
        String mobile = "139" + (10000000 + System.nanoTime() % 90000000);
        http("http://passport.example/v3-mobilePostCode.htm?mobile=" + mobile + "&register=1", null);
        // LoginJobsTest.code is given the mobile and must return the code used to register it.
        String code = LoginJobsTest.code(mobile);
        assertNotNull(code);
        http("http://passport.example/v3-mobileRegister.htm?loginNamePar=" + mobile + "&passwordPar=pw123456&mobilecodePar="
                + code + "&nick=" + URLEncoder.encode("游客", "UTF-8"), null);

        LocalVideoEntity e = generated("海边");
        SubmitVideoActivity s = open(e);
        s.findViewById(R.id.sharephoto_switchview).performClick();
        s.findViewById(R.id.shareButton).performClick();
        // Without a saved login, sharing opens the phone login screen; logging in there carries
        // the upload on to the share chooser.
        DuanKuUserPhoneLogin login = host.until(DuanKuUserPhoneLogin.class, 5000);
        ((EditText) login.findViewById(R.id.login_user_edittext)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText("pw123456");
        login.findViewById(R.id.phone_login_button).performClick();
        host.until(() -> !host.outside.isEmpty(), 30000);
        assertEquals(1, row(e.getId()).getUploaded());
        assertTrue(onServer(row(e.getId()).getVid()).isFile());
        assertTrue(inGallery(e.getFilepath()));
    }

    @Test
    public void aTooLongDescriptionIsRefusedAndCancelStopsTheUpload() throws Exception {
        login();
        LocalVideoEntity e = generated("海边");
        SubmitVideoActivity s = open(e);
        EditText desc = s.findViewById(R.id.descedit);
        // 141 copies of one Chinese character exceed the 140 allowed, so sharing is refused with a
        // toast and the description is not saved.
        desc.setText(new String(new char[141]).replace('\0', '海'));
        s.findViewById(R.id.shareButton).performClick();
        assertEquals("描述最多280个字符，140个中文", ShadowToast.getTextOfLatestToast());
        assertEquals("", row(e.getId()).getDesc());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The count of stored videos before the second try shows later that cancel left nothing
        // new on the server.
        int stored = new File(SERVER, "videos").list().length;
        desc.setText("日落");
        s.findViewById(R.id.shareButton).performClick();
        // The dialog opened by sharing has a header_right_layout button that cancels; three
        // seconds of running give any late upload time to show up.
        ShadowDialog.getLatestDialog().findViewById(R.id.header_right_layout).performClick();
        host.run(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, row(e.getId()).getUploaded());
        assertTrue(host.outside.isEmpty());
        assertEquals(stored, new File(SERVER, "videos").list().length);
    }
}
