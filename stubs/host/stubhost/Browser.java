// Stands in for the browser engine behind WebView, which under Robolectric only records what it is
// asked to load: each http(s) page a screen's WebView loads is fetched from the replacement server and
// kept as the page it shows; a redirect, or a link of the page the user taps (by its text), is offered
// to the screen's WebViewClient (shouldOverrideUrlLoading) and, when it does not take it, loaded, as a
// browser does.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Browser {
    final Map<WebView, String> loaded = new WeakHashMap<>(), pages = new WeakHashMap<>();

    /** Loads what the screen's WebView (a screen has at most one) was last asked to load; returns that WebView. */
    WebView step(View v) {
        WebView w = find(v);
        if (w != null) load(w);
        return w;
    }

    static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    void load(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        // Asking again for the URL already loaded does not fetch it again, unlike a WebView, which
        // loads the page anew.
        if (url == null || !url.startsWith("http") || url.equals(loaded.put(view, url))) return;
        String to;
        pages.remove(view);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            to = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                if (to == null) pages.put(view, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            c.disconnect();
        } catch (IOException e) {
            return; // the page fails to load, as it would on a device
        }
        if (to != null) open(view, to);
    }

    /** The user taps the link of the shown page whose text this is. */
    void tap(WebView view, String text) throws IOException {
        // A link can be tapped only if it is an anchor tag whose first attribute is a
        // double-quoted href and whose text matches exactly, with no markup inside.
        Matcher a = Pattern.compile("<a href=\"([^\"]*)\"[^>]*>" + Pattern.quote(text) + "</a>").matcher(String.valueOf(pages.get(view)));
        if (!a.find()) throw new AssertionError("no link " + text + " on " + loaded.get(view));
        open(view, new URL(new URL(loaded.get(view)), a.group(1).replace("&amp;", "&")).toString());
    }

    static void open(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(view, url)) view.loadUrl(url);
    }
}
