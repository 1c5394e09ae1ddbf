/*
 * Exercises code that nothing in the app reaches: the VideoViewDemo player, started directly by an
 * intent; DemoTask's request through HttpUtil; HttpUtil's multipart file post, against a JDK
 * HttpServer on loopback; and DemoDAO's save and load. Each test stands alone. The player test
 * borrows a generated clip from SubmitVideoJobsTest. The DAO test creates its own table, because
 * the database starts without one.
 */
package com.ku6.duanku.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.DemoBean;
import com.ku6.duanku.dao.DBHelper;
import com.ku6.duanku.dao.DemoDAO;
import com.ku6.duanku.net.CallBack;
import com.ku6.duanku.net.DemoTask;
import com.ku6.duanku.net.HttpUtil;

import com.sun.net.httpserver.HttpServer;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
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
        // The clip's path goes to the player as the "video_path" extra, the only input the
        // activity is given.
        String path = SubmitVideoJobsTest.generated("演示").getFilepath();
        VideoViewDemo demo = (VideoViewDemo) host.start(new Intent(RuntimeEnvironment.getApplication(), VideoViewDemo.class)
                .putExtra("video_path", path));
        VideoView video = demo.findViewById(R.id.surface_view);
        ViewGroup center = demo.findViewById(R.id.centerLayout);
        // The first tap on the centre starts playback and the second pauses it; then the centre's
        // second child is tapped to restart, after which the centre holds a single child.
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
        // The full pause, stop, restart, start, resume sequence, in the order Android runs it when
        // the user leaves the app and comes back.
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
        // A one-element array lets the anonymous callback, which may capture only effectively
        // final locals, hand the map back to the test thread, which polls it.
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

    @Test
    public void aFilePostEndsItsBodyAndReadsAChineseReply() throws Exception {
        byte[][] body = new byte[1][];
        // Port 0 lets the system choose a free loopback port; the URL below reads it back with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The handler keeps the raw request body for the check below, then replies with UTF-8
            // bytes and their exact length, so a correct reply shows that HttpUtil decodes the
            // body as UTF-8.
            body[0] = ex.getRequestBody().readAllBytes();
            byte[] reply = "上传成功".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        try {
            File file = File.createTempFile("post", ".txt");
            Files.write(file.toPath(), "clip".getBytes("UTF-8"));
            HttpUtil http = new HttpUtil(RuntimeEnvironment.getApplication());
            http.addParams("uid", "1");
            Map<String, String> got = http.doFilePostRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/", file.getPath());
            assertEquals("上传成功", got.get(HttpUtil.CONTENT));
            String sent = new String(body[0], "UTF-8");
            // A multipart body opens with its boundary line, taken here as the text up to the
            // first CRLF, and must end with that line plus "--" after the file's bytes; if it
            // opens "--abc", it must end "clip\r\n--abc--\r\n". The body is the failure message.
            assertTrue(sent, sent.endsWith("clip\r\n" + sent.substring(0, sent.indexOf("\r\n")) + "--\r\n")); // the closing delimiter
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theDemoDaoKeepsEachBeansCode() {
        DemoDAO dao = new DemoDAO(RuntimeEnvironment.getApplication());
        // The table is built from DBHelper's own name and column, with an autoincrement _id, so
        // DemoDAO's statements find the layout they use.
        dao.execSQL("create table " + DBHelper.TABLE_NAME + " (_id integer primary key autoincrement, " + DBHelper.COLUMN1 + " integer)");
        DemoBean bean = new DemoBean();
        bean.setCode(7);
        dao.saveBean(bean);
        // Only the one bean was saved, so the first row read back must be it.
        assertEquals(7, dao.findAll().get(0).getCode());
    }
}
