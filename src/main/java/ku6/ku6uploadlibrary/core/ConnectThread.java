/*
 * Probes an upload URL with one GET request on whatever thread runs it, and reports the result
 * through ConnectListener. On HTTP 200 it passes whether the Accept-Ranges header equals "bytes",
 * together with the reported content length. On any other status, or on an I/O failure, it passes
 * an error message instead. The connection is kept in a field so cancel can close it from another
 * thread, and run disconnects it in its finally block.
 */
package ku6.ku6uploadlibrary.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import ku6.ku6uploadlibrary.utilities.Constants;
import ku6.ku6uploadlibrary.utilities.Trace;

public class ConnectThread implements Runnable {

    private final String url;
    private final ConnectListener listener;

    /**
     * Set at the start of run and cleared once a result or an error has been reported.
     */
    private boolean isRunning;

    /** The probe's connection, which cancel closes from the caller's thread. */
    private volatile HttpURLConnection conn;

    /**
     * Both callbacks are invoked on the probing thread, not on the thread that created the probe.
     */
    interface ConnectListener {
        void onConnected(boolean isSupportRange, int size);

        void onError(String msg);
    }

    public ConnectThread(String url, ConnectListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {

        isRunning = true;

        try {
            Trace.e("ConnectThread responsecode111 = " + url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            Trace.e("ConnectThread responsecode2222 = ");
            conn.setRequestMethod("GET");
            Trace.e("ConnectThread responsecode3333 = ");
            conn.setConnectTimeout(Constants.CONNECT_TIME);
            Trace.e("ConnectThread responsecode444 = ");
            conn.setReadTimeout(Constants.READ_TIME);
            Trace.e("ConnectThread responsecode555 = ");
            int responseCode = conn.getResponseCode();
            Trace.e("ConnectThread responsecode666 = ");
            // Read before the status check; HttpURLConnection gives -1 when the server sends no
            // length, and that value is passed on unchanged.
            int contentLength = conn.getContentLength();
            Trace.e("ConnectThread responsecode777 = ");
            Trace.e("ConnectThread responsecode1111 = " + responseCode);
            /**拥有Range功能的代码片段*/

            if (responseCode == HttpURLConnection.HTTP_OK) {
                Trace.e("ConnectThread responsecode = " + responseCode);
                String value = conn.getHeaderField("Accept-Ranges");
                // Comparing against the literal keeps a missing header, which yields null, as
                // false.
                boolean isRange = "bytes".equals(value);
                listener.onConnected(isRange, contentLength);
            } else {
                listener.onError("server error: " + responseCode);
            }
            isRunning = false;

        } catch (IOException e) {
            isRunning = false;
            listener.onError(e.getMessage());
            e.printStackTrace();

        } finally {
            if (conn != null)
                conn.disconnect();
        }

    }

    public boolean isRunning() {
        return isRunning;
    }

    public void cancel() {
        // Closing the connection ends a probe blocked on the server; its run reports the failure.
        if (conn != null)
            conn.disconnect();
    }
}
