/*
 * Task contract: doInBackground yields a ResultT or throws; other hooks take that result or
 * Exception.
 */
package com.ku6.client.http;

public interface AndroidCallableI<ResultT> {
	public void onPreCall();

	public ResultT doInBackground() throws Exception;

	public void onSuccess(ResultT result);

	public void onException(Exception e);

	public void onFinally();

}
