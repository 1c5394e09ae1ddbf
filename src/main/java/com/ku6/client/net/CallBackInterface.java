package com.ku6.client.net;

public interface CallBackInterface {
	public void callBack(int type, int code, Object object);
}
