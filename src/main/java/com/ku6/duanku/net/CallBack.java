/*
 * Abstract callback that receives a request's result as a key-value map.
 */
package com.ku6.duanku.net;

import java.util.Map;

public abstract class CallBack {
	public abstract void doCallBack(Map<String, Object> map);
}
