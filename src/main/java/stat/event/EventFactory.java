/*
 * Static shortcuts that each construct one event type directly, so every call returns a new
 * instance.
 */
package stat.event;

public class EventFactory {

    public static DefaultEvent newDefaultEvent() {
        return new DefaultEvent();
    }

    public static EventAction newEvent(String eventName) {
        return new EventAction(eventName);
    }

    public static EventAction newEventWithParam(String eventName, String param){
        return new EventAction(eventName, param);
    }

    public static AdMonitorEvent newAdMonitor(String action) {
        return new AdMonitorEvent(action);
    }

    public static AdMonitorEvent newAdMonitorWithCategory(String category, String action) {
        return new AdMonitorEvent(category, action);
    }
}
