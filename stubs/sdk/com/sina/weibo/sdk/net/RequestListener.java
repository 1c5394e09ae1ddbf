// Stands in for the Weibo SDK's RequestListener (com.sina.weibo.sdk 2.x, not served).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface RequestListener {
    void onComplete(String response);

    void onComplete4binary(ByteArrayOutputStream responseOS);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
