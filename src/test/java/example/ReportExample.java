/*
 * Runs one report flow and prints what a local ReportServer received. It sends a download-finished
 * stat event through reportEvent and a VIEW report from xmsdk through sendReport, then calls
 * flush. Both static URLs are pointed at the server before AppContext and ReportManager are
 * initialised, as ReportManagerTest.setUp does.
 */
package example;

import android.app.Application;

import com.xiaomi.gamecenter.reportsdk.ReportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apk.signature.ApkSignatureDigester;
import app.report.ReportEventNames;
import app.report.ReportManager;
import app.report.ReportSendTask;
import app.util.AppContext;
import app.util.ChannelUtils;
import data.ReportData;
import reportserver.ReportServer;
import stat.event.EventFactory;

/**
 * The app's part, under Robolectric: reports a stat event and a report from a trusted source to the
 * stand-in report server and prints what it received. With -Dapk=FILE it also prints that APK's
 * digest and channel. Run: mvn -B -q test -Dtest=ReportExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ReportExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportServer server = new ReportServer();
        // Set before init and before any send, so nothing goes to the configured report URLs.
        ReportManager.reportUrl = server.getUrl();
        ReportSendTask.postUrl = server.postUrl();
        AppContext.init(app);
        ReportManager.init(app);

        ReportManager manager = ReportManager.getInstance();
        manager.reportEvent(EventFactory.newEventWithParam(ReportEventNames.DOWNLOAD_FINISH, "game-1"));
        manager.sendReport(new ReportData(ReportType.VIEW, "xmsdk").put("page", "home"));
        // Pushes out any stored rows now instead of waiting for a scheduled upload.
        manager.flush();
        // Polls up to 500 times at 20 ms, about 10 s, until at least one POST and one GET have
        // arrived; unlike waitUntil it never fails on timeout and prints whatever came.
        for (int i = 0; i < 500 && (server.posts.isEmpty() || server.gets.isEmpty()); i++) {
            Thread.sleep(20);
        }
        for (String query : server.gets) {
            System.out.println("GET  " + query);
        }
        for (String body : server.posts) {
            System.out.println("POST " + body);
        }
        // Stopped before the APK part, which needs no server.
        server.stop();

        String apk = System.getProperty("apk");
        if (apk != null) {
            // The algorithm name passes straight to getApkDigest.
            System.out.println("SHA-256 digest: " + ApkSignatureDigester.getApkDigest(apk, "SHA-256"));
            // getChannel reads the file named by sourceDir, so the property's path is put there
            // first.
            app.getApplicationInfo().sourceDir = apk;
            System.out.println("channel: " + ChannelUtils.getChannel(app));
        }
    }
}
