/*
 * Setters that store action, category, label and value as content under fixed underscore keys,
 * each returning this for chaining.
 */
package stat.event;

public class EventBase extends StatEvent {

    /**
     * 设置事件action
     */
    public EventBase setAction(String action) {
        addContent("_action_", action);
        return this;
    }

    /**
     * 设置事件category
     */
    public EventBase setCategory(String category) {
        addContent("_category_", category);
        return this;
    }

    /**
     * 设置事件label
     */
    public EventBase setLabel(String label) {
        addContent("_label_", label);
        return this;
    }

    /**
     * 设置事件value
     */
    public EventBase setValue(long value) {
        // The value is stored as its decimal string, for example 42 as "42".
        addContent("_value_", value + "");
        return this;
    }



}
