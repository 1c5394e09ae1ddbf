// Stands in for the Tencent QQ open SDK's UiError (com.tencent.tauth, not served).
package com.tencent.tauth;

public class UiError {
    public String errorDetail;
}
