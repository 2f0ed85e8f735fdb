/*
 * Extends ReportData with a code that the constructor puts as the first field, and lets a raw
 * query fragment be appended to the GET string.
 */
package data;

import android.text.TextUtils;

import com.xiaomi.gamecenter.reportsdk.ReportType;

/**
 * A report with a numeric code, sent as its "code" field, and an optional query fragment that
 * the GET string carries after the fields.
 */
public class ReportDataWithId extends ReportData {
    public final String code;
    public String params;

    public ReportDataWithId(ReportType type, String source, String code) {
        super(type, source);
        this.code = code;
        put("code", code);
    }

    public String getCode() {
        return code;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        String query = super.toString();
        if (TextUtils.isEmpty(params)) {
            return query;
        }
        // params is appended without encoding, so it must already be URL-ready. Example: code 5
        // with params x=1 gives code=5&x=1.
        return query.isEmpty() ? params : query + "&" + params;
    }
}
