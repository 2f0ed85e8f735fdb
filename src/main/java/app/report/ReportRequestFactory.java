/*
 * A one-method factory that turns a target URL into the ReportData to send there.
 */
package app.report;

import data.ReportData;

/**
 * Builds the report that ReportManager.dispatchReport sends to the given URL.
 */
public interface ReportRequestFactory {

    ReportData create(String url);
}
