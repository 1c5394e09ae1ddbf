/*
 * Base for AndroidCallableI tasks whose pre-call and finally hooks default to doing nothing.
 */
package com.ku6.client.http;

/**
 * Android Callable, implements AndroidCallableI and Runnable
 * 
 */
@SuppressWarnings("unchecked")
abstract public class AndroidCallable<ResultT> implements
		AndroidCallableI<ResultT>, Runnable {

	public void run() {
		// Each run builds a fresh wrapper around this, with both other arguments null.
		new AndroidCallableWrapper(null, this, null).run();

	}

	@Override
	public void onPreCall() {

	}

	@Override
	public void onFinally() {

	}

}
