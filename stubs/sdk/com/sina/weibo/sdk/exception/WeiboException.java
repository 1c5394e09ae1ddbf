// Stands in for the Weibo SDK's WeiboException (com.sina.weibo.sdk 2.x, not served).
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
}
