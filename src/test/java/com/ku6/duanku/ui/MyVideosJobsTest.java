/*
 * Drives the My Videos screen end to end under Robolectric. Each test launches the app through a
 * Host, reaches My Videos from Home, then clicks rows, tabs and buttons and polls with host.until
 * until the screen or the stub server reaches the expected state. Server fixtures are built with
 * plain HTTP calls to the stub services, and local fixtures come from generated database rows, so
 * each test arranges both sides before opening the screen. The fields videos and list, and every
 * helper that reads them, need openMyVideos to have run first.
 */
package com.ku6.duanku.ui;

import static com.ku6.duanku.ui.SubmitVideoJobsTest.generated;
import static com.ku6.duanku.ui.SubmitVideoJobsTest.http;
import static com.ku6.duanku.ui.SubmitVideoJobsTest.login;
import static com.ku6.duanku.ui.SubmitVideoJobsTest.onServer;
import static com.ku6.duanku.ui.SubmitVideoJobsTest.row;
import static com.ku6.duanku.ui.SubmitVideoJobsTest.shared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.ku6.client.data.DBFactory;
import com.ku6.client.data.DBOperatorInterface;
import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.client.http.PageIterator;
import com.ku6.client.http.ResourcePager;
import com.ku6.client.net.NetConfig.AddDuankuVideoInfo;
import com.ku6.duanku.R;
import com.ku6.duanku.common.PullToRefreshListView;
import com.ku6.duanku.util.SharedPreferencesUtil;
import com.ku6.duanku.webservice.MyVideoService;
import com.ku6.duanku.webservice.bean.MyVideo;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;

/** The jobs of My Videos, opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosJobsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own Host.
     */
    final Host host = new Host(null);
    /**
     * Set by openMyVideos. A test that comes back to a new MyVideosActivity must assign it again,
     * or rowOf, rows and pullUp keep reading the old screen.
     */
    MyVideosActivity videos;
    ListView list;

    /**
     * Waits up to 20 s for Home after launch and 5 s for My Videos. android.R.id.list is the
     * ListView whose adapter and empty view the tests inspect.
     */
    void openMyVideos() {
        host.launch();
        host.until(HomeActivity.class, 20000).findViewById(R.id.home_imb_my_videos).performClick();
        videos = host.until(MyVideosActivity.class, 5000);
        list = videos.findViewById(android.R.id.list);
    }

    /** A video uploaded earlier (ut.cc, its body, dk/video/add on the server); with a local row, marked uploaded there. */
    static String uploaded(String uid, String title, LocalVideoEntity local) throws IOException {
        // ut.cc answers with a semicolon-separated triple: r[0] is the vid, r[1] is passed as sid
        // and r[2] is the host that takes the body. A reply with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] r = http("http://utcc.ku6.com/ut.cc?cmd=upload_video&uid=" + uid, null).split(";");
        // The body is the bytes of local's file, so that file must still exist when this is
        // called.
        http("http://" + r[2] + "/mutilVideoUpload2.htm?sid=" + r[1] + "&uid=" + uid, Files.readAllBytes(new File(local.getFilepath()).toPath()));
        // The title is URL-encoded as UTF-8 because the titles used here are Chinese.
        http("http://mapi.ku6.com/dk/video/add?pri=0&uid=" + uid + "&vid=" + r[0] + "&title=" + URLEncoder.encode(title, "UTF-8"), null);
        // Only the upload whose title matches local's title marks that row.
        // theOnlineListPagesTheServersVideosMatchedWithLocalRows reuses one row for ten more
        // uploads, and those stay server-only because their titles differ.
        if (title.equals(local.getTitle())) {
            local.setVid(r[0]);
            local.setUploaded(1);
            // sharesTheLinkOfAnUploadedVideo expects exactly this URL, after the title and a
            // space.
            local.setUrl("http://v.ku6.com/show/" + r[0] + ".html?rate=299");
            // The database handle is opened for this one update and closed right after it.
            DBOperatorInterface db = DBFactory.NewDbOperator(RuntimeEnvironment.getApplication());
            db.updateVideo(local);
            db.close();
        }
        return r[0];
    }

    /** The user scrolls to the end of the list and pulls it up. */
    void pullUp() {
        // Jumps to the last row, and host.run(100) lets the list lay out so the pull starts from
        // the bottom.
        list.setSelection(list.getCount() - 1);
        host.run(100);
        PullToRefreshListView v = videos.findViewById(R.id.myvideos_lv_videos);
        // Builds a four-event gesture 20 ms apart at x=50. Math.min(i, 2) gives offsets 0, 200,
        // 400 and 400 above mid-height for i = 0..3, so the events are DOWN, MOVE up 200, MOVE up
        // 400, then UP where the last move ended.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, y - 200 * Math.min(i, 2), 0));
        }
    }

    int rows() {
        // Counts adapter items rather than laid-out children, so rows scrolled off screen are
        // included.
        return list.getAdapter().getCount();
    }

    /** The shown row of the video with this title (once laid out). */
    View rowOf(String title) {
        // Searches only children that are currently laid out, so a row scrolled out of view gives
        // null and callers must poll.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (title.equals(((TextView) v.findViewById(R.id.adapter_videos_tv_title)).getText().toString())) return v;
        }
        return null;
    }

    void tap(String title, int control) {
        // Waits up to 10 s for the row, then looks it up again, because the polling lambda keeps
        // no result.
        host.until(() -> rowOf(title) != null, 10000);
        rowOf(title).findViewById(control).performClick();
    }

    /** The page engine's part: a page it loads joins the history, and each page it shows is reported finished. */
    static void shown(WebView web, boolean loaded) {
        // With loaded true, the last URL passed to loadUrl is pushed onto the shadow history so
        // that getUrl and back/forward see it. With false the history stays as it is, as for a
        // reload or a back/forward step.
        if (loaded) shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // Fires onPageFinished on the client the activity installed, with the current history URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    static String isPrivate(String uid, String vid) throws Exception {
        // Reads only page pn=0 of the user's server list, so a deleted vid, or one on a later
        // page, gives null.
        JSONArray all = new JSONObject(http("http://mapi.ku6.com/dk/video/get?pn=0&uid=" + uid, null)).getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("vid").equals(vid)) return all.getJSONObject(i).getString("is_private");
        }
        return null;
    }

    @Test
    public void theLocalListComesPageByPage() throws Exception {
        // Twelve rows against a first page of ten. The first load shows 10 rows with the newest,
        // v11, on top, one pull adds the last 2, and a second pull adds none and ends in the
        // toast.
        for (int i = 0; i < 12; i++) generated("v" + i);
        openMyVideos();
        host.until(() -> rows() == 10, 5000);
        assertEquals("v11", ((LocalVideoEntity) list.getAdapter().getItem(0)).getTitle());
        pullUp();
        host.until(() -> rows() == 12, 5000);
        pullUp();
        host.until(() -> "没有更多视频".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
        assertEquals(12, rows());
    }

    @Test
    public void anEmptyLocalListShowsTheEmptyView() {
        openMyVideos();
        // Checks for null first so the poll can't throw before the list has an empty view.
        host.until(() -> list.getEmptyView() != null && list.getEmptyView().isShown(), 5000);
        assertEquals(videos.getString(R.string.novideotip), ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void theLocalListReadAgainWithNoVideosLeftShowsTheEmptyView() throws Exception {
        LocalVideoEntity e = generated("海边");
        openMyVideos();
        new File(e.getFilepath()).delete(); // deleted outside the app
        tap("海边", R.id.myVideo_videoLayout); // "此视频文件已不存在": the row leaves the database
        // Clicking the all-videos tab reads the local list again, and the database now has no rows
        // left.
        videos.findViewById(R.id.myvideos_rl_all_videos).performClick();
        host.until(() -> list.getEmptyView() != null && list.getEmptyView().isShown(), 5000);
        // No children means no old row stays laid out beside the empty view.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void theOnlineListRefreshedEmptyOrFailingSaysSoAndStopsItsSpinner() throws Exception {
        String uid = login();
        String vid = uploaded(uid, "海边", generated("海边"));
        openMyVideos();
        videos.findViewById(R.id.myvideos_rl_online_videos).performClick();
        // The instanceof check tells the online list (MyVideo items) from the local one
        // (LocalVideoEntity), since both show the same title.
        host.until(() -> rowOf("海边") != null && list.getAdapter().getItem(0) instanceof MyVideo, 10000);
        http("http://mapi.ku6.com/dk/video/del?uid=" + uid + "&vid=" + vid, null); // deleted from another phone
        videos.findViewById(R.id.myvideos_rl_online_videos).performClick();
        host.until(() -> list.getEmptyView() != null && list.getEmptyView().isShown(), 10000);
        assertEquals(0, list.getChildCount());
        // The property is cleared in finally so a failing wait can't leave it set for later tests
        // in the same JVM.
        System.setProperty("stubserver.down", "mapi.");
        try {
            videos.findViewById(R.id.myvideos_rl_online_videos).performClick();
            host.until(() -> "获取视频失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        } finally {
            System.clearProperty("stubserver.down");
        }
        // After the failure toast, a short run lets the refresh header settle before the window's
        // texts are checked for the refreshing label.
        host.run(100);
        assertFalse(Host.texts(videos.getWindow().getDecorView()).contains("正在刷新"));
    }

    @Test
    public void theOnlineListPagesTheServersVideosMatchedWithLocalRows() throws Exception {
        String uid = login();
        LocalVideoEntity e = generated("第一");
        String first = uploaded(uid, "第一", e);
        // The ten later uploads put the first one last in the newest-first list. Page one holds
        // 其他9 down to 其他0, and the pull brings 第一 as item 10.
        for (int i = 0; i < 10; i++) uploaded(uid, "其他" + i, e);
        openMyVideos();
        videos.findViewById(R.id.myvideos_rl_online_videos).performClick();
        host.until(() -> rows() == 10, 10000);
        assertEquals("其他9", ((MyVideo) list.getAdapter().getItem(0)).getTitle());
        pullUp();
        host.until(() -> rows() == 11, 10000);
        MyVideo last = (MyVideo) list.getAdapter().getItem(10);
        assertEquals(first, last.getVid());
        // Only e carries the vid first, because uploaded stored it there, so this server row must
        // report e's file and picture paths.
        assertEquals(e.getFilepath(), last.getLocalVideoPath());
        assertEquals(e.getPicpath(), last.getLocalPicPath());
    }

    @Test
    public void theOnlinePagerClearedAfterThreePagesLoadsThemAllAgain() throws Exception {
        String uid = login();
        LocalVideoEntity e = generated("v");
        for (int i = 0; i < 4; i++) uploaded(uid, "第" + i, e);
        // With one video a page, three next() calls load three of the four videos. The assertion
        // requires that after clear() two more next() calls leave all four in the pager.
        ResourcePager<MyVideo> pager = new ResourcePager<MyVideo>() { // as My Videos builds it, one video a page
            public PageIterator<MyVideo> createIterator(int page, int size) {
                // The size argument is ignored, and 1 is always passed as the page size.
                return new MyVideoService().pageVideos(uid, page, 1, "");
            }

            protected Object getId(MyVideo v) {
                // The vid serves as each item's id in the pager.
                return v.getVid();
            }
        };
        for (int i = 0; i < 3; i++) pager.next();
        pager.clear();
        pager.next();
        pager.next();
        assertEquals(4, pager.size());
    }

    @Test
    public void playsAVideoPausesSeeksAndGoesBack() throws Exception {
        String uid = login();
        LocalVideoEntity e = generated("海边");
        String vid = uploaded(uid, "海边", e);
        openMyVideos();
        tap("海边", R.id.myVideo_videoLayout);
        VideoPlayer player = host.until(VideoPlayer.class, 5000);
        // A local row opens the player by file path, through the video_path extra.
        assertEquals(e.getFilepath(), player.getIntent().getStringExtra("video_path"));
        VideoView video = player.findViewById(R.id.surface_view);
        ViewGroup center = player.findViewById(R.id.centerLayout);
        host.until(video::isPlaying, 5000);
        // Half a second of playback makes the paused position greater than zero.
        host.run(500);
        // A click on the center layout pauses playback, and its second child resumes it.
        center.performClick();
        assertFalse(video.isPlaying());
        long at = video.getCurrentPosition();
        assertTrue(at > 0);
        center.getChildAt(1).performClick();
        assertTrue(video.isPlaying());

        // The user switches to another app and back: playback stopped, it returns to where it was.
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(player);
        system.callActivityOnStop(player);
        system.callActivityOnRestart(player);
        system.callActivityOnStart(player);
        system.callActivityOnResume(player);
        // At least at, because playback resumes from the paused position and may have moved on
        // since.
        host.until(() -> video.getCurrentPosition() >= at, 5000);
        player.onBackPressed();
        host.until(MyVideosActivity.class, 5000);

        // Without the file here, the online row plays the server's stream of it.
        new File(e.getFilepath()).delete();
        // With the file gone, the online row opens the player with the vid extra instead of a
        // path.
        videos.findViewById(R.id.myvideos_rl_online_videos).performClick();
        tap("海边", R.id.myVideo_videoLayout);
        player = host.until(VideoPlayer.class, 5000);
        assertEquals(vid, player.getIntent().getStringExtra("vid"));
        VideoView stream = player.findViewById(R.id.surface_view);
        host.until(stream::isPlaying, 5000);

        // A missing file, or a stream the server answers with an error, reaches the player's error path: it closes.
        player.onBackPressed();
        host.until(MyVideosActivity.class, 5000);
        // The player started on the deleted path must be back on My Videos within 2 s.
        host.start(new Intent(videos, VideoPlayer.class).putExtra("video_path", e.getFilepath()));
        host.until(MyVideosActivity.class, 2000);
        // Deleting the server's copy makes the stream the player asks for fail.
        onServer(vid).delete();
        tap("海边", R.id.myVideo_videoLayout);
        host.until(VideoPlayer.class, 5000);
        host.until(MyVideosActivity.class, 2000);
    }

    @Test
    public void deletesALocalVideoAndAnUploadedOne() throws Exception {
        String uid = login();
        LocalVideoEntity local = generated("本地的");
        LocalVideoEntity up = generated("上传的");
        String vid = uploaded(uid, "上传的", up);
        openMyVideos();
        tap("本地的", R.id.adapter_videos_imb_delete);
        // dialog_two_button_btn_up confirms. The local delete is checked without polling, so it
        // must have finished by the time the click returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_btn_up).performClick();
        assertEquals(1, rows());
        // A null row means the local delete removed the database row, not just the list item.
        assertNull(row(local.getId()));

        videos.findViewById(R.id.myvideos_rl_online_videos).performClick();
        tap("上传的", R.id.adapter_videos_imb_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_btn_up).performClick();
        // The online delete goes through the stub server, so the result is polled for.
        host.until(() -> rows() == 0, 10000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The server must lose both the stored file and the listing entry.
        assertFalse(onServer(vid).exists());
        assertNull(isPrivate(uid, vid));
        // The local row outlives the online delete, but its uploaded flag goes back to 0.
        assertEquals(0, row(up.getId()).getUploaded());
    }

    @Test
    public void sharesTheLinkOfAnUploadedVideo() throws Exception {
        String uid = login();
        LocalVideoEntity e = generated("海边");
        String link = "海边 http://v.ku6.com/show/" + uploaded(uid, "海边", e) + ".html?rate=299";
        openMyVideos();
        tap("海边", R.id.adapter_videos_imb_share);
        // host.outside grows by one for each share sent out of the app, so its size counts the
        // shares.
        host.until(() -> host.outside.size() == 1, 5000);
        assertEquals(link, shared(host));
        videos.findViewById(R.id.myvideos_rl_online_videos).performClick();
        host.until(() -> rows() == 1 && list.getAdapter().getItem(0) instanceof MyVideo, 10000);
        tap("海边", R.id.adapter_videos_imb_share);
        host.until(() -> host.outside.size() == 2, 5000);
        assertEquals(link, shared(host));

        // The description screen, which nothing opens, leads to the sharing screen and on to the online list.
        host.start(new Intent(RuntimeEnvironment.getApplication(), AddDescriptionActivity.class))
                .findViewById(R.id.header_right_layout).performClick();
        // The browse button on the sharing screen must land on My Videos showing the online list.
        host.until(ShareVideosActivity.class, 5000).findViewById(R.id.myvideos_btn_browse_browse_through_shared).performClick();
        videos = host.until(MyVideosActivity.class, 5000);
        list = videos.findViewById(android.R.id.list);
        host.until(() -> rowOf("海边") != null && list.getAdapter().getItem(0) instanceof MyVideo, 10000);
    }

    @Test
    public void aPlazaActivityGoesWithTheNextUploadOfAnEarlierVideo() throws Exception {
        String uid = login();
        LocalVideoEntity earlier = generated("早些的");
        openMyVideos();
        videos.findViewById(R.id.header_right_layout).performClick();
        Ku6PlazaActivity plaza = host.until(Ku6PlazaActivity.class, 5000);
        WebView web = plaza.findViewById(R.id.plaza__webview);
        WebViewClient pages = shadowOf(web).getWebViewClient();
        shown(web, true);
        assertEquals("http://plaza.example", web.getUrl());
        plaza.findViewById(R.id.plaza_refresh).performClick();
        // The refresh dialog must close once the reloaded page reports that it finished.
        Dialog refreshing = ShadowDialog.getLatestDialog();
        pages.onPageStarted(web, web.getUrl(), null); // the page loads again
        shown(web, false);
        assertFalse(refreshing.isShowing());
        // The return value isn't checked. The following shown(web, true) records whatever URL the
        // client loaded.
        pages.shouldOverrideUrlLoading(web, "http://plaza.example/events"); // the user taps a link
        shown(web, true);
        // Back and forward must move through the two history entries and update getUrl.
        plaza.findViewById(R.id.plaza_backward).performClick();
        shown(web, false);
        assertEquals("http://plaza.example", web.getUrl());
        plaza.findViewById(R.id.plaza_forward).performClick();
        shown(web, false);
        assertEquals("http://plaza.example/events", web.getUrl());
        host.link("春日出游"); // the page's link to the activity, http://plaza.example/join.htm?ActivityID=77
        HomeActivity home = host.until(HomeActivity.class, 5000);
        // Joining the activity stores its id in preferences under activityid.
        assertEquals("77", SharedPreferencesUtil.getStringSharedPreference(home, "activityid", ""));
        home.findViewById(R.id.home_imb_my_videos).performClick();
        videos = host.until(MyVideosActivity.class, 5000);
        list = videos.findViewById(android.R.id.list);

        tap("早些的", R.id.adapter_videos_imb_share);
        SubmitVideoActivity submit = host.until(SubmitVideoActivity.class, 5000);
        // A share from a row not yet uploaded opens the submit screen, tagged as coming from
        // myduanku.
        assertEquals("myduanku", submit.getIntent().getStringExtra("from"));
        submit.findViewById(R.id.private_switchview).performClick();
        submit.findViewById(R.id.shareButton).performClick();
        // Waits up to 30 s for the whole upload until the share goes out.
        host.until(() -> !host.outside.isEmpty(), 30000);
        // The stored id travels with the upload as actid, and the preference is emptied right
        // after.
        assertEquals("77", AddDuankuVideoInfo.param.get("actid"));
        assertEquals("", SharedPreferencesUtil.getStringSharedPreference(submit, "activityid", ""));
        // The switch was clicked once, so the server lists the video as private.
        assertEquals("1", isPrivate(uid, row(earlier.getId()).getVid()));

        // The next upload, public and with no activity picked, carries neither over.
        LocalVideoEntity next = generated("后来的");
        // The second submit screen is started directly with the new entity and no switch click.
        SubmitVideoActivity second = (SubmitVideoActivity) host.start(new Intent(submit, SubmitVideoActivity.class)
                .putExtra("entity", next).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        second.findViewById(R.id.shareButton).performClick();
        host.until(() -> host.outside.size() == 2, 30000);
        assertEquals("0", isPrivate(uid, row(next.getId()).getVid()));
        // actid must be missing from the parameters, not just empty.
        assertFalse(AddDuankuVideoInfo.param.containsKey("actid"));
    }
}
