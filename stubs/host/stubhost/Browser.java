// Stands in for the browser engine behind WebView, which under Robolectric only records what it is
// asked to load: each http(s) page a screen's WebView loads is fetched from the replacement server, and
// a redirect is offered to the screen's WebViewClient (shouldOverrideUrlLoading) and, when it does not
// take it, loaded, as a browser does.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

class Browser {
    final Map<WebView, String> loaded = new WeakHashMap<>();

    void step(View v) {
        if (v instanceof WebView) load((WebView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) step(((ViewGroup) v).getChildAt(i));
        }
    }

    void load(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        if (url == null || !url.startsWith("http") || url.equals(loaded.put(view, url))) return;
        String to;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            to = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
            c.disconnect();
        } catch (IOException e) {
            return; // the page fails to load, as it would on a device
        }
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (to != null && (client == null || !client.shouldOverrideUrlLoading(view, to))) view.loadUrl(to);
    }
}
