/*
 * Builds ad statistics events, with "ad" as the default category, and can attach a list of monitor
 * strings joined with "|" as one extra under _ad_monitor_.
 */
package stat.event;

import android.text.TextUtils;

import java.util.List;

public class AdMonitorEvent extends EventBase {

    public static final String AD_MONITOR_KEY = "_ad_monitor_";

    public AdMonitorEvent(String action) {
        setCategory("ad");
        setAction(action);
    }

    public AdMonitorEvent(String category, String action) {
        setCategory(category);
        setAction(action);
    }

    /**
     * add ad monitor params
     * @param monitorParams monitor params, joined with "|"; empty ones are skipped
     */
    public AdMonitorEvent addMonitorParams(List<String> monitorParams) {
        // A null list, or one whose entries are all null or empty, adds no extra; for example,
        // ["a", "", "b"] stores "a|b".
        if (monitorParams != null) {
            StringBuilder urlSb = new StringBuilder();
            for (String url : monitorParams) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                if (urlSb.length() > 0) {
                    urlSb.append("|");
                }
                urlSb.append(url);
            }

            if (urlSb.length() > 0) {
                addExtra(AD_MONITOR_KEY, urlSb.toString());
            }
        }

        return this;
    }

}
