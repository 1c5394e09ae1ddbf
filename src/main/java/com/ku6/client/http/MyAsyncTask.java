/*
 * Base class for one background job. execute wraps the subclass hooks in an AndroidCallableI and
 * hands it, with the caller's stack trace, to an AndroidCallableWrapper on a shared thread pool.
 */
package com.ku6.client.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * run() works on a pool thread; onPreExecute, onSuccess and onException run on the context's main
 * thread, and an exception thrown by any of them reaches onException. Every execute() is a new
 * run, so one instance can be executed again.
 */
public abstract class MyAsyncTask<ResultT> {
	/**
	 * A cached pool starts a thread whenever none is idle, so tasks never wait in a queue behind
	 * one another.
	 */
	private static final Executor EXECUTOR = Executors.newCachedThreadPool();
	private final Context context;

	protected MyAsyncTask(Context context) {
		this.context = context;
	}

	public void execute() {
		EXECUTOR.execute(new AndroidCallableWrapper<ResultT>(new Handler(context.getMainLooper()),
				new AndroidCallableI<ResultT>() {
					// Lives in the anonymous object created for each execute, so a failure in one
					// run does not carry over to the next.
					private Exception preException;

					public void onPreCall() {
						try {
							onPreExecute();
						} catch (Exception e) {
							preException = e;
						}
					}

					public ResultT doInBackground() throws Exception {
						// Rethrowing here skips run() and sends the onPreExecute failure through
						// the normal onException path on the main thread.
						if (preException != null)
							throw preException;
						return run();
					}

					public void onSuccess(ResultT result) {
						try {
							MyAsyncTask.this.onSuccess(result);
						} catch (Exception e) {
							MyAsyncTask.this.onException(e);
						}
					}

					public void onException(Exception e) {
						MyAsyncTask.this.onException(e);
					}

					public void onFinally() {
					}
				}, Thread.currentThread().getStackTrace()));
	}

	protected void onPreExecute() throws Exception {
	}

	protected abstract ResultT run() throws Exception;

	protected void onSuccess(ResultT t) throws Exception {
	}

	protected void onException(Exception e) throws RuntimeException {
		Log.e("MyAsyncTask", "task failed", e);
	}
}
