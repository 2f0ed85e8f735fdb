/*
 * Drives ReportManager end to end under Robolectric against a local ReportServer, checking what
 * reaches the server by GET or POST and what stays in ReportDatabase. setUp points
 * ReportManager.reportUrl and ReportSendTask.postUrl at a fresh server, clears the static
 * ReportManager and DeviceInfo singletons and test mode, then initialises AppContext and
 * ReportManager. As a result, each test takes a manager built for it. Sends finish off the test
 * thread, so tests poll server lists and stored rows with waitUntil instead of asserting at once.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.xiaomi.gamecenter.reportsdk.ReportType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppContext;
import data.ReportData;
import data.ReportDataWithId;
import database.ReportDatabase;
import database.ReportRecord;
import reportserver.ReportServer;
import stat.event.EventFactory;
import util.ReportEncoder;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {
    private Application app;
    private ReportServer server;
    private ReportManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives the package a known versionName, so the app_version field asserted in the POST
        // body is "2.5".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5";
        // startServer writes the static URLs, so it runs before ReportManager.init and before any
        // send.
        startServer();
        // Static singletons and test mode outlive a test; clearing them keeps the manager taken
        // below from being the one an earlier test left, possibly still in test mode.
        ReportManager.instance = null;
        ReportManager.testMode = false;
        DeviceInfo.instance = null;
        AppContext.init(app);
        ReportManager.init(app);
        manager = ReportManager.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Also called mid-test to bring up a new server on a new free port; it repoints both static
     * URLs so later sends reach that server.
     */
    private void startServer() throws Exception {
        server = new ReportServer();
        ReportManager.reportUrl = server.getUrl();
        ReportSendTask.postUrl = server.postUrl();
    }

    /**
     * Polls every 20 ms for up to 500 tries, about 10 s, then asserts once more, so a condition
     * that never held fails the test instead of passing silently.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads up to 1000 of the oldest stored rows; no test stores more than 25, so this sees every
     * pending row.
     */
    private static List<ReportRecord> rows() {
        return ReportDatabase.getInstance().queryOldest(1000);
    }

    /** Every report the server got in POST bodies, in order, as JSON text. */
    private List<String> posted() {
        List<String> reports = new ArrayList<>();
        for (String body : server.posts) {
            // Each POST body wraps its reports in a content array; parseContentArray gives one
            // string per report, so all bodies flatten into one ordered list.
            reports.addAll(ReportManager.parseContentArray(body));
        }
        return reports;
    }

    @Test
    public void viewEventIsStoredPostedAndRemoved() throws Exception {
        // A VIEW event from reportEvent goes out as one POST whose body carries uid, OS release
        // and app version at the top level and the event inside content.
        manager.reportEvent(EventFactory.newEventWithParam("downloadfinish", "x"));
        waitUntil(() -> server.posts.size() == 1);
        JSONObject body = new JSONObject(server.posts.get(0));
        assertEquals(DeviceInfo.getInstance().uid, body.getString("uid"));
        assertEquals(android.os.Build.VERSION.RELEASE, body.getString("os"));
        assertEquals("2.5", body.getString("app_version"));
        JSONObject event = body.getJSONArray("content").getJSONObject(0);
        assertEquals("downloadfinish", event.getString("event_id"));
        assertEquals(app.getPackageName(), event.getString("package"));
        assertEquals("x", event.getJSONObject("params").getString("_event_default_param_"));
        // The row can still exist when the server records the POST, so its deletion is awaited on
        // its own.
        waitUntil(() -> rows().isEmpty());
    }

    /**
     * A "track" event goes out at once as a GET and is never stored; in test mode it is stored
     * with collector "get" and sent only by uploadLogs.
     */
    @Test
    public void trackEventGoesAsGetOrIsStoredInTestMode() throws Exception {
        manager.reportEvent(EventFactory.newEvent("track"));
        waitUntil(() -> server.gets.size() == 1);
        assertTrue(server.gets.get(0).startsWith("event_id=track&"));
        assertTrue(rows().isEmpty());

        manager.setTestMode(true);
        manager.reportEvent(EventFactory.newEvent("track"));
        // Asserted right after reportEvent, so in test mode the row is written on the calling
        // thread.
        assertEquals("get", rows().get(0).collector);
        manager.uploadLogs(false);
        waitUntil(() -> server.gets.size() == 2 && rows().isEmpty());
        // Stored "get" rows are replayed as GETs, never folded into a POST body.
        assertTrue(server.posts.isEmpty());
    }

    @Test
    public void postEventIsStoredEncodedUntilTheNextUpload() throws Exception {
        manager.postEvent(EventFactory.newEvent("begindownload"));
        // Read right after postEvent with no wait, so the row is written on the calling thread and
        // nothing is sent yet.
        ReportRecord row = rows().get(0);
        assertEquals("post", row.collector);
        String plain = EventFactory.newEvent("begindownload").toPostString(app);
        assertNotEquals(plain, row.payload);
        // The stored payload differs from the plain JSON, and ReportEncoder.decode gives the plain
        // JSON back.
        assertEquals(plain, ReportEncoder.decode(row.payload));
        manager.uploadLogs(false);
        waitUntil(() -> server.posts.size() == 1 && rows().isEmpty());
    }

    @Test
    public void reportDataGoesByItsSourceAndType() throws Exception {
        // A VIEW report from the trusted source xmsdk goes as a GET with URL-encoded params: "home
        // page" arrives as page=home%20page.
        manager.sendReport(new ReportData(ReportType.VIEW, "xmsdk").put("page", "home page"));
        waitUntil(() -> server.gets.contains("page=home%20page") && rows().isEmpty());

        ReportDataWithId withId = new ReportDataWithId(ReportType.VIEW, "bid522", "42");
        withId.setParams("from=push");
        manager.sendReport(withId);
        // ReportDataWithId puts code=<id> first, then its raw params string: id 42 and from=push
        // give code=42&from=push.
        waitUntil(() -> server.gets.contains("code=42&from=push") && rows().isEmpty());

        // A report from the untrusted source "other" and a JARCRASH report go as POSTs whose
        // content holds just each report's params JSON.
        manager.sendReport(new ReportData(ReportType.VIEW, "other").put("k", "untrusted"));
        manager.sendReport(new ReportData(ReportType.JARCRASH, "xm_client").put("k", "crash"));
        waitUntil(() -> posted().size() == 2 && rows().isEmpty());
        assertTrue(posted().containsAll(Arrays.asList("{\"k\":\"untrusted\"}", "{\"k\":\"crash\"}")));
        // Still exactly the two GETs above, so neither of the last two reports was sent as a GET.
        assertEquals(2, server.gets.size());
    }

    @Test
    public void dispatchReportSendsTheFactorysDataAsGet() throws Exception {
        // The factory ignores the URL and always returns a VIEW report with id 7.
        ReportRequestFactory factory = url -> new ReportDataWithId(ReportType.VIEW, "xmsdk", "7");
        // Two dispatches differing only in the int argument and the params string; both must
        // arrive as GETs with code=7 first, then the params.
        manager.dispatchReport(ReportType.VIEW, "xmsdk", 1, "via=executor", server.getUrl(), factory);
        manager.dispatchReport(ReportType.VIEW, "xmsdk", 2, "via=scheduler", server.getUrl(), factory);
        waitUntil(() -> server.gets.containsAll(Arrays.asList("code=7&via=executor", "code=7&via=scheduler")));
        waitUntil(() -> rows().isEmpty());
    }

    @Test
    public void enqueuedReportsGoInOnePostBody() throws Exception {
        // All three JSON strings travel in one POST body, in the order given: the third entry
        // parses back to n=3.
        manager.enqueueReports(new ArrayList<>(Arrays.asList("{\"n\":1}", "{\"n\":2}", "{\"n\":3}")));
        waitUntil(() -> server.posts.size() == 1);
        ArrayList<String> reports = ReportManager.parseContentArray(server.posts.get(0));
        assertEquals(3, reports.size());
        assertEquals(3, new JSONObject(reports.get(2)).getInt("n"));
        // A body without content, or text that is not JSON, gives null from parseContentArray, not
        // an empty list or an exception.
        assertNull(ReportManager.parseContentArray("{\"uid\":\"u\"}"));
        assertNull(ReportManager.parseContentArray("not json"));
    }

    @Test
    public void delayedUploadWaitsOneMinuteAndCanBeCancelled() throws Exception {
        // The stored row shows whether the delayed upload ran: a POST appears only if it did.
        manager.postEvent(EventFactory.newEvent("begininstall"));
        manager.scheduleUploadDelayed();
        manager.cancelScheduledUpload();
        // Robolectric's looper runs delayed work only when idleFor moves its clock; after
        // cancelling, even 61 s later nothing is posted.
        shadowOf(manager.workerThread.getLooper()).idleFor(Duration.ofSeconds(61));
        // Lets any upload that was wrongly started finish on its own thread before the assertion.
        Thread.sleep(200);
        assertTrue(server.posts.isEmpty());

        manager.scheduleUploadDelayed();
        // 30 s is not enough; the further 31 s, 61 s in all, lets the upload run and post the
        // stored row.
        shadowOf(manager.workerThread.getLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(200);
        assertTrue(server.posts.isEmpty());
        shadowOf(manager.workerThread.getLooper()).idleFor(Duration.ofSeconds(31));
        waitUntil(() -> server.posts.size() == 1 && rows().isEmpty());

        manager.postEvent(EventFactory.newEvent("installsuccess"));
        // scheduleUpload sends without the clock being moved, so it has no such delay.
        manager.scheduleUpload();
        waitUntil(() -> server.posts.size() == 2 && rows().isEmpty());
    }

    @Test
    public void flushSendsEveryRowPastTheBatchSize() throws Exception {
        for (int i = 0; i < 25; i++) {
            manager.postEvent(EventFactory.newEvent("e" + i));
        }
        // flush keeps uploading batches until the table is empty; 25 rows took three POST bodies,
        // so one batch holds from 9 to 12 rows, since ceil(25 / size) must be 3.
        manager.flush();
        waitUntil(() -> rows().isEmpty());
        assertEquals(3, server.posts.size());
        // Order holds across batches: the oldest row goes first and the 25th report is e24.
        assertEquals("e24", new JSONObject(posted().get(24)).getString("event_id"));
    }

    @Test
    public void initWithListenerUploadsWhatWasStoredBefore() throws Exception {
        // The row outlives the manager in the database, so a new manager can find it.
        manager.postEvent(EventFactory.newEvent("op_newmsgcnt_1"));
        // Clearing the singleton makes initWithListener build a new manager, which must upload the
        // row stored before and keep the listener given.
        ReportManager.instance = null;
        ReportCallback listener = new ReportCallback() { };
        ReportManager.initWithListener(app, true, listener);
        assertSame(listener, ReportManager.getInstance().getListener());
        waitUntil(() -> server.posts.size() == 1 && rows().isEmpty());
    }

    @Test
    public void failedSendKeepsTheRowForTheNextUpload() throws Exception {
        manager.postEvent(EventFactory.newEvent("downloadFail"));
        server.stop();
        // uploadBatch runs on the test thread; with the server stopped it returns false and leaves
        // the row in place.
        assertFalse(manager.uploader.uploadBatch());
        assertEquals(1, rows().size());

        startServer();
        // After startServer points the URLs at a new server, flush sends the kept row and deletes
        // it.
        manager.flush();
        waitUntil(() -> server.posts.size() == 1 && rows().isEmpty());
    }

    @Test
    public void settingsChangeUrlsSourcesAndUploader() {
        // Only bid522, xmsdk and xm_client are trusted; any other source, such as "other", is not.
        assertTrue(manager.isTrustedSource("bid522") && manager.isTrustedSource("xmsdk")
                && manager.isTrustedSource("xm_client"));
        assertFalse(manager.isTrustedSource("other"));
        manager.setLogEnabled(true);
        // Enabling logs switches reportUrl to STAGING_URL, replacing the local server URL; nothing
        // is sent afterwards in this test.
        assertEquals(ReportManager.STAGING_URL, ReportManager.reportUrl);
        assertTrue(manager.isLogEnabled());
        manager.releaseUploader();
        assertNull(manager.uploader);
        // flush after releaseUploader has left uploader null must return without throwing.
        manager.flush();
    }
}
