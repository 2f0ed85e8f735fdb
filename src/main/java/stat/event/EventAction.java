/*
 * An event identified by eventName through addEventId, with one optional parameter stored under
 * _event_default_param_.
 */
package stat.event;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ad.mediation.sdk.ck;

public class EventAction extends  StatEvent {

    public static final String DEFAULT_PARAM_KEY = "_event_default_param_";
    public String eventName;


    public EventAction(String eventName) {
        this(eventName, null);
    }

    public EventAction(String eventName, String param) {
        // An empty name only logs a warning; construction continues and the name is still added as
        // given.
        if(TextUtils.isEmpty(eventName)){
            Log.w(ck.a("EventAction"), "eventName is null when constructing EventAction!");
        }
        this.eventName = eventName;
        addEventId(this.eventName);
        // A null or empty param adds no parameter.
        if (param != null && !TextUtils.isEmpty(param)) {
            addParam(DEFAULT_PARAM_KEY, param);
        }
    }

}
