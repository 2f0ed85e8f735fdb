/*
 * Builds a stat event from an id and three ordered maps. Both renderings carry the same five keys:
 * event_id, package, and the three maps as nested JSON. The type is always VIEW and the name is
 * the event id.
 */
package stat.event;

import android.content.Context;
import android.net.Uri;

import com.xiaomi.gamecenter.reportsdk.ReportType;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import app.report.ReportEvent;

/**
 * A stat event: its id and three groups of fields (content, params and extras), sent with the
 * app's package name.
 */
public class StatEvent implements ReportEvent {
    public String eventId;
    /**
     * Each map keeps insertion order, and both renderings follow that order.
     */
    public final Map<String, String> content = new LinkedHashMap<>();
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> extras = new LinkedHashMap<>();

    public void addEventId(String eventId) {
        this.eventId = eventId;
    }

    public void addContent(String key, String value) {
        content.put(key, value);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addExtra(String key, String value) {
        extras.put(key, value);
    }

    @Override
    public ReportType getType() {
        return ReportType.VIEW;
    }

    @Override
    public String getName() {
        return eventId;
    }

    @Override
    public String toPostString(Context context) {
        // A failure while filling the JSON is printed, and whatever keys were already added are
        // still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("event_id", eventId);
            json.put("package", context.getPackageName());
            json.put("content", new JSONObject(content));
            json.put("params", new JSONObject(params));
            json.put("extras", new JSONObject(extras));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toGetString(Context context) {
        // Each map is first turned into JSON text and then URL-encoded as one value. Example:
        // content holding k=v becomes content=%7B%22k%22%3A%22v%22%7D.
        return "event_id=" + Uri.encode(eventId)
                + "&package=" + Uri.encode(context.getPackageName())
                + "&content=" + Uri.encode(new JSONObject(content).toString())
                + "&params=" + Uri.encode(new JSONObject(params).toString())
                + "&extras=" + Uri.encode(new JSONObject(extras).toString());
    }
}
