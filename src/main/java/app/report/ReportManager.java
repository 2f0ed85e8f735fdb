/*
 * Collects analytics events, stores each one as an encoded database record, and drives uploads
 * through a background HandlerThread, a task scheduler and an uploader. One shared instance is
 * created by init or initWithListener, and the worker's handler reaches it through getInstance.
 * The entry points reportEvent, sendReport and dispatchReport choose between storing a post
 * record, storing a get record, sending at once, or both. The choice depends on the event type,
 * the test mode and whether the source is trusted. The scheduling methods remove any pending
 * upload message before queuing a new one.
 */
package app.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.reportsdk.ReportType;
import com.xiaomi.gamecenter.reportsdk.log.ReportLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import data.ReportData;
import data.ReportDataWithId;
import database.ReportDatabase;
import database.ReportRecord;
import util.ExecutorHolder;
import util.ReportEncoder;
import util.TaskScheduler;

/**
 * Stores report events and schedules their upload.
 */
public class ReportManager {
    public static final String STAGING_URL = "http://staging.report.example:8101/1px.gif?";
    public static final String SDK_VERSION = "report_sdk_1.0.1";
    public static final String logTag = "ReportManager";
    public static ReportManager instance = null;
    public static final int MODE_GET = 0;
    public static final int MODE_POST = 1;
    /**
     * Message code that the worker handler treats as an upload request; scheduling and cancelling
     * all use this value.
     */
    public static int sendMessageWhat = 0x30;
    /**
     * Delay used by scheduleUploadDelayed: 60000 ms, so a delayed upload fires one minute after
     * the last reschedule.
     */
    public static long sendDelayMillis = 60000L;
    public static String reportUrl = "https://data.game.example/1px.gif?";
    /**
     * Static, so setTestMode on any instance changes routing for every caller. In test mode,
     * events are only stored as get records and are never sent directly.
     */
    public static boolean testMode = false;
    public static final String REPORT_POST_URL = "https://data.game.example/p.do";
    /**
     * Serializes the database inserts in saveData, which is reached from caller threads, executor
     * threads and scheduler tasks.
     */
    public static final Object saveLock = new Object();
    public static final int maxBatchSize = 10;
    /**
     * Source names accepted by isTrustedSource; matching is exact and case-sensitive.
     */
    public static String[] trustedSources = {"bid522", "xmsdk", "xm_client"};
    public Context appContext;
    public ReportUploader uploader;
    public ReportLog reportLog;
    public HandlerThread workerThread;
    public Handler handler;
    public ReportCallback listener;
    public boolean logEnabled = false;

    public ReportManager(Context context) {
        this.appContext = context;
        // If creating the thread or the handler throws, the error is only printed. The handler
        // then stays null and every scheduling method does nothing.
        try {
            workerThread = new HandlerThread("gamecenter_report");
            workerThread.start();
            handler = new Handler(workerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only upload-request messages trigger work, and the upload goes through the
                    // static instance with force false.
                    if (getSendWhat() == msg.what) {
                        uploadInstance(ReportManager.getInstance(), false);
                    }
                }
            };
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The database must be initialised before saveData can insert through
        // ReportDatabase.getInstance.
        ReportDatabase.init(context);
        uploader = new ReportUploader(context);
        reportLog = new ReportLog(context, "report.log");
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls with another context are ignored.
        if (instance == null) {
            instance = new ReportManager(context);
        }
    }

    public static void initWithListener(Context context, boolean uploadOnStart, ReportCallback listener) {
        // The listener and uploadOnStart apply only when this call creates the instance; if init
        // ran first, both are ignored.
        if (instance == null) {
            instance = new ReportManager(context);
            instance.listener = listener;
            if (uploadOnStart) {
                instance.uploadLogs(false);
            }
        }
    }

    public static int getSendWhat() {
        return sendMessageWhat;
    }


    public static void uploadInstance(ReportManager manager, boolean force) {
        manager.uploadLogs(force);
    }

    public static ReportManager getInstance() {
        return instance;
    }

    /**
     * Reverses buildPayload by returning each element of the content array as a JSON string.
     * Returns null when the content key is missing or any parse fails, and an empty list for an
     * empty array.
     */
    public static ArrayList<String> parseContentArray(String content) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            JSONObject contentJson = new JSONObject(content);
            if (contentJson.has("content")) {
                JSONArray array = contentJson.optJSONArray("content");
                for (int index = 0; index < array.length(); index++) {
                    result.add(array.getJSONObject(index).toString());
                }
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void scheduleUpload() {
        if (handler != null) {
            // Removing any pending message first makes repeated calls collapse into a single
            // queued upload request.
            if (handler.hasMessages(sendMessageWhat)) {
                handler.removeMessages(sendMessageWhat);
            }
            handler.sendEmptyMessage(sendMessageWhat);
        }
    }

    public void scheduleUploadDelayed() {
        if (handler != null) {
            if (handler.hasMessages(sendMessageWhat)) {
                handler.removeMessages(sendMessageWhat);
            }
            // Each call restarts the one-minute wait, so the upload runs only after calls stop
            // arriving for sendDelayMillis.
            handler.sendEmptyMessageDelayed(sendMessageWhat, sendDelayMillis);
        }
    }

    public ReportCallback getListener() {
        return this.listener;
    }

    public boolean isTrustedSource(String source) {
        for (String s : trustedSources) {
            // source must be non-null, because equals is called on it.
            if (source.equals(s))
                return true;
        }
        return false;
    }

    public void enqueueReports(ArrayList<String> reports) {
        // The whole batch becomes one JSON post body, sent as a single task with record id -1L,
        // the same value saveData returns when nothing was stored.
        String data = buildPayload(reports);
        TaskScheduler.schedule("_rr_", new ReportSendTask(data, MODE_POST, -1L), 1);
    }

    public void releaseUploader() {
        if (uploader != null) {
            uploader = null;
        }
    }

    /**
     * Builds {uid, os, app_version, content:[...]} from device info and parses each non-empty
     * report string as a JSON object at its list index. Any exception, such as a report that is
     * not valid JSON, is printed, and the partly filled object is still returned.
     */
    public final String buildPayload(ArrayList<String> reports) {
        JSONObject json = new JSONObject();

        try {
            json.put("uid", DeviceInfo.getInstance().uid);
            json.put("os", DeviceInfo.getInstance().os);
            json.put("app_version", DeviceInfo.getInstance().appVersion);

            JSONArray contentArray = new JSONArray();
            json.put("content", contentArray);

            for (int i = 0; i < reports.size(); i++) {
                if (!TextUtils.isEmpty(reports.get(i))) {
                    contentArray.put(i, new JSONObject(reports.get(i)));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (logEnabled) {
            Log.e("report_string_post", json.toString());
        }
        return json.toString();
    }

    public ReportLog getReportLog() {
        return this.reportLog;
    }

    public void postEvent(ReportEvent event) {
        if (event == null) {
            return;
        }
        // Stored as a post record without an immediate upload, so it goes out with the next
        // scheduled or forced upload.
        saveData("post", event.toPostString(appContext), false);
    }

    /**
     * Returns the new row id, or -1 if encoding or the insert throws; callers treat a negative id
     * as not stored. With sync true, the uploader runs a forced upload right after the insert,
     * outside saveLock.
     */
    public long saveData(String collector, String payload, boolean sync) {
        long recordId = -1;
        try {
            // The record id is null so the database assigns it, and the payload is encoded before
            // storage.
            ReportRecord record = new ReportRecord(null, collector, ReportEncoder.encode(payload));
            synchronized (saveLock) {
                recordId = ReportDatabase.getInstance().insert(record);
            }
            if (logEnabled) {
                Log.e(logTag, "save data:" + collector + "<<>>" + payload);
            }
            if (uploader != null && sync)
                uploader.upload(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return recordId;
    }

    public void reportEvent(ReportEvent event) {
        if (event == null) {
            return;
        }
        ReportType type = event.getType();
        if (logEnabled) {
            Log.e(logTag, "type=" + type);
        }
        String name = event.getName();
        // For example, a VIEW event named "track" skips this branch and goes the get way, while
        // any other VIEW event is stored as post and uploaded at once.
        if (type == ReportType.VIEW && !TextUtils.equals(name, ReportEventNames.TRACK_EVENT)) {
            saveData("post", event.toPostString(appContext), true);
        } else {
            if (testMode) {
                saveData("get", event.toGetString(appContext), false);
            } else {
                // Outside test mode, non-view events are not stored; a get task is queued directly
                // on the scheduler.
                ReportSendTask task = new ReportSendTask(event.toGetString(appContext), MODE_GET, -1L);
                TaskScheduler.schedule("_rr_", task, 1);
            }
        }
    }

    /**
     * Synchronized on the instance, but the runnable branch saves and sends later on another
     * thread, so only the choice of branch is serialized.
     */
    public synchronized void dispatchReport(final ReportType type, String source, final int what, final String params, final String url, final ReportRequestFactory factory) {
        if (isTrustedSource(source)) {
            if (testMode) {
                // In test mode the request built from url is stored as a get record, with no
                // params set and nothing sent.
                saveData("get", factory.create(url).toString(), false);
            } else if (type == ReportType.JARCRASH) {
                // Crash reports are stored as post records with an immediate forced upload, and an
                // upload message is then also queued on the worker.
                saveData("post", factory.create(url).toPostString(), true);
                scheduleUpload();
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        ReportData data = factory.create(url);
                        if (data instanceof ReportDataWithId) {
                            ((ReportDataWithId) data).setParams(params);
                        }
                        String dataJson = data.toString();
                        // Saving before sending gives the task the stored record id; if the insert
                        // failed (id -1), nothing is sent.
                        long recordId = saveData("get", dataJson, false);
                        if (recordId < 0)
                            return;
                        ReportSendTask task = new ReportSendTask(dataJson, MODE_GET, what, recordId);
                        task.setParams(params);
                        task.setUrl(url);
                        // run is called directly, so sending happens on whichever thread runs this
                        // runnable.
                        task.run();
                    }
                };
                // Three specific what codes run on the shared executor; every other code is posted
                // to TaskScheduler.
                if (what == 1 || what == 4142 || what == 20) {
                    ExecutorHolder.getInstance().execute(r);
                } else {
                    TaskScheduler.post(r);
                }
            }
        } else {
            // Untrusted sources skip the get path: the report is stored as post and uploaded
            // immediately.
            saveData("post", factory.create(url).toPostString(), true);
        }
    }

    public void sendReport(ReportData data) {
        if (data == null) {
            return;
        }
        ReportType type = data.getType();
        if (logEnabled) {
            Log.e(logTag, "type=" + type);
        }
        if (isTrustedSource(data.getSource())) {
            if (testMode) {
                saveData("get", data.toString(), false);
            } else {
                if (type == ReportType.JARCRASH) {
                    saveData("post", data.toPostString(), true);
                    scheduleUpload();
                } else {
                    // Only ReportDataWithId carries a code. A missing or non-numeric code leaves
                    // -1, e.g. "12a" gives -1 while "42" gives 42.
                    int code = -1;
                    if (data instanceof ReportDataWithId) {
                        try {
                            code = Integer.parseInt(((ReportDataWithId) data).getCode());
                        } catch (NumberFormatException e) {
                        }
                    }
                    if (ReportManager.getInstance().isLogEnabled()) {
                        Log.e(logTag, "sendReport: " + code);
                    }
                    long recordId = saveData("get", data.toString(), false);
                    if (recordId < 0)
                        return;
                    // Unlike dispatchReport, the task is queued on the scheduler instead of run
                    // inline, and no params or url are set on it.
                    ReportSendTask task = new ReportSendTask(data.toString(), MODE_GET, code, recordId);
                    TaskScheduler.schedule("_rr_", task, 1);
                }
            }
        } else {
            saveData("post", data.toPostString(), true);
        }
    }

    public void flush() {
        uploadLogs(true);
    }

    /**
     * Enabling logging also switches the static reportUrl to STAGING_URL for every instance.
     */
    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        if (logEnabled) {
            reportUrl = STAGING_URL;
        }
    }

    public void setTestMode(boolean testMode) {
        ReportManager.testMode = testMode;
    }

    public void cancelScheduledUpload() {
        if (handler != null) {
            if (handler.hasMessages(sendMessageWhat)) {
                handler.removeMessages(sendMessageWhat);
            }
        }
    }

    /**
     * force true comes from flush and from saveData's sync path, while the worker handler and
     * initWithListener pass false. Does nothing once releaseUploader has cleared the uploader.
     */
    public final void uploadLogs(boolean force) {
        if (uploader != null) {
            uploader.upload(force);
        }
    }
}
