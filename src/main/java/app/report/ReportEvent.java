/*
 * The contract for an event that ReportManager handles: a type, a name and two renderings of the
 * same event, one for each transport, each given a Context.
 */
package app.report;

import android.content.Context;

import com.xiaomi.gamecenter.reportsdk.ReportType;

/**
 * An event that ReportManager stores and sends.
 */
public interface ReportEvent {

    ReportType getType();

    String getName();

    /** The event as a JSON object, for a POST body. */
    String toPostString(Context context);

    /** The event as a URL query string, for a GET. */
    String toGetString(Context context);
}
