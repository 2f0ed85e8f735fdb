/*
 * Checks what EventFactory builds and how events serialise. toPostString gives a JSON object, and
 * toGetString gives a query string whose params and extras values are JSON text. Named events
 * carry event_id, package and a params object. Ad monitor events carry category, action, label and
 * value under content, plus joined monitor URLs under extras.
 */
package stat.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.xiaomi.gamecenter.reportsdk.ReportType;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private JSONObject post(StatEvent event) throws Exception {
        return new JSONObject(event.toPostString(app));
    }

    @Test
    public void namedEventsCarryTheirIdAndParam() throws Exception {
        EventAction event = EventFactory.newEventWithParam("downloadfinish", "game-1");
        assertEquals("downloadfinish", event.getName());
        // A downloadfinish event reports as VIEW.
        assertEquals(ReportType.VIEW, event.getType());
        JSONObject json = post(event);
        assertEquals("downloadfinish", json.getString("event_id"));
        assertEquals(app.getPackageName(), json.getString("package"));
        assertEquals("game-1", json.getJSONObject("params").getString(EventAction.DEFAULT_PARAM_KEY));

        // Prefixing a dummy URL lets Uri split and decode the query; params comes back as JSON
        // text holding the same default param.
        Uri get = Uri.parse("http://h/?" + event.toGetString(app));
        assertEquals("downloadfinish", get.getQueryParameter("event_id"));
        assertEquals("game-1", new JSONObject(get.getQueryParameter("params"))
                .getString(EventAction.DEFAULT_PARAM_KEY));

        // No param and an empty param both give an empty params object, so an empty string is
        // dropped, not stored.
        assertEquals(0, post(EventFactory.newEvent("track")).getJSONObject("params").length());
        assertEquals(0, post(EventFactory.newEventWithParam("track", "")).getJSONObject("params").length());
        // The default event has no name: getName is null.
        assertNull(EventFactory.newDefaultEvent().getName());
    }

    @Test
    public void settersAndMonitorParamsFillTheEvent() throws Exception {
        // newAdMonitor sets category "ad"; setters chain, and value 3 is stored as the string "3".
        EventBase event = EventFactory.newAdMonitor("click").setLabel("banner").setValue(3);
        JSONObject content = post(event).getJSONObject("content");
        assertEquals("ad", content.getString("_category_"));
        assertEquals("click", content.getString("_action_"));
        assertEquals("banner", content.getString("_label_"));
        assertEquals("3", content.getString("_value_"));

        AdMonitorEvent monitor = EventFactory.newAdMonitorWithCategory("game", "view")
                .addMonitorParams(Arrays.asList("u1", "", null, "u2"));
        assertEquals("game", post(monitor).getJSONObject("content").getString("_category_"));
        assertEquals("u1|u2", post(monitor).getJSONObject("extras").getString(AdMonitorEvent.AD_MONITOR_KEY));
        Uri get = Uri.parse("http://h/?" + monitor.toGetString(app));
        assertTrue(get.getQueryParameter("extras").contains("u1|u2"));

        // When nothing is left after skipping, or the list is null, the extras key is absent, not
        // an empty string.
        AdMonitorEvent empty = EventFactory.newAdMonitor("view").addMonitorParams(Arrays.asList("", null));
        assertFalse(post(empty).getJSONObject("extras").has(AdMonitorEvent.AD_MONITOR_KEY));
        assertFalse(post(EventFactory.newAdMonitor("view").addMonitorParams(null))
                .getJSONObject("extras").has(AdMonitorEvent.AD_MONITOR_KEY));
    }
}
