/*
 * Runs the video-making flow from Home: choosing albums and photos, the preview slideshow and its
 * music, themes, title, subtitles and moments, and the edge cases of full storage, audio focus and
 * closing a screen while it loads. Photos are real JPEGs written under external storage and
 * registered with MediaProvider.scan, so the app's media queries find them, and storage sets the
 * free space through ShadowStatFs. The navigation helpers build on each other (albums, then grid,
 * then opening or preview). paths reads the chosen moments from MMProject.logicalMoments, and
 * shown reads the composed scenes through MMProjectUtil; several helpers read private fields by
 * reflection. Composing runs in the background and restarts after every change of theme, music or
 * moments, so tests wait in playing() before reading state.
 */
package com.ku6.duanku.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.multimedia.MMProject;
import com.ku6.duanku.multimedia.MMProjectUtil;
import com.ku6.duanku.multimedia.MMScene;
import com.ku6.duanku.ui.adjust.AdjustActivity;
import com.ku6.duanku.ui.album.AlbumChoiceActivity;
import com.ku6.duanku.ui.album.AlbumGridViewActivity;
import com.ku6.duanku.ui.preview.GenerateJobsTest;
import com.ku6.duanku.ui.preview.Preview;
import com.ku6.duanku.ui.preview.PreviewActivity;
import com.ku6.duanku.ui.preview.SubjectActivity;
import com.ku6.duanku.util.MD5Util;
import com.ku6.duanku.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Host;
import stubhost.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class MakeVideoJobsTest {
    final Host host = new Host(null);

    /** A photo taken on the device: a real JPEG in the folder, registered by the media scanner. */
    static String photo(String folder, String name, int w, int h) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The colour comes from the name's hash with the alpha forced opaque, so photos with
        // different names usually differ in content.
        b.eraseColor(0xff000000 | name.hashCode());
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file is written and closed before it is scanned, so the media row describes a
            // complete JPEG.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaProvider.scan(f, null);
        return f.getAbsolutePath();
    }

    static void storage(int freeBlocks) {
        // 1 << 20 blocks in all, with the given number both free and available; the tests use 1 <<
        // 19 (half free) as enough space, and 10 or 50 as too little.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, freeBlocks, freeBlocks);
    }

    static void click(AdapterView<?> list, int position) {
        // performItemClick needs the row's view, and children are indexed from the first visible
        // position, so position 5 with first visible 2 is child 3.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> paths(List<HashMap<String, Object>> moments) {
        List<String> paths = new ArrayList<>();
        for (HashMap<String, Object> m : moments) {
            // All moments' images are flattened in order; images with no path, the empty slots,
            // are skipped.
            for (Object i : (List<?>) m.get("imageArray")) if (((UserSelectImage) i).getPath() != null) paths.add(((UserSelectImage) i).getPath());
        }
        return paths;
    }

    /** The user's photos in the slideshow's scenes, in order. */
    static List<String> shown(PreviewActivity p) {
        List<String> paths = new ArrayList<>();
        for (MMScene s : MMProjectUtil.getInstance(p).getProject().animationInfo.animationQueue) {
            // Only paths containing a slash are kept, which drops bare asset names such as the
            // default theme's "random_start.jpg" and leaves the user's photos.
            for (UserSelectImage i : s.imageArray) if (i.getPath().contains("/")) paths.add(i.getPath());
        }
        return paths;
    }

    /** Launcher → Home → "make video" → the album list. */
    AlbumChoiceActivity albums() {
        host.launch();
        host.until(HomeActivity.class, 20000).findViewById(R.id.home_imb_production_video).performClick();
        AlbumChoiceActivity albums = host.until(AlbumChoiceActivity.class, 5000);
        // The album list fills in the background: until it does, the screen describes itself with
        // only its header text.
        host.until(() -> !host.describe().equals("AlbumChoiceActivity: 返回 相册"), 10000);
        return albums;
    }

    AlbumGridViewActivity grid(AdapterView<?> albums, int row) {
        click(albums, row);
        AlbumGridViewActivity grid = host.until(AlbumGridViewActivity.class, 5000);
        AdapterView<?> photos = grid.findViewById(R.id.gridview_test);
        // Both an adapter and a laid-out cell are needed, since click works through the children.
        host.until(() -> photos.getAdapter() != null && photos.getChildCount() > 0, 10000);
        return grid;
    }

    PreviewActivity playing() {
        PreviewActivity p = host.until(PreviewActivity.class, 10000);
        Preview preview = p.findViewById(R.id.previewImageAnimation);
        // Playing means the preview is in START and the activity has finished loading; either
        // alone can be seen while a recomposition is still under way.
        host.until(() -> preview.getPreviewState() == Preview.PreviewState.START && !p.isLoading, 30000);
        return p;
    }

    /** Home → albums → the first album → the first n photos → the preview, still loading. */
    PreviewActivity opening(int n) {
        AlbumGridViewActivity grid = grid(albums().findViewById(R.id.album_listview), 0);
        AdapterView<?> photos = grid.findViewById(R.id.gridview_test);
        for (int i = 0; i < n; i++) click(photos, i);
        grid.findViewById(R.id.header_right_layout).performClick();
        return host.until(PreviewActivity.class, 10000);
    }

    /** The same, with the preview playing. */
    PreviewActivity preview(int n) {
        opening(n);
        return playing();
    }

    static Preview.PreviewState state(PreviewActivity p) {
        return ((Preview) p.findViewById(R.id.previewImageAnimation)).getPreviewState();
    }

    static boolean musicPlaying(PreviewActivity p) {
        // Reads the private music service and its media player; a player not yet created counts as
        // not playing.
        Object music = ReflectionHelpers.getField(p, "mMusicService");
        android.media.MediaPlayer player = ReflectionHelpers.getField(music, "mediaPlayer");
        return player != null && player.isPlaying();
    }

    /** The threads the preview's layouts start to hold a paused animation. */
    static List<Thread> pauseThreads() {
        List<Thread> threads = new ArrayList<>();
        // The threads are found by class name, as instances of classes nested in
        // AnimationLayoutPlay.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getClass().getName().startsWith("com.ku6.duanku.ui.preview.AnimationLayoutPlay$")) threads.add(t);
        return threads;
    }

    static void musicPanel(PreviewActivity p) {
        // The music panel is opened only when its rows are not already shown; clicking again while
        // it is open would toggle it.
        if (p.findViewById(R.id.preview_music_img) == null) p.findViewById(R.id.layout_music).performClick();
    }

    /** The panel's row (themes or music) as the user taps it. */
    static void tapPanelItem(PreviewActivity p, int row, int button) {
        ViewGroup items = p.findViewById(R.id.layer_theme_music).findViewById(R.id.preview_rootLayout);
        // The row is the row-th child of the panel's item layout, and the button is looked up
        // inside that row.
        items.getChildAt(row).findViewById(button).performClick();
    }

    static String pref(PreviewActivity p, String key) {
        // The default is null, so a key that was removed reads as null; the abandon test depends
        // on this.
        return SharedPreferencesUtil.getStringSharedPreference(p, key, null);
    }

    AdjustActivity adjust(PreviewActivity p, int control, String title) {
        p.findViewById(control).performClick();
        AdjustActivity adjust = host.until(AdjustActivity.class, 5000);
        assertEquals(title, text(adjust, R.id.header_middleText));
        return adjust;
    }

    /** A moment's row in the adjust list: its subtitle, or one of its photo slots. */
    View row(AdjustActivity adjust, int row, int slot, int control) {
        AdapterView<?> moments = adjust.findViewById(R.id.adjust_listview);
        host.until(() -> moments.getChildCount() > row
                && ((ViewGroup) moments.getChildAt(row).findViewById(R.id.adjust_listview_gridview)).getChildCount() > slot, 5000);
        View r = moments.getChildAt(row);
        // A negative slot picks a control of the row itself, such as the subtitle field; otherwise
        // it is the slot-th cell of the row's photo grid. The wait above makes sure the row and
        // cell are laid out.
        return slot < 0 ? r.findViewById(control) : ((ViewGroup) r.findViewById(R.id.adjust_listview_gridview)).getChildAt(slot).findViewById(control);
    }

    int finishColour(AlbumGridViewActivity grid) {
        return ((TextView) grid.findViewById(R.id.header_rightText)).getCurrentTextColor();
    }

    @Test
    public void choosePhotosFromTheAlbumsIntoThePreview() throws Exception {
        String a = photo("DCIM/Camera", "a.jpg", 80, 60);
        photo("DCIM/Camera", "b.jpg", 60, 80);
        String c = photo("DCIM/Camera", "c.jpg", 64, 48);
        photo("Pictures/Trip", "d.jpg", 80, 60);
        photo("duanku", "made.jpg", 80, 60); // the app's own folder is no album
        AlbumChoiceActivity albums = albums();
        assertEquals("AlbumChoiceActivity: 返回 相册 Camera(3) Trip(1)", host.describe());
        AdapterView<?> list = albums.findViewById(R.id.album_listview);
        ImageView icon = list.getChildAt(0).findViewById(R.id.icon);
        // c.jpg is the only Camera photo 64 pixels wide, so the icon's width tells which photo
        // gave it.
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth()); // c.jpg's thumbnail, the newest

        AlbumGridViewActivity grid = grid(list, 0);
        AdapterView<?> photos = grid.findViewById(R.id.gridview_test);
        assertEquals(3, photos.getCount());
        assertEquals("最多20张", text(grid, R.id.textview_show_max));
        assertEquals(grid.getColor(R.color.album_finish_gray), finishColour(grid));
        grid.findViewById(R.id.header_right_layout).performClick(); // nothing chosen
        assertEquals(grid.getString(R.string.adjust_del_image_info), ShadowToast.getTextOfLatestToast());
        click(photos, 0); // c.jpg, the newest
        click(photos, 2);
        assertEquals("已选择2张", text(grid, R.id.textview_show_prompt));
        assertEquals(grid.getColor(R.color.green), finishColour(grid));
        // With only 10 blocks free, "done" must show a toast and leave the grid on top; with half
        // free it goes on.
        storage(10); // the storage fills up: "done" is refused
        grid.findViewById(R.id.header_right_layout).performClick();
        assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == grid);
        storage(1 << 19);
        grid.findViewById(R.id.header_right_layout).performClick();

        PreviewActivity p = playing();
        // The moments hold the chosen photos in the order they were tapped, and the slideshow
        // shows them in that order.
        assertEquals(List.of(c, a), paths(MMProject.logicalMoments));
        assertEquals(List.of(c, a), shown(p));
        // The grid finishes when the preview opens, so Back from the preview does not return to
        // it.
        assertTrue(grid.isFinishing());
    }

    @Test
    public void anImageRowWithoutAPathLeavesTheAlbumsAroundIt() throws Exception {
        photo("Pictures/Trip", "d.jpg", 80, 60);
        ContentValues noPath = new ContentValues();
        noPath.put(MediaStore.MediaColumns.DATA, "");
        MediaProvider.scan(new File(photo("DCIM/Camera", "a.jpg", 80, 60)), noPath); // a second row of a.jpg, its path left empty
        photo("DCIM/Camera", "b.jpg", 80, 60);
        albums();
        assertEquals("AlbumChoiceActivity: 返回 相册 Camera(2) Trip(1)", host.describe()); // the row with no path is passed over
    }

    @Test
    public void theAlbumScreenWithNoImagesShowsItsEmptyView() {
        AlbumChoiceActivity albums = albums();
        assertEquals(View.VISIBLE, albums.findViewById(R.id.empty).getVisibility());
        assertEquals("AlbumChoiceActivity: 返回 相册 没有找到照片", host.describe());
    }

    @Test
    public void choosingPastTheLimitIsRefusedAndTheThemesCoverAllTwenty() throws Exception {
        List<String> taken = new ArrayList<>();
        // Each photo is inserted at the front, so the list runs newest first like the grid; every
        // third photo is portrait (48×64) and the others landscape, so the themes get both shapes.
        for (int i = 0; i < 21; i++) taken.add(0, photo("DCIM/Camera", "p" + i + ".jpg", i % 3 == 0 ? 48 : 64, i % 3 == 0 ? 64 : 48));
        AlbumGridViewActivity grid = grid(albums().findViewById(R.id.album_listview), 0);
        AdapterView<?> photos = grid.findViewById(R.id.gridview_test);
        // 21 taps with no view: the 21st is refused and the count stays at the limit of 20.
        for (int i = 0; i < 21; i++) photos.performItemClick(null, i, i);
        assertEquals("已选择20张", text(grid, R.id.textview_show_prompt));
        grid.findViewById(R.id.header_right_layout).performClick();

        PreviewActivity p = playing();
        // The slideshow holds exactly the first 20 taps, the 20 newest photos.
        assertEquals(taken.subList(0, 20), shown(p));
        tapPanelItem(p, 1, R.id.preview_theme_img); // 春天: recomposed moment by moment, none dropped
        playing();
        assertEquals(taken.subList(0, 20), shown(p));
    }

    @Test
    public void thePreviewPlaysPausesResumesAndReplaysAtTheEnd() throws Exception {
        String a = photo("DCIM/Camera", "a.jpg", 80, 60);
        PreviewActivity p = preview(1);
        // The preview keeps a copy of each photo under duanku/tmp, named by the MD5 of its path.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "duanku/tmp/" + MD5Util.MD5(a)).length() > 0);
        assertTrue(musicPlaying(p));
        AudioManager audio = ReflectionHelpers.getField(ReflectionHelpers.getField(p, "mMusicService"), "am");
        ShadowAudioManager system = Shadows.shadowOf(audio);
        // The listener from the last focus request stands in for the system's calls: a transient
        // loss must pause the music.
        AudioManager.OnAudioFocusChangeListener focus = system.getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); // a call comes in
        assertFalse(musicPlaying(p));
        // If the app gave up focus on the loss, the listener is no longer registered and gets no
        // GAIN, so music must come back without one.
        if (system.getLastAbandonedAudioFocusListener() != focus) focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN); // it ends: the focus goes back to its holder
        assertTrue(musicPlaying(p));
        View screen = p.findViewById(R.id.previewImageAnimation), play = p.findViewById(R.id.img_previewPlay);
        // A tap on the slideshow pauses it and shows the play button; a second tap resumes it; the
        // music follows both.
        screen.performClick();
        assertEquals(Preview.PreviewState.PAUSE, state(p));
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(musicPlaying(p));
        screen.performClick();
        assertEquals(Preview.PreviewState.RESUME, state(p));
        assertEquals(View.GONE, play.getVisibility());
        assertTrue(musicPlaying(p));
        // 60 seconds covers all three scenes: the start scene, the photo and the end scene.
        host.until(() -> state(p) == Preview.PreviewState.STOP, 60000); // start scene, the photo, end scene
        assertEquals(View.VISIBLE, play.getVisibility());
        // A tap after the end replays in the same activity.
        screen.performClick();
        assertTrue(playing() == p);
        // Threads seen before pausing are set aside, so only the threads the pause starts are
        // checked.
        List<Thread> others = pauseThreads();
        screen.performClick(); // paused, and then another theme is chosen
        List<Thread> paused = pauseThreads();
        paused.removeAll(others);
        assertFalse(paused.isEmpty());
        tapPanelItem(p, 1, R.id.preview_theme_img);
        playing();
        // Choosing a theme while paused must end those threads within 5 seconds.
        host.until(() -> paused.stream().noneMatch(Thread::isAlive), 5000);
    }

    @Test
    public void aPreviewClosedWhileItLoadsLeavesNoLoaderBehind() throws Exception {
        photo("DCIM/Camera", "a.jpg", 80, 60);
        PreviewActivity p = opening(1);
        // The private loader is read before finishing, as the field may not be readable
        // afterwards.
        AsyncTask<?, ?, ?> loader = ReflectionHelpers.getField(p, "serviceTask");
        p.finish(); // the screen goes (paused, stopped, destroyed) while it loads
        host.until(() -> loader.getStatus() == AsyncTask.Status.FINISHED, 10000);
    }

    @Test
    public void storageFullWhileThePreviewLoadsShowsTheDialogThenHome() throws Exception {
        photo("DCIM/Camera", "a.jpg", 80, 60);
        PreviewActivity p = preview(1);
        // Space runs out after the first composition, so the recomposition that a theme change
        // starts hits the check; its dialog's positive button leads Home.
        storage(50);
        tapPanelItem(p, 8, R.id.preview_theme_img);
        host.until(() -> Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("存储空间不足"), 20000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(HomeActivity.class, 10000);
    }

    @Test
    public void theTitleIsSetInItsOwnScreenShownAndSaved() throws Exception {
        photo("DCIM/Camera", "a.jpg", 80, 60);
        PreviewActivity p = preview(1);
        host.run(600);
        p.findViewById(R.id.previewSubjectBtn).performClick();
        SubjectActivity subject = host.until(SubjectActivity.class, 5000);
        View finish = subject.findViewById(R.id.subject_finish);
        // "Finish" stays disabled while the title is empty.
        assertFalse(finish.isEnabled());
        ((TextView) subject.findViewById(R.id.subject_content)).setText("海边");
        android.app.Instrumentation system = ReflectionHelpers.getField(subject, "mInstrumentation");
        // Pausing and resuming the title screen must keep what was typed.
        system.callActivityOnPause(subject); // the user switches to another app and back
        system.callActivityOnResume(subject);
        assertEquals("海边", text(subject, R.id.subject_content));
        assertTrue(finish.isEnabled());
        finish.performClick();
        host.until(() -> host.top() == p, 5000);
        assertEquals("海边", text(p, R.id.previewSubjectText));
        assertEquals("海边", pref(p, "previewSubject"));
        p.findViewById(R.id.previewImageAnimation).performClick(); // play again: the title opens the slideshow
        // Replaying shows the title as text in the slideshow.
        host.until(() -> host.describe().contains("生成 海边"), 20000);

        host.run(600);
        p.findViewById(R.id.previewSubjectText).performClick();
        subject = host.until(SubjectActivity.class, 5000);
        assertEquals("海边", text(subject, R.id.subject_content));
        ((TextView) subject.findViewById(R.id.subject_content)).setText("山里");
        // Closing returns no result, so the previous title stays on screen and in the preferences.
        subject.findViewById(R.id.subject_close).performClick(); // closed: nothing returned
        host.until(() -> host.top() == p, 5000);
        assertEquals("海边", text(p, R.id.previewSubjectText));
        assertEquals("海边", pref(p, "previewSubject"));
    }

    @Test
    public void aThemeRecomposesTheSlideshowWithItsMusic() throws Exception {
        String a = photo("DCIM/Camera", "a.jpg", 80, 60), b = photo("DCIM/Camera", "b.jpg", 60, 80);
        PreviewActivity p = preview(2);
        // The default theme opens with a bundled image, named without any folder.
        assertEquals("random_start.jpg", MMProjectUtil.getInstance(p).getProject().animationInfo.animationQueue.get(0).imageArray.get(0).getPath());
        tapPanelItem(p, 8, R.id.preview_theme_img); // 朋友: friends.json, no start or end image
        playing();
        List<MMScene> scenes = MMProjectUtil.getInstance(p).getProject().animationInfo.animationQueue;
        assertEquals(List.of(b, a), shown(p));
        // This theme's first and last scenes show the user's photos (absolute paths) instead of
        // bundled images.
        assertTrue(scenes.get(0).imageArray.get(0).getPath().startsWith("/"));
        assertTrue(scenes.get(scenes.size() - 1).imageArray.get(0).getPath().startsWith("/"));
        assertEquals("music_3.mp3", p.getMusicFileName());
        // The chosen theme is stored by its row in the panel, 8.
        assertEquals(8, SharedPreferencesUtil.getIntSharedPreference(p, "themeIndex", 0));
        assertTrue(musicPlaying(p));
    }

    @Test
    public void builtInAndLocalMusicAreChosenAndCancelFallsBackToTheBuiltInTrack() throws Exception {
        photo("DCIM/Camera", "a.jpg", 80, 60);
        File song = new File(Environment.getExternalStorageDirectory(), "Music/海风.mp3"), ring = new File(song.getParentFile(), "铃声.mp3");
        song.getParentFile().mkdirs();
        // Four clips are appended into one file, about 4 × 3.168 = 12.7 seconds long, while the
        // 3-second ring is too short to be listed.
        for (String s : new String[] {"morning", "sea", "night", "rain"}) { // 4 x 3.168 s of frames
            java.nio.file.Files.write(song.toPath(), java.nio.file.Files.readAllBytes(new File("stubs/host/stubserver/songs/" + s + ".mp3").toPath()),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        }
        java.nio.file.Files.copy(new File("stubs/host/stubserver/songs/rain.mp3").toPath(), ring.toPath());
        MediaProvider.scan(song, null);
        MediaProvider.scan(ring, null); // 3 s: too short to be listed
        PreviewActivity p = preview(1);
        musicPanel(p);
        tapPanelItem(p, 3, R.id.preview_music_img); // built-in music_2
        playing();
        assertEquals("music_2.mp3", p.getMusicFileName());
        assertEquals(3, SharedPreferencesUtil.getIntSharedPreference(p, "musicIndex", 0));

        musicPanel(p);
        tapPanelItem(p, 0, R.id.preview_music_img); // local music
        AudioSelectorActivity audio = host.until(AudioSelectorActivity.class, 5000);
        host.until(() -> host.describe().contains("海风"), 5000);
        android.app.Instrumentation system = ReflectionHelpers.getField(audio, "mInstrumentation");
        // After leaving and coming back the list must still hold the one song, neither duplicated
        // nor showing the ring.
        system.callActivityOnPause(audio); // the user leaves and comes back
        system.callActivityOnResume(audio);
        host.run(100);
        AdapterView<?> tracks = audio.findViewById(R.id.audioselector_line_listview);
        assertEquals(1, tracks.getCount());
        tracks.getChildAt(0).findViewById(R.id.audio_icon_add).performClick();
        host.until(() -> host.top() == p, 5000);
        playing();
        assertEquals(song.getAbsolutePath(), p.getMusicFileName());
        assertEquals(song.getAbsolutePath(), pref(p, "musicPath"));
        assertTrue(musicPlaying(p));

        musicPanel(p);
        tapPanelItem(p, 0, R.id.preview_music_img);
        audio = host.until(AudioSelectorActivity.class, 5000);
        // Cancelling the local picker returns to the built-in track chosen earlier and stores an
        // empty music path instead of removing the key.
        audio.findViewById(R.id.header_right_layout).performClick(); // cancel
        host.until(() -> host.top() == p, 5000);
        playing();
        assertEquals("music_2.mp3", p.getMusicFileName());
        assertEquals("", pref(p, "musicPath"));
    }

    @Test
    public void abandoningTheEditClearsTheProjectAndGoesHome() throws Exception {
        photo("DCIM/Camera", "a.jpg", 80, 60);
        PreviewActivity p = preview(1);
        p.findViewById(R.id.header_left_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the edit and the preview open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "no": the edit stays
        host.run(100);
        assertTrue(host.top() == p);
        p.findViewById(R.id.header_left_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(HomeActivity.class, 5000);
        // The positive button clears the moments, the title, the music path and the theme index;
        // getInstance throwing NullPointerException is the sign that the project was released, so
        // it is caught as success.
        assertTrue(MMProject.logicalMoments.isEmpty());
        assertEquals(null, pref(p, "previewSubject"));
        assertEquals(null, pref(p, "musicPath"));
        assertEquals(-1, SharedPreferencesUtil.getIntSharedPreference(p, "themeIndex", -1));
        try {
            MMProjectUtil.getInstance(p);
            throw new AssertionError("the project is still there");
        } catch (NullPointerException cleared) {
        }
    }

    @Test
    public void aSecondVideoBegunFromTheAlbumListStartsFromItsOwnPhotos() throws Exception {
        photo("DCIM/Camera", "a.jpg", 80, 60);
        photo("Pictures/Trip", "d.jpg", 80, 60);
        PreviewActivity p = preview(1);
        List<String> first = shown(p);
        // From the generated video's screen, its back button leads to the album list, where the
        // second video starts from the other album.
        GenerateJobsTest.generate(host, p).findViewById(R.id.header_left_layout).performClick();
        AlbumGridViewActivity grid = grid(host.until(AlbumChoiceActivity.class, 5000).findViewById(R.id.album_listview), 1);
        click(grid.findViewById(R.id.gridview_test), 0);
        grid.findViewById(R.id.header_right_layout).performClick();
        List<String> second = shown(playing());
        assertEquals(1, second.size());
        assertNotEquals(first, second);
    }

    @Test
    public void subtitlesAreWrittenPerMomentShownAndCleared() throws Exception {
        photo("DCIM/Camera", "a.jpg", 80, 60);
        PreviewActivity p = preview(1);
        AdjustActivity adjust = adjust(p, R.id.layout_subtitle, "字幕");
        ((TextView) row(adjust, 0, -1, R.id.adjust_listview_item_edit)).setText("第一天");
        adjust.findViewById(R.id.header_right_layout).performClick();
        p = playing();
        assertEquals(List.of("第一天"), MMProject.logicalMoments.get(0).get("subtitleArray"));
        // The subtitle appears, with spaces around it, in the text shown during the photo's scene.
        host.until(() -> host.describe().contains(" 第一天 "), 30000); // over the photo's scene

        adjust = adjust(p, R.id.layout_subtitle, "字幕");
        TextView subtitle = (TextView) row(adjust, 0, -1, R.id.adjust_listview_item_edit);
        assertEquals("第一天", subtitle.getText().toString());
        subtitle.setText("");
        adjust.findViewById(R.id.header_right_layout).performClick();
        playing();
        // A cleared subtitle is stored as an empty string, so the moment keeps a subtitle entry.
        assertEquals(List.of(""), MMProject.logicalMoments.get(0).get("subtitleArray"));
    }

    @Test
    public void momentsAreAddedFilledDeletedKeptOrCancelled() throws Exception {
        String a = photo("DCIM/Camera", "a.jpg", 80, 60), b = photo("DCIM/Camera", "b.jpg", 60, 80);
        String c = photo("DCIM/Camera", "c.jpg", 64, 48), d = photo("DCIM/Camera", "d.jpg", 80, 60);
        PreviewActivity p = preview(2);
        assertEquals(List.of(d, c), shown(p));
        AdjustActivity adjust = adjust(p, R.id.layout_adjustment, "排序");
        int moments = MMProject.logicalMoments.size();
        // A blank moment is added on top; its first slot opens the album picker, which allows 6
        // photos per moment.
        adjust.findViewById(R.id.rl_adjust_additem).performClick(); // a blank moment on top
        assertEquals(moments + 1, MMProject.logicalMoments.size());
        row(adjust, 0, 0, R.id.adjust_gridview_item_add).performClick();
        AlbumChoiceActivity albums = host.until(AlbumChoiceActivity.class, 5000);
        host.until(() -> host.describe().contains("Camera(4)"), 10000);
        AlbumGridViewActivity grid = grid(albums.findViewById(R.id.album_listview), 0);
        assertEquals("最多6张", text(grid, R.id.textview_show_max));
        AdapterView<?> photos = grid.findViewById(R.id.gridview_test);
        click(photos, 2);
        click(photos, 3);
        grid.findViewById(R.id.header_right_layout).performClick();
        adjust = host.until(AdjustActivity.class, 5000);
        // The grid runs newest first (d, c, b, a), so its third and fourth cells, b and a, fill
        // the new moment ahead of d and c.
        assertEquals(List.of(b, a, d, c), paths(MMProject.logicalMoments));
        adjust.findViewById(R.id.header_right_layout).performClick(); // keep
        p = playing();
        assertEquals(List.of(b, a, d, c), shown(p));

        adjust = adjust(p, R.id.layout_adjustment, "排序");
        row(adjust, 0, 0, R.id.adjust_gridview_item_del).performClick(); // b
        assertEquals(List.of(a, d, c), paths(MMProject.logicalMoments));
        // Deleting slot 0 twice removes b and then a; the moment left empty is removed with them,
        // bringing the count back.
        row(adjust, 0, 0, R.id.adjust_gridview_item_del).performClick(); // a, the moment's last photo: the moment goes
        assertEquals(moments, MMProject.logicalMoments.size());
        adjust.findViewById(R.id.header_right_layout).performClick();
        p = playing();
        assertEquals(List.of(d, c), shown(p));

        adjust = adjust(p, R.id.layout_adjustment, "排序");
        adjust.findViewById(R.id.rl_adjust_additem).performClick();
        row(adjust, 1, 0, R.id.adjust_gridview_item_del).performClick();
        // Cancel restores the moments as they were when the adjust screen opened, so the added
        // moment and the deletion are both undone.
        adjust.findViewById(R.id.header_left_layout).performClick(); // cancel: the backup comes back
        p = playing();
        assertEquals(List.of(d, c), shown(p));
        assertEquals(moments, MMProject.logicalMoments.size());
    }
}
