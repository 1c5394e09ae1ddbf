/*
 * Callback receiving a result code, an action id and network data.
 */
package com.ku6.client.net;

public interface CallBackInterface {
	public void callBack(int resultCode, int actionId, Object netData);
}
