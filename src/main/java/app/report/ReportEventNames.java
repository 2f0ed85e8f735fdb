/*
 * Shared event-name constants; ReportManager compares event names against TRACK_EVENT to keep
 * track views off the stored post path.
 */
package app.report;

public interface ReportEventNames {
    String DOWNLOAD_FINISH = "downloadfinish";
    String DOWNLOAD_PAUSE = "downloadPause";
    String DOWNLOAD_FAIL = "downloadFail";
    String BEGIN_DOWNLOAD = "begindownload";
    String INSTALL_SUCCESS = "installsuccess";
    String BEGIN_INSTALL = "begininstall";
    String NEW_MESSAGE_COUNT_PREFIX = "op_newmsgcnt_";
    String TRACK_EVENT = "track";
}
