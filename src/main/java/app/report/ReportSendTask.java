/*
 * Performs one blocking HTTP request each time send is called. run lets the task be handed to an
 * executor, while callers that need the result call send directly. The target depends on mode: GET
 * appends data to the task's own url, or to ReportManager.reportUrl when no url was set, and every
 * other mode posts data to the shared postUrl. Only an HTTP 200 counts as success, and only then
 * is the stored row removed.
 */
package app.report;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import database.ReportDatabase;

/**
 * Sends one report: MODE_GET as a GET of the URL followed by the data, MODE_POST as a JSON body.
 * On HTTP 200 the stored row recordId (when >= 0) is deleted; on failure it stays for the uploader.
 */
public class ReportSendTask implements Runnable {
    /**
     * Static, so changing it redirects the POSTs of every task, current and later.
     */
    public static String postUrl = ReportManager.REPORT_POST_URL;
    public final String data;
    public final int mode;
    public final int what;
    /**
     * A negative id, such as the -1 the uploader passes for its batched POST, means no row is
     * deleted after success.
     */
    public final long recordId;
    public String params;
    public String url;

    public ReportSendTask(String data, int mode, long recordId) {
        this(data, mode, -1, recordId);
    }

    public ReportSendTask(String data, int mode, int what, long recordId) {
        this.data = data;
        this.mode = mode;
        this.what = what;
        this.recordId = recordId;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        send();
    }

    /** Returns true when the server answered 200. */
    public boolean send() {
        HttpURLConnection conn = null;
        try {
            // Example: with url null, reportUrl U and data a=1, the GET goes to U followed
            // directly by a=1; no separator is added, so data or the URL must supply one.
            String target = mode == ReportManager.MODE_GET
                    ? (url != null ? url : ReportManager.reportUrl) + data : postUrl;
            conn = (HttpURLConnection) new URL(target).openConnection();
            // Set before connecting: getOutputStream below connects for a POST.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (mode != ReportManager.MODE_GET) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For a GET, reading the status is what connects and sends the request, since no
            // output stream was opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (recordId >= 0) {
                ReportDatabase.getInstance().delete(recordId);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Disconnect runs on every path, the successful one included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
