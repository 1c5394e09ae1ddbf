/*
 * Drives the app through Robolectric and the Host helper to check that the analytics events
 * recorded on the Home and My videos screens survive sends the tracking server refuses, and reach
 * it once it is up. The test counts matching lines in the server's logs before and after each
 * step, so lines left by earlier runs never satisfy a wait. The system property "stubserver.down"
 * makes the server refuse hosts beginning "track.". The @After method clears that property even
 * when the test fails, so later tests see the server up.
 */
package com.ku6.duanku.ui;

import android.view.KeyEvent;

import com.ku6.duanku.R;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import ly.count.android.api.Countly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
    final Host host = new Host(null);

    @Before
    public void newProcess() {
        // Countly's shared instance lives in a static field that survives between tests, so each
        // test resets it to start as a new process would, with no events queued earlier.
        ReflectionHelpers.setStaticField(Countly.class, "sharedInstance_", null); // Robolectric keeps it between tests
    }

    @After
    public void serverUp() {
        System.clearProperty("stubserver.down");
    }

    /** Lines of a file of the server's (target/stub-server) that hold every one of the texts. */
    static long count(String file, String... texts) {
        // A missing file counts as zero lines, so a baseline taken before the server has logged
        // anything is 0, and the first matching line makes the count greater.
        File f = new File("target/stub-server/" + file);
        try {
            return !f.exists() ? 0 : Files.readAllLines(f.toPath()).stream()
                    .filter(l -> java.util.Arrays.stream(texts).allMatch(l::contains)).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The screens' events (Home's and My videos' buttons) go out when the last screen stops. The tracker is
     * down, so they are kept through that send and the next start's; once it is up, leaving sends them.
     * (CountlyTest sends from Countly itself.)
     */
    @Test
    public void screenEventsKeptAfterFailedSendsAreSentOnceTheTrackerIsUp() {
        // Baselines taken before the run: the waits below compare against them, since the logs
        // keep growing from test to test.
        long refused = count("server.log", "POST track.example/ -> 503"), sent = count("data/track.log", "btn_myVideos", "btn_localVideo");
        System.setProperty("stubserver.down", "track.");
        host.launch();
        host.until(HomeActivity.class, 20000).findViewById(R.id.home_imb_my_videos).performClick();
        MyVideosActivity videos = host.until(MyVideosActivity.class, 5000);
        videos.findViewById(R.id.myvideos_rl_all_videos).performClick();
        videos.findViewById(R.id.header_left_layout).performClick();
        // Back on Home leaves the last screen, which sends the queued events; with the tracker
        // down that send is refused and the events are kept.
        host.until(HomeActivity.class, 5000).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.until(() -> host.top() == null, 5000);
        host.launch();
        HomeActivity home = host.until(HomeActivity.class, 20000);
        // The relaunch's own send must be seen refused, as one more 503 line, before the server
        // comes up; otherwise the final wait could be met by that send instead of by the later
        // leaving.
        host.until(() -> count("server.log", "POST track.example/ -> 503") > refused, 5000);
        System.clearProperty("stubserver.down");
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.until(() -> count("data/track.log", "btn_myVideos", "btn_localVideo") > sent, 10000);
    }
}
