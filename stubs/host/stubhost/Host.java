// Stands in for the Android system around the app (the launcher and Home key, the activity and service managers, the
// permission dialog's "allow", the media framework's reading of a source) under Robolectric: it starts screens the way
// the launcher or another app would, follows every screen and service the app opens, answers its permission
// requests, and runs the main looper on in step with the clock. It prints what each screen shows.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

public class Host {
    /** Where screens are printed; null keeps the host quiet. */
    public PrintStream out;
    /** The user's answer to a permission request. */
    public boolean allowPermissions = true;
    /** Intents no app here handles (share, installer, browser, settings), in the order the app sent them. */
    public final List<Intent> outside = new ArrayList<>();
    public final Map<Class<?>, Service> services = new HashMap<>();

    static class Screen {
        ActivityController<? extends Activity> controller;
        int request = -1;
        boolean stopped;
    }

    final List<Screen> stack = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    ShadowActivity.PermissionsRequest answered;
    String shown = "";
    CharSequence toast;
    Dialog dialog;
    int serviceStarts;
    int outsideRequest = -1;
    android.graphics.Bitmap frame;
    final Browser browser = new Browser();
    long wall = System.currentTimeMillis();

    public Host(PrintStream out) {
        this.out = out;
        System.setProperty("java.vm.name", "Dalvik"); // as on a device, where Retrofit calls back on the main looper
        stubserver.StubServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                String path = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
                return new ShadowMediaPlayer.MediaInfo(length(path), 0);
            } catch (IOException e) {
                throw Host.<RuntimeException>unchecked(e); // setDataSource throws it, as a device's player does
            }
        });
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames come with the clock
        // the device's storage, mounted, with this machine's free space, and its media provider; its heap limit, this VM's
        java.io.File sd = android.os.Environment.getExternalStorageDirectory();
        sd.mkdirs();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(sd, (int) (sd.getTotalSpace() / 4096), (int) (sd.getFreeSpace() / 4096), (int) (sd.getUsableSpace() / 4096));
        Robolectric.setupContentProvider(MediaProvider.class, android.provider.MediaStore.AUTHORITY);
        ShadowSystemProperties.override("dalvik.vm.heapsize", Runtime.getRuntime().maxMemory() / 1048576 + "m");
    }

    static final int[] KBPS_MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            KBPS_MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /**
     * The media framework's reading of a source (a file, the app's raw resource, or an http URL fetched from the
     * replacement server, a playlist followed entry by entry): its length in ms, an MP4's longest track as jcodec
     * reads it or an MP3's frames. A source that cannot be read, an error reply or data that is neither MP4 nor MP3
     * throws, as the player fails on a device.
     */
    static int length(String source) throws IOException {
        android.net.Uri uri = android.net.Uri.parse(source);
        byte[] b;
        if (source.startsWith("http")) {
            HttpURLConnection c = (HttpURLConnection) new URL(source).openConnection();
            if (c.getResponseCode() != 200) throw new IOException(source + ": HTTP " + c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                b = in.readAllBytes();
            }
            String text = new String(b, StandardCharsets.UTF_8);
            // A playlist is measured by fetching each entry in full and summing the results,
            // nested playlists included, whereas a device's player streams the media as it plays.
            if (text.startsWith("#EXTM3U")) {
                int ms = 0;
                for (String line : text.split("\\s*\n")) {
                    if (!line.isEmpty() && !line.startsWith("#")) ms += length(new URL(new URL(source), line).toString());
                }
                return ms;
            }
        } else if (source.startsWith("android.resource:")) {
            int id = Integer.parseInt(uri.getLastPathSegment());
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
                b = in.readAllBytes();
            }
        } else {
            try (InputStream in = new FileInputStream(uri.getPath())) {
                b = in.readAllBytes();
            }
        }
        // Only MP4 and MPEG audio layer III are measured here; other formats a device's player can
        // read, such as WAV, Ogg or AAC, throw.
        double seconds = 0;
        if (b.length > 8 && new String(b, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
            MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(new ByteBufferSeekableByteChannel(ByteBuffer.wrap(b), b.length));
            for (DemuxerTrack t : mp4.getTracks()) seconds = Math.max(seconds, t.getMeta().getTotalDuration());
        } else { // MPEG audio layer III, frame by frame after any ID3v2 tag
            int at = b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3'
                    ? 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | b[9] & 0x7f) : 0;
            while (at + 4 <= b.length && (b[at] & 0xff) == 0xff && (b[at + 1] & 0xe6) == 0xe2) {
                // version 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5; the frame's bytes, then its padding byte
                int version = b[at + 1] >> 3 & 3, rate = b[at + 2] >> 2 & 3, kbps = b[at + 2] >> 4 & 15;
                if (version == 1 || rate == 3 || kbps == 0 || kbps == 15) break;
                int hz = new int[] {44100, 48000, 32000}[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                int samples = version == 3 ? 1152 : 576;
                at += samples / 8 * (version == 3 ? KBPS_MPEG1 : KBPS_MPEG2)[kbps] * 1000 / hz + (b[at + 2] >> 1 & 1);
                seconds += (double) samples / hz;
            }
        }
        if (seconds == 0) throw new IOException("unsupported media: " + source);
        return (int) Math.round(seconds * 1000);
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> T unchecked(Throwable e) throws T {
        throw (T) e;
    }

    /** What the launcher does when the user taps the app's icon. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens a screen from outside the app (another app, a notification). */
    public Activity start(Intent intent) {
        open(intent, -1);
        run(0);
        return top();
    }

    /** The user comes back from the other app the last outside intent went to; if that screen asked for a result, it gets it. */
    public void returnFromOutside(int resultCode) {
        if (outsideRequest >= 0) shadowOf(top()).callOnActivityResult(outsideRequest, resultCode, null);
        outsideRequest = -1;
        run(0);
    }

    /** The Home key: the launcher comes over the app, whose top screen pauses and stops. */
    public void home() {
        Screen s = stack.get(stack.size() - 1);
        // Unlike Android, nothing here calls onSaveInstanceState before the stop.
        s.controller.pause().stop();
        s.stopped = true;
    }

    /** The page the top screen's WebView shows (once loaded), as the server sent it; null when it has none. */
    public String page() {
        if (top() == null) return null;
        android.webkit.WebView web = browser.step(top().getWindow().getDecorView());
        return web == null ? null : browser.pages.get(web);
    }

    /** The user taps the link with this text on that page. */
    public void link(String text) throws IOException {
        browser.tap(browser.step(top().getWindow().getDecorView()), text);
        run(0);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper on for ms milliseconds of the clock, following the app. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do step(); while (System.currentTimeMillis() < end);
    }

    /** Runs on until the condition holds; fails after timeoutMs. */
    public void until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + describe());
            step();
        }
    }

    /** Runs on until a screen of the class is on top, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> screen, long timeoutMs) {
        until(() -> screen.isInstance(top()), timeoutMs);
        return (T) top();
    }

    void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.currentTimeMillis(); // the clock moves on as much as the wall clock did
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - wall));
        wall = now;
        draw();
        if (top() != null) browser.step(top().getWindow().getDecorView());
        permissions();
        services();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            open(r.intent, r.requestCode);
        }
        shadowOf(app).clearNextStartedActivities();
        finished();
        print();
    }

    /** The display: draws the top screen each frame, which is what runs its view animations. */
    void draw() {
        Activity a = top();
        if (a == null) return;
        View d = a.getWindow().getDecorView();
        if (d.getWidth() <= 0 || d.getHeight() <= 0) return;
        if (frame == null || frame.getWidth() != d.getWidth() || frame.getHeight() != d.getHeight()) {
            frame = android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        }
        Object attach = org.robolectric.util.ReflectionHelpers.getField(d, "mAttachInfo");
        if (attach != null) org.robolectric.util.ReflectionHelpers.setField(attach, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        // A frame comes once per step, about every 10 ms of wall time or later when a step is
        // slow, not at the display's fixed rate.
        d.draw(new android.graphics.Canvas(frame));
    }

    void open(Intent intent, int request) {
        ComponentName c = intent.getComponent();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // the dialog: permissions()
        // Only an intent that names its component opens a screen here. An implicit one is treated
        // as outside even when an activity of the app declares a matching intent filter, where
        // Android would open that activity. The app's screen is neither paused nor stopped when an
        // intent goes outside, whereas on a device the other app's screen would cover it.
        if (c == null) {
            outside.add(intent);
            outsideRequest = request;
            say("(to another app: " + intent + ")");
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Clear-top as Android does it: the screens from the one of this class up finish, the top one pauses,
        // the new one is created and resumed, and only then are the cleared ones stopped and destroyed.
        List<Screen> cleared = new ArrayList<>();
        // FLAG_ACTIVITY_CLEAR_TOP is the only launch flag honoured; SINGLE_TOP, REORDER_TO_FRONT
        // and the rest are ignored, so a cleared screen is always made anew and onNewIntent is
        // never called.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (cls.isInstance(stack.get(i).controller.get())) {
                    cleared.addAll(stack.subList(i, stack.size()));
                    break;
                }
            }
        }
        for (Screen f : cleared) f.controller.get().finish();
        Screen s = new Screen();
        s.request = request;
        if (!stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            if (!below.controller.get().isFinishing() || !cleared.isEmpty()) below.controller.pause();
        }
        stack.removeAll(cleared);
        s.controller = Robolectric.buildActivity(cls, intent);
        stack.add(s);
        s.controller.setup();
        print();
        for (Screen below : stack) {
            if (below != s && !below.stopped && !below.controller.get().isFinishing()) {
                below.controller.stop();
                below.stopped = true;
                below.controller.get().getWindow().getDecorView().setVisibility(View.INVISIBLE); // as the system hides it
            }
        }
        for (int i = cleared.size() - 1; i >= 0; i--) {
            if (!cleared.get(i).stopped) cleared.get(i).controller.stop();
            cleared.get(i).controller.destroy();
        }
    }

    void finished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.controller.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop && !s.stopped) {
                shadowOf(Looper.getMainLooper()).idle(); // what the app posted before finish() runs first, as on a device
                s.controller.pause();
            }
            if (wasTop && !stack.isEmpty()) {
                Screen back = stack.get(stack.size() - 1);
                if (s.request >= 0) {
                    ShadowActivity child = shadowOf(s.controller.get());
                    // The result arrives before restart() and resume(), while Android delivers
                    // onActivityResult after the returning screen has started again, just before
                    // onResume.
                    shadowOf(back.controller.get()).callOnActivityResult(s.request, child.getResultCode(), child.getResultIntent());
                }
                if (!back.controller.get().isFinishing()) {
                    if (back.stopped) back.controller.restart();
                    back.stopped = false;
                    back.controller.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                    back.controller.resume();
                }
            }
            if (!s.stopped) s.controller.stop();
            s.controller.destroy();
        }
    }

    void permissions() {
        Activity a = top();
        if (a == null) return;
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null || r == answered) return;
        answered = r;
        int[] results = new int[r.requestedPermissions.length];
        if (allowPermissions) shadowOf(app).grantPermissions(r.requestedPermissions);
        else java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        say("(permission request " + String.join(", ", r.requestedPermissions) + ": "
                + (allowPermissions ? "allowed" : "denied") + ")");
        // A device's permission dialog pauses the screen and resumes it after the answer; here the
        // result reaches the screen while it stays resumed.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    /** Services the app starts: created once, then each start delivered (bound services: robolectric.bindRealServices). */
    void services() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                Service s = services.get(cls);
                if (s == null) services.put(cls, s = Robolectric.buildService(cls, i).create().get());
                // The startId counts starts across all services together and the flags are always
                // 0, whereas Android numbers each service's starts from 1 on their own.
                s.onStartCommand(i, 0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void print() {
        if (out == null) return;
        CharSequence t = ShadowToast.getTextOfLatestToast();
        if (t != null && t != toast) say("(toast: " + t + ")");
        toast = t;
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d != dialog && d.isShowing()) say("(dialog: " + texts(d.getWindow().getDecorView()) + ")");
        dialog = d;
        String now = describe();
        if (!now.equals(shown)) say(now);
        shown = now;
    }

    public String describe() {
        Activity a = top();
        return a == null ? "(no screen)" : a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView());
    }

    /** The visible texts of a view tree; controls in [brackets]. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        texts(v, b);
        return b.toString().trim();
    }

    static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                boolean control = v instanceof Button || v instanceof EditText || v.isClickable();
                b.append(control ? " [" + s + "]" : " " + s);
            }
        } else if (v instanceof ImageView && v.isClickable() && v.getId() != View.NO_ID) {
            b.append(" [").append(v.getResources().getResourceEntryName(v.getId())).append("]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), b);
        }
    }

    void say(String s) {
        if (out != null) out.println(s);
    }
}
