/*
 * Checks that an event recorded between onStart and the last onStop ends up in
 * target/stub-server/data/track.log, and that the SDK's local send queue is empty afterwards.
 */
package ly.count.android.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CountlyTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Test
	public void theLastStopSendsTheRecordedEventsToTheTracker() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The shared instance an earlier test may have made holds that test's context.
		ReflectionHelpers.setStaticField(Countly.class, "sharedInstance_", null);
		Countly countly = Countly.sharedInstance(context);
		countly.onStart();
		countly.recordEvent("btn_login");
		countly.onStop();

		File track = new File("target/stub-server/data/track.log");
		CountlyDB queue = new CountlyDB(context);
		// Polls up to 1000 times, about ten seconds of sleeps, until the log file exists and the
		// queue has drained; each pass idles the main looper so any work the SDK posted there
		// runs.
		for (int i = 0; i < 1000 && !(track.exists() && queue.isEmpty()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		String sent = new String(Files.readAllBytes(track.toPath()), StandardCharsets.UTF_8);
		// The whole sent text is the failure message, so a miss shows what did arrive.
		assertTrue(sent, sent.contains("\"btn_login\":\"1\""));
		assertTrue("the acknowledged events left the send queue", queue.isEmpty());
	}
}
