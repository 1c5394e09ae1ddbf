/*
 * Checks MyAsyncTask's thread handoff. run() must execute away from the test thread, which
 * Robolectric uses as the main looper's thread, and onSuccess or onException must come back on it.
 */
package com.ku6.client.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAsyncTaskTest {
	private final Thread main = Thread.currentThread();
	private final List<Object> results = new CopyOnWriteArrayList<Object>();

	@Test
	public void runsOffTheMainThreadAndHandsEachResultToIt() throws Exception {
		MyAsyncTask<Boolean> task = new MyAsyncTask<Boolean>(RuntimeEnvironment.getApplication()) {
			@Override
			protected Boolean run() {
				return Thread.currentThread() != main;
			}

			@Override
			protected void onSuccess(Boolean offMain) {
				results.add(offMain && Thread.currentThread() == main);
			}
		};
		task.execute();
		// Running the same instance twice checks that a task can be executed again and that each
		// run delivers its own result.
		task.execute();
		awaitResults(2);
		assertEquals(Arrays.asList(true, true), results);
	}

	@Test
	public void handsTheExceptionOfRunToTheMainThread() throws Exception {
		final IOException failure = new IOException("no network");
		new MyAsyncTask<Void>(RuntimeEnvironment.getApplication()) {
			@Override
			protected Void run() throws IOException {
				throw failure;
			}

			@Override
			protected void onSuccess(Void result) {
				results.add("success");
			}

			@Override
			protected void onException(Exception e) {
				// Records true only if the very exception thrown by run arrives, on the main
				// thread. A call to onSuccess would add "success" and fail the assertion.
				results.add(e == failure && Thread.currentThread() == main);
			}
		}.execute();
		awaitResults(1);
		assertEquals(Arrays.asList(true), results);
	}

	private void awaitResults(int count) throws InterruptedException {
		// Polls up to 500 times, about five seconds, and runs the main looper's queued tasks each
		// time so the posted callbacks fire. On timeout it returns quietly and the assertion shows
		// what arrived.
		for (int i = 0; i < 500 && results.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
