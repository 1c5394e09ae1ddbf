/*
 * Exercises the developer test screens for Preview's animations and templates. open starts a
 * screen and waits for it, select picks a spinner entry without animating, and picture writes
 * solid-colour JPEGs into the app's storage folder for the template screens to load. images reads
 * the process-wide MMProjectUtil project back as one "marker id count" string per scene holding
 * pictures, so each template choice can be compared with the scenes it produced. The instance
 * initializer clears that project before each test.
 */
package com.ku6.duanku.ui.preview.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.Spinner;

import com.ku6.duanku.R;
import com.ku6.duanku.multimedia.MMProjectUtil;
import com.ku6.duanku.multimedia.MMScene;
import com.ku6.duanku.ui.HomeActivity;
import com.ku6.duanku.ui.preview.Preview;
import com.ku6.duanku.util.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;

@RunWith(RobolectricTestRunner.class)
public class TestPreviewScreensTest {
    final Host host = new Host(null);

    {
        // JUnit builds a new instance per test, so this runs before each one; a
        // NullPointerException from clear is ignored.
        try {
            MMProjectUtil.getInstance(RuntimeEnvironment.getApplication()).clear(); // a fresh process has no project
        } catch (NullPointerException none) {
        }
    }

    <T extends Activity> T open(Class<T> screen) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
        return host.until(screen, 5000);
    }

    /** The developer picks an entry of the screen's spinner. */
    static void select(Activity a, int entry) {
        ((Spinner) a.findViewById(R.id.test_spinner)).setSelection(entry, false);
    }

    /** A test picture the developer put in the app's folder on the storage. */
    static void picture(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Full alpha is forced and the colour comes from the name's hash, so each named picture is
        // its own solid colour.
        b.eraseColor(0xff000000 | name.hashCode());
        new File(SDCardUtil.getDuankuSDCardDir()).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SDCardUtil.getDuankuSDCardDir(), name))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void theAnimationScreensPlayWhatIsChosenForTheTypedDuration() {
        TestPreviewActivity one = open(TestPreviewActivity.class);
        View image = one.findViewById(R.id.test_previewPlay);
        ((EditText) one.findViewById(R.id.test_duration)).setText("2000");
        select(one, 14); // 3.3以中心轴旋转
        // Waits until the image plays an animation lasting exactly the typed 2000 ms.
        host.until(() -> image.getAnimation() != null && image.getAnimation().getDuration() == 2000, 5000);
        ((EditText) one.findViewById(R.id.test_duration)).setText("快");
        select(one, 2);
        // Text that is not a number brings a toast instead of a new animation.
        host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("逗我呢？好好输个数字行不, 求你啦, No Z turn拉，哒不哒啦。", ShadowToast.getTextOfLatestToast());
        assertEquals(2000, image.getAnimation().getDuration()); // nothing new played

        TestPreviewActivity2 two = open(TestPreviewActivity2.class);
        ((EditText) two.findViewById(R.id.test_duration)).setText("800");
        // With 800 ms and entry 5 a warning toast appears, yet both the left and right images
        // still play at 800 ms.
        select(two, 5);
        host.until(() -> "你是想要闪过的效果码？把数值调的在小小小点.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(800, two.findViewById(R.id.anim_img_left).getAnimation().getDuration());
        assertEquals(800, two.findViewById(R.id.anim_img_right).getAnimation().getDuration());

        TestPreviewActivity3 three = open(TestPreviewActivity3.class);
        // The third screen plays without any choice; its set's first part runs 800 ms and its last
        // 4400 ms, and the test waits for the whole set to end.
        AnimationSet set = (AnimationSet) three.findViewById(R.id.test_previewPlay).getAnimation();
        assertEquals(800, set.getAnimations().get(0).getDuration());
        assertEquals(4400, set.getAnimations().get(set.getAnimations().size() - 1).getDuration());
        host.until(set::hasEnded, 30000);
    }

    static List<String> images(Activity a) {
        List<String> paths = new ArrayList<>();
        for (MMScene s : MMProjectUtil.getInstance(a).getProject().animationInfo.animationQueue) {
            // Counts only scenes whose first image path contains a slash; each gives marker plus
            // entrance id, a space and its number of images, as in "G3 2".
            if (!s.imageArray.isEmpty() && s.imageArray.get(0).getPath().contains("/")) paths.add(s.templateMarker + s.animationInID + " " + s.imageArray.size());
        }
        return paths;
    }

    Preview playing(Activity a) {
        Preview preview = a.findViewById(R.id.previewImageAnimation);
        host.until(() -> preview.getPreviewState() == Preview.PreviewState.START, 30000);
        return preview;
    }

    @Test
    public void theTemplateScreensPreviewTheirPicturesAndEachTemplate() throws Exception {
        picture("2572038_194817038085_2.jpg", 80, 53);
        picture("2572038_232649098583_2.jpg", 80, 53);
        picture("IMAG0183.jpg", 48, 80);
        picture("IMG_2420.jpg", 61, 80);
        picture("1514898324657348359.jpg", 53, 80);
        TestPreviewActivity4 four = open(TestPreviewActivity4.class);
        playing(four);
        int pictures = 0;
        // Adds up the counts after each space; all five pictures must be placed across the scenes.
        for (String scene : images(four)) pictures += Integer.parseInt(scene.substring(scene.indexOf(' ') + 1));
        assertEquals(5, pictures);
        for (int i = 1; i < TestPreviewActivity4.NAME_STRS.length; i++) { // each template in turn, with the pictures it takes
            select(four, i);
            String[] name = TestPreviewActivity4.NAME_STRS[i].split("_");
            // The lookup string pairs each leading letter with the character after it. For "G3",
            // indexOf('G') is 12 and character 13 is '2', so the one scene expected is "G3 2".
            List<String> scene = List.of(name[1] + " " + "0A1B1C2D2E3F3G2".charAt("0A1B1C2D2E3F3G2".indexOf(name[1].charAt(0)) + 1));
            host.until(() -> images(four).equals(scene), 5000);
            // After each switch the preview must be playing again.
            assertEquals(Preview.PreviewState.START, playing(four).getPreviewState());
        }
        four.findViewById(R.id.header_left_layout).performClick();
        // Leaving by the header's left button asks for confirmation, and accepting returns to
        // HomeActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(HomeActivity.class, 5000);

        picture("h1.jpg", 80, 53);
        picture("h2.jpg", 80, 60);
        picture("v0.jpg", 48, 80);
        picture("v1.jpg", 60, 80);
        picture("v2.jpg", 53, 80);
        // The second screen gets its own pictures: two landscape and three portrait.
        TestPreviewActivity4_4_0 other = open(TestPreviewActivity4_4_0.class);
        playing(other);
        select(other, 32); // 7.4_G3_G#3: two landscapes
        host.until(() -> images(other).equals(List.of("G3 2")), 5000);
        assertTrue(playing(other) != null);
    }
}
