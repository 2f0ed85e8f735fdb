package app.report;

/**
 * The listener an app hands to ReportManager.initWithListener.
 */
public interface ReportCallback {
}
