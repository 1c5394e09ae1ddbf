/*
 * Adapts an AndroidCallableI to Runnable so an executor thread can drive it, while every callback
 * except doInBackground is handed to the handler. The ordering of those callbacks comes from the
 * handler's queue, which runs them in the order run() posts them.
 */
package com.ku6.client.http;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs an AndroidCallableI on the calling thread: onPreCall on the handler's thread (waited for),
 * doInBackground here, then onSuccess or onException and finally onFinally posted to the handler.
 * A null handler means the main thread.
 */
public class AndroidCallableWrapper<ResultT> implements Runnable {
	protected final Handler handler;
	protected final AndroidCallableI<ResultT> delegate;
	/**
	 * Stack frames captured where the task was launched, which are appended to a failure's trace;
	 * null leaves traces untouched.
	 */
	protected final StackTraceElement[] launchLocation;

	public AndroidCallableWrapper(Handler handler, AndroidCallableI<ResultT> delegate,
			StackTraceElement[] launchLocation) {
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		this.delegate = delegate;
		this.launchLocation = launchLocation;
	}

	public void run() {
		try {
			FutureTask<Void> preCall = new FutureTask<Void>(new Runnable() {
				public void run() {
					delegate.onPreCall();
				}
			}, null);
			handler.post(preCall);
			// Blocks until onPreCall has finished on the handler thread, so doInBackground sees
			// its effects. If run() were called on that same thread, it would wait forever.
			preCall.get();
			final ResultT result = delegate.doInBackground();
			handler.post(new Runnable() {
				public void run() {
					delegate.onSuccess(result);
				}
			});
		} catch (Exception e) {
			// get() wraps an exception thrown by onPreCall in ExecutionException, so that
			// exception's cause is passed on instead. A cause that is an Error is not unwrapped.
			final Exception ex = e instanceof ExecutionException && e.getCause() instanceof Exception
					? (Exception) e.getCause() : e;
			if (launchLocation != null) {
				ArrayList<StackTraceElement> stack = new ArrayList<StackTraceElement>(
						Arrays.asList(ex.getStackTrace()));
				// Launch frames go after the exception's own frames: a 5-frame trace plus 20
				// launch frames becomes 25 frames ending at the launch site.
				stack.addAll(Arrays.asList(launchLocation));
				ex.setStackTrace(stack.toArray(new StackTraceElement[stack.size()]));
			}
			handler.post(new Runnable() {
				public void run() {
					delegate.onException(ex);
				}
			});
		} finally {
			// Posted after onSuccess or onException, so onFinally always runs last on the handler.
			handler.post(new Runnable() {
				public void run() {
					delegate.onFinally();
				}
			});
		}
	}
}
