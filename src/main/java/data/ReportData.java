/*
 * Keeps a report's fields in a LinkedHashMap, so both renderings list them in put order. Putting
 * an existing key again replaces its value but keeps its first position. put returns this so that
 * calls can be chained.
 */
package data;

import android.net.Uri;

import com.xiaomi.gamecenter.reportsdk.ReportType;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One report: its type, the source that sends it and its fields, in the order they were put.
 */
public class ReportData {
    public final ReportType type;
    public final String source;
    public final Map<String, String> fields = new LinkedHashMap<>();

    public ReportData(ReportType type, String source) {
        this.type = type;
        this.source = source;
    }

    public ReportData put(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public ReportType getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    /**
     * The fields as a GET query string: URL-encoded k=v pairs joined with "&".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Example: fields a = "x y" and then b = "1" give a=x%20y&b=1.
            sb.append(Uri.encode(field.getKey())).append('=').append(Uri.encode(field.getValue()));
        }
        return sb.toString();
    }

    /**
     * The fields as a JSON object.
     */
    public String toPostString() {
        // The same fields become one flat JSON object in which every value is a string.
        return new JSONObject(fields).toString();
    }
}
