/*
 * Probes a URL with one GET request before a download starts, and tells a listener whether the
 * server accepts byte ranges and how long the content is. run does the request on whatever thread
 * executes it. cancel may be called from another thread and closes the shared connection. An HTTP
 * 200 reply goes to onConnected; any other code, and any IOException, goes to onError. The
 * connection is disconnected in the finally block on every path.
 */
package downloadlibrary.core;

import downloadlibrary.utilities.Constants;
import downloadlibrary.utilities.Trace;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectThread implements Runnable {

    private final String url;
    private final ConnectListener listener;
    /**
     * Set true when run starts. On success it is cleared after onConnected returns; on an
     * IOException it is cleared before onError.
     */
    private boolean isRunning;
    /** The probe's connection, which cancel closes from the caller's thread. */
    private volatile HttpURLConnection connection;

    public ConnectThread(String url, ConnectListener listener) {
        this.url =  url;
        this.listener = listener;
    }

    @Override
    public void run() {
        isRunning = true;
        try {
            Trace.e("ConnectThread responsecode111 = " + url);
            URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            Trace.e("ConnectThread responsecode2222 = ");
            connection.setRequestMethod("GET");
            Trace.e("ConnectThread responsecode3333 = ");
            connection.setConnectTimeout(Constants.CONNECT_TIME);
            Trace.e("ConnectThread responsecode444 = ");
            connection.setReadTimeout(Constants.READ_TIME);
            Trace.e("ConnectThread responsecode555 = ");
            // getResponseCode is where the request is actually sent. The thread blocks here until
            // headers arrive or a timeout elapses, and a timeout surfaces as an IOException.
            int responseCode = connection.getResponseCode();
            Trace.e("ConnectThread responsecode666 = ");
            // Yields -1 when the server sends no usable Content-Length, and that -1 is passed to
            // onConnected unchanged.
            int contentLength = connection.getContentLength();
            Trace.e("ConnectThread responsecode777 = ");

            Trace.e("ConnectThread responsecode1111 = " + responseCode);
            // Only 200 counts as success; any other code, including 206, is reported as an error
            // with the code in the message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Trace.e("ConnectThread responsecode = " + responseCode);
                String ranges = connection.getHeaderField("Accept-Ranges");
                boolean isSupportRange = false;
                // The header must be exactly "bytes". A missing header or "none" leaves range
                // support false, and calling equals on the literal needs no null check.
                if ("bytes".equals(ranges)) {
                    isSupportRange = true;
                }
                listener.onConnected(isSupportRange, contentLength);
            } else {
                // fail
               listener.onError("server error: " + responseCode);
            }
            isRunning = false;
        } catch (IOException e) {
            isRunning = false;
            listener.onError(e.getMessage());
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void cancel() {
        // Closing the connection ends a probe blocked on the server; its run reports the failure.
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Both callbacks run on the thread executing run, not on the thread that created the probe.
     */
    interface ConnectListener {
        void onConnected(boolean isSupportRange, int contentLength);
        void onError(String errorMsg);
    }
}
