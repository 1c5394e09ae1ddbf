// Stands in for the Tencent QQ open SDK's IUiListener (com.tencent.tauth, old form with onComplete(JSONObject); not served).
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError e);

    void onCancel();
}
