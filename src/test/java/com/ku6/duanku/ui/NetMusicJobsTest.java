/*
 * Drives the online-music selector end to end: open() starts Preview with three generated photos
 * and taps its online music row, then each test pages, searches, downloads, deletes or picks songs
 * through the selector's views. The tests check the list rows, the download database, the stub
 * server's request log and what Preview's music service plays. Every wait goes through host.until
 * with a time budget in milliseconds, and settle() and laidOut() make sure network callbacks and
 * layout have finished before rows are read. The @Before step clears the app's singletons and the
 * @After step finishes every open screen, so no state crosses tests.
 */
package com.ku6.duanku.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.duanku.R;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.common.PullToRefreshListView;
import com.ku6.duanku.multimedia.MMProjectUtil;
import com.ku6.duanku.net.OkHttpClientManager;
import com.ku6.duanku.ui.preview.GenerateJobsTest;
import com.ku6.duanku.ui.preview.PreviewActivity;

import downloadlibrary.DownloadManager;
import downloadlibrary.core.ConnectThread;
import downloadlibrary.core.DownloadTask;
import downloadlibrary.db.DBController;
import downloadlibrary.entities.DownloadEntry;
import downloadlibrary.notify.DataChanger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.Dispatcher;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ku6.ku6uploadlibrary.UploadJobsTest;

import stubhost.Host;

/** Online music, from Preview's "online" music row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetMusicJobsTest {
    /**
     * SONGS holds the song files the stub server serves, which downloads are compared with byte
     * for byte; LOG is the server's request log, read by lastRequest and by the resume test from a
     * saved offset.
     */
    static final File SONGS = new File("stubs/host/stubserver/songs"), LOG = new File("target/stub-server/server.log");
    Host host;
    /**
     * preview is set by open(); selector is reassigned by select() each time the selector is
     * opened, and every helper reads views through it.
     */
    PreviewActivity preview;
    NetAudioSelectorActivity selector;

    /** Each test is a new process: the app's singletons start empty. */
    @Before
    public void newProcess() {
        // Nulling each static mInstance means the download manager, notifier and database
        // controller of an earlier test are not reused by this one.
        for (Class<?> c : new Class<?>[] {DownloadManager.class, DataChanger.class, DBController.class}) {
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
        ReflectionHelpers.setStaticField(MMProjectUtil.class, "mUtil", null); // a new edit
        // EventBus.getDefault() creates defaultInstance when it is null, so clearing it drops
        // subscribers registered by an earlier test's screens.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        host = new Host(null);
    }

    /** The user closes the app: its screens end (and Preview's services with them). */
    @After
    public void close() {
        // Finishing the top screen and running the looper once lets that screen end before top()
        // is read again; the loop stops when no screen is left.
        while (host.top() != null) {
            host.top().finish();
            host.run(0);
        }
    }

    @Test
    public void theHotListPagesOnPullAndShowsEachRowsState() {
        open();
        ListView list = list(R.id.netmusic_lv_audios);
        assertEquals(20, list.getCount());
        assertEquals("晨光", text(list, 0, R.id.tv_musicname));
        assertEquals("小林", text(list, 0, R.id.tv_authorname));
        assertEquals(R.mipmap.icon_download, icon(list, 0));
        // Pulling up at the end asks for page 1 (pn=1&rn=20), which adds 2 rows: 20 + 2 = 22.
        pullUp(R.id.netmusic_lv_audios);
        host.until(() -> list.getCount() == 22, 20000);
        assertTrue(lastRequest("service/song/hot").contains("pn=1&rn=20"));
        pullUp(R.id.netmusic_lv_audios); // page 2 is empty: the page number steps back
        host.until(() -> "已到最后一页".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(22, list.getCount());
        // Because the empty page stepped the number back, this pull asks for page 2 again rather
        // than page 3.
        pullUp(R.id.netmusic_lv_audios);
        settle();
        assertTrue(lastRequest("service/song/hot").contains("pn=2&rn=20"));

        // After paging, a new search or a cleared one starts a fresh list.
        ShadowToast.reset();
        // A search with no result must raise no toast, and a later search followed by a clear must
        // bring back only the first hot page of 20, not the 22 paged rows.
        search("无此歌");
        assertNull(ShadowToast.getTextOfLatestToast());
        search("阿青");
        selector.findViewById(R.id.iv_cancel_content).performClick();
        settle();
        assertEquals(20, list.getCount());
    }

    @Test
    public void aSearchShowsItsSongsClearingOrSwitchingPageGoesBackToTheHotList() {
        open();
        ListView list = list(R.id.netmusic_lv_audios);
        search("阿青");
        assertEquals(2, list.getCount());
        assertEquals("夜曲", text(list, 0, R.id.tv_musicname));
        assertEquals("雨后", text(list, 1, R.id.tv_musicname));
        selector.findViewById(R.id.iv_cancel_content).performClick();
        settle();
        assertEquals("", edit().getText().toString());
        assertEquals(20, list.getCount());
        search("阿青");
        // Switching to page 1, my music, clears the search box, and returning to page 0 reloads
        // the hot list.
        tab(1);
        assertEquals("", edit().getText().toString());
        tab(0);
        settle();
        assertEquals(20, list.getCount());
    }

    @Test
    public void aSearchWithNoResultKeepsTheRowsShown() {
        open();
        ListView list = list(R.id.netmusic_lv_audios);
        search("无此歌");
        assertEquals(20, list.getCount());
        assertEquals("晨光", text(list, 0, R.id.tv_musicname));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadShowsProgressAndKeepsTheSongWithItsFileAndRow() throws Exception {
        open();
        ListView list = list(R.id.netmusic_lv_audios);
        // Row 0 downloads as entry id "1", since download() uses row + 1, which is the id the
        // database query below looks up.
        DownloadEntry e = download(list, 0);
        assertEquals(R.drawable.icon_check, icon(list, 0));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.pb_downloading).getVisibility());
        assertArrayEquals(Files.readAllBytes(new File(SONGS, "morning.mp3").toPath()), Files.readAllBytes(new File(e.getFilePath()).toPath()));
        // The download database is opened read-only to check the row the app stored, not the
        // manager's in-memory entry.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(selector.getDatabasePath("ku6download.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (android.database.Cursor c = db.rawQuery("select status, currentLength from downloadentry where id = ?", new String[] {"1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("complete", c.getString(0));
            // 3168 bytes is the finished length; split three ways it gives the 1056-byte ranges
            // and 528-byte halves used by the resume test.
            assertEquals(3168, c.getInt(1));
        }
        db.close();
    }

    @Test
    public void aDownloadPausedMidwayResumesFromWhereItStopped() throws Exception {
        open();
        ListView list = list(R.id.netmusic_lv_audios);
        // The log's length before the download marks where this test's requests begin, so the
        // later substring holds only those.
        long logged = LOG.length();
        // The property is cleared in finally so it never leaks into later tests, even when a wait
        // fails.
        System.setProperty("stubserver.hold", "true");
        try {
            list.getChildAt(1).findViewById(R.id.tv_download_status).performClick();
            host.until(() -> entry("2") != null && entry("2").currentLength == 528, 20000); // half of one third
            host.until(() -> icon(list, 1) == R.mipmap.icon_pause, 5000);
            // A second tap on the same status view pauses the running download.
            list.getChildAt(1).findViewById(R.id.tv_download_status).performClick();
            host.run(0);
        } finally {
            System.clearProperty("stubserver.hold");
        }
        DownloadEntry e = entry("2");
        host.until(() -> e.status == DownloadEntry.DownloadStatus.pause, 20000);
        assertEquals(528, e.currentLength);
        host.until(() -> icon(list, 1) == R.mipmap.icon_download, 5000);
        // 16 matches 528 of 3168 bytes: 528 * 100 / 3168 = 16.67, with the fraction dropped.
        assertEquals(16, ((android.widget.ProgressBar) list.getChildAt(1).findViewById(R.id.pb_downloading)).getProgress());
        tab(1);
        assertEquals(0, list(R.id.mymusic_lv_audios).getCount()); // not a finished song
        tab(0);
        settle();
        int stopped = 0;
        // stopped is the highest of the three ranges with bytes already fetched; for example, if
        // only range 0 holds 528 bytes, stopped is 0 and the resumed request must be
        // bytes=528-1055.
        for (int i = 0; i < 3; i++) if (e.ranges.get(i) > 0) stopped = i;
        list.getChildAt(1).findViewById(R.id.tv_download_status).performClick();
        host.until(() -> e.status == DownloadEntry.DownloadStatus.complete, 20000);
        // Only log text written after the saved length is kept, so an earlier test's request for
        // song/2.mp3 cannot satisfy the check.
        String log = new String(Files.readAllBytes(LOG.toPath()), "UTF-8").substring((int) logged);
        // Each range covers 1056 bytes, so range i starts at 1056 * i; resuming halfway asks for
        // its second half, 1056 * i + 528 to 1056 * i + 1055, answered as a 206 partial response.
        assertTrue(log, log.contains("song/2.mp3 -> 206 Range: bytes=" + (1056 * stopped + 528) + "-" + (1056 * stopped + 1055)));
        assertArrayEquals(Files.readAllBytes(new File(SONGS, "sea.mp3").toPath()), Files.readAllBytes(new File(e.getFilePath()).toPath()));
    }

    @Test
    public void cancellingADownloadsProbeEndsItNotTheCaller() throws Exception {
        // UploadJobsTest.cancelEndsTheProbe is given how to build a ConnectThread for a URL,
        // around a fresh entry and a main-looper handler, and how to cancel it.
        Handler main = new Handler(Looper.getMainLooper());
        UploadJobsTest.cancelEndsTheProbe(url -> new ConnectThread(url, new DownloadTask(new DownloadEntry("p", url, "p", "p"), main, null)),
                probe -> ((ConnectThread) probe).cancel());
    }

    @Test
    public void aDownloadedSongPickedOnEitherPageIsPlayedByPreview() {
        open();
        // Row 2, id "3", is downloaded; tapping its status again picks it, which returns to
        // Preview.
        DownloadEntry e = download(list(R.id.netmusic_lv_audios), 2);
        list(R.id.netmusic_lv_audios).getChildAt(2).findViewById(R.id.tv_download_status).performClick();
        assertPlays(e.getFilePath());
        // select() reopens the selector from Preview so the same song can be picked from the
        // my-music page.
        select();
        tab(1);
        ListView mine = list(R.id.mymusic_lv_audios);
        assertEquals(1, mine.getCount());
        assertEquals("夜曲", text(mine, 0, R.id.tv_musicname));
        assertEquals(R.drawable.icon_check, icon(mine, 0)); // the song picked last
        mine.getChildAt(0).findViewById(R.id.tv_download_status).performClick();
        assertPlays(e.getFilePath());
        select(); // deleted and downloaded again, it is still the song Preview has
        tab(1);
        // A long click asks to delete the song; confirming removes it before it is downloaded
        // again from the hot list.
        list(R.id.mymusic_lv_audios).getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tab(0);
        settle();
        download(list(R.id.netmusic_lv_audios), 2);
        tab(1);
        // After the new download the my-music row must show as picked again, since Preview's music
        // is still that song.
        host.until(() -> icon(list(R.id.mymusic_lv_audios), 0) == R.drawable.icon_check, 5000);
    }

    @Test
    public void aVideoGeneratedWithADownloadedSongCarriesIt() throws Exception {
        open();
        DownloadEntry e = download(list(R.id.netmusic_lv_audios), 0);
        list(R.id.netmusic_lv_audios).getChildAt(0).findViewById(R.id.tv_download_status).performClick();
        assertPlays(e.getFilePath());
        // GenerateJobsTest.generate runs the generate step from Preview and returns the upload
        // screen, and assertMusic is given the video path in that screen's entity.
        SubmitVideoActivity submit = GenerateJobsTest.generate(host, preview);
        GenerateJobsTest.assertMusic(((LocalVideoEntity) submit.getIntent().getSerializableExtra("entity")).getFilepath(), 8000);
    }

    @Test
    public void myMusicListsSearchesAndDeletesDownloadedSongs() {
        open();
        // 晨光 and 星河: the same bytes, each at its own URL and in its own file
        DownloadEntry first = download(list(R.id.netmusic_lv_audios), 0), second = download(list(R.id.netmusic_lv_audios), 4);
        tab(1);
        ListView mine = list(R.id.mymusic_lv_audios);
        // Both the row count and the laid-out child count are awaited, since text() reads child
        // views, not adapter items.
        host.until(() -> mine.getCount() == 2 && mine.getChildCount() == 2, 5000);
        assertEquals("星河", text(mine, 0, R.id.tv_musicname)); // newest first
        assertEquals("晨光", text(mine, 1, R.id.tv_musicname));
        // On the my-music page, setting the text alone filters the rows; no search call is
        // awaited.
        edit().setText("晨");
        host.until(() -> mine.getCount() == 1 && mine.getChildCount() == 1, 5000);
        assertEquals("晨光", text(mine, 0, R.id.tv_musicname));
        edit().setText("无此歌");
        assertEquals(0, mine.getCount());
        // The empty-result view is a sibling of the list, found through the list's parent.
        assertEquals(View.VISIBLE, ((View) selector.findViewById(R.id.mymusic_lv_audios).getParent()).findViewById(R.id.ll_noresult).getVisibility());
        selector.findViewById(R.id.iv_cancel_content).performClick();
        host.until(() -> mine.getChildCount() == 2, 5000);
        // Row 0 is 星河, the newer download; deleting it must remove its file and its entry, id "5"
        // (row 4 + 1), but leave 晨光's file.
        mine.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.until(() -> mine.getChildCount() == 1, 5000);
        assertEquals("晨光", text(mine, 0, R.id.tv_musicname));
        assertFalse(new File(second.getFilePath()).exists());
        assertTrue(new File(first.getFilePath()).exists());
        assertFalse(DownloadManager.getInstance(selector).containsDownloadEntry("5"));
    }

    @Test
    public void cancelOrBackReturnsAnEmptyPathAndPreviewKeepsItsMusic() {
        open();
        // Preview's current music name is saved to show that both ways of leaving change nothing.
        String music = preview.getMusicFileName();
        selector.findViewById(R.id.cancel).performClick();
        // The result intent carries an empty path, not null, for both cancel and Back.
        assertEquals("", shadowOf(selector).getResultIntent().getStringExtra("path"));
        assertPlays(null);
        assertEquals(music, preview.getMusicFileName());
        select();
        selector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("", shadowOf(selector).getResultIntent().getStringExtra("path"));
        assertPlays(null);
        assertEquals(music, preview.getMusicFileName());
    }

    /** Preview as AlbumGridViewActivity opens it with three photos, then its "online" music row. */
    void open() {
        ArrayList<UserSelectImage> images = new ArrayList<>();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        // Three 640x480 JPEGs are written to DCIM, each erased to a different solid color, and
        // wrapped as UserSelectImage with ids 1 to 3.
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff204080 + i * 0x300000);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (java.io.IOException x) {
                throw new AssertionError(x);
            }
            UserSelectImage s = new UserSelectImage(f.getPath(), 640, 480);
            s.setId(i + 1);
            images.add(s);
        }
        Bundle bundle = new Bundle();
        // Preview reads the photo list under the key AlbumGridViewActivity and gets a tag extra
        // with that same value.
        bundle.putSerializable("AlbumGridViewActivity", images);
        preview = (PreviewActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtras(bundle).putExtra("tag", "AlbumGridViewActivity"));
        // Preview must be playing its own music before the selector opens, so later assertPlays
        // calls see any change.
        assertPlays(null);
        select();
    }

    void select() {
        // Tapping the music layout shows the music rows; child 1 of the root layout is the online
        // row, whose image opens the selector.
        preview.findViewById(R.id.layout_music).performClick();
        ViewGroup rows = preview.findViewById(R.id.preview_rootLayout);
        rows.getChildAt(1).findViewById(R.id.preview_music_img).performClick();
        selector = host.until(NetAudioSelectorActivity.class, 10000);
        // The hot list counts as ready once at least one row is laid out.
        host.until(() -> selector.findViewById(R.id.netmusic_lv_audios) != null && list(R.id.netmusic_lv_audios).getChildCount() > 0, 20000);
    }

    /** Waits until Preview plays again: the file at path, or its own music when path is null. */
    void assertPlays(String path) {
        // Preview counts as playing when it is the top screen, its service's player is playing and
        // isLoading is false.
        host.until(() -> host.top() == preview && player() != null && player().isPlaying() && !preview.isLoading, 60000);
        if (path != null) {
            assertEquals(path, preview.getMusicFileName());
            // The player's data source must be the file URI of path, compared as a Robolectric
            // DataSource built from the same URI.
            assertEquals(DataSource.toDataSource(preview, Uri.fromFile(new File(path))), shadowOf(player()).getDataSource());
        }
    }

    MediaPlayer player() {
        Object service = ReflectionHelpers.getField(preview, "mMusicService");
        // The service and its player are read by reflection; a null service gives a null player,
        // which the wait in assertPlays treats as not playing.
        return service == null ? null : ReflectionHelpers.getField(service, "mediaPlayer");
    }

    DownloadEntry download(ListView list, int row) {
        String id = String.valueOf(row + 1);
        list.getChildAt(row).findViewById(R.id.tv_download_status).performClick();
        // Completion is awaited first on the manager's entry, then separately on the row's icon,
        // which may change later.
        host.until(() -> entry(id) != null && entry(id).status == DownloadEntry.DownloadStatus.complete, 20000);
        host.until(() -> icon(list, row) == R.drawable.icon_check, 5000);
        return entry(id);
    }

    DownloadEntry entry(String id) {
        // Returns null until the manager knows the id, which the waits check before reading
        // status.
        return DownloadManager.getInstance(selector).queryDownloadEntry(id);
    }

    void search(String text) {
        edit().setText(text);
        // settle waits for the search request and its callback before the log is read.
        settle();
        // The term is matched as Uri.encode writes it, so Chinese text is looked for
        // percent-encoded in the log line.
        assertTrue(lastRequest("service/song/search").contains("q=" + Uri.encode(text)));
    }

    /** Runs on until every Retrofit call has answered and its callback has run. */
    void settle() {
        // Retrofit calls run on this OkHttp dispatcher; zero running plus queued calls means every
        // answer has arrived.
        Dispatcher d = OkHttpClientManager.getInstance(selector).dispatcher();
        host.until(() -> d.runningCallsCount() + d.queuedCallsCount() == 0, 20000);
        host.run(0); // the callback, posted to the main looper
        laidOut();
    }

    void laidOut() {
        // No pending layout request on the decor view means the list rows show the latest adapter
        // data.
        host.until(() -> !selector.getWindow().getDecorView().isLayoutRequested(), 5000);
    }

    /** The server log's last request for the path. */
    public static String lastRequest(String path) {
        String last = null;
        try {
            // Every line is scanned and the last match kept; null is returned when no line
            // contains path.
            for (String l : Files.readAllLines(LOG.toPath())) if (l.contains(path)) last = l;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return last;
    }

    void tab(int page) {
        // The tab strip is the first child of fragment_layout; page 0 is the online list, page 1
        // my music.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) selector.findViewById(R.id.fragment_layout)).getChildAt(0);
        tabs.getChildAt(page).performClick();
        laidOut();
    }

    void pullUp(int id) {
        PullToRefreshListView v = selector.findViewById(id);
        ListView list = v.getRefreshableView();
        // setSelection is repeated inside the wait until the last row is really visible, and only
        // then is the gesture sent.
        host.until(() -> {
            list.setSelection(list.getCount() - 1); // the user scrolls to the end
            return list.getLastVisiblePosition() == list.getCount() - 1;
        }, 5000);
        // The drag goes from 10 px above the bottom to 10 px from the top, an upward swipe across
        // almost the whole view, sent as down, two moves and up 10 ms apart.
        float y0 = v.getHeight() - 10, y1 = 10;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y1, 0));
    }

    ListView list(int id) {
        return ((PullToRefreshListView) selector.findViewById(id)).getRefreshableView();
    }

    EditText edit() {
        return selector.findViewById(R.id.edt_search);
    }

    static String text(ListView list, int row, int id) {
        // row is an adapter position; subtracting the first visible position gives the child
        // index, so the row must be on screen.
        return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    static int icon(ListView list, int row) {
        View v = list.getChildAt(row - list.getFirstVisiblePosition());
        // Returns the resource id the status background was created from, or 0 when the row is off
        // screen, so waits keep polling instead of failing.
        return v == null ? 0 : shadowOf(v.findViewById(R.id.tv_download_status).getBackground()).getCreatedFromResId();
    }
}
