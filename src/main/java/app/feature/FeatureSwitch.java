/*
 * Holds one process-wide mutable flag that is off until some code sets enabled; isOn only reads
 * it.
 */
package app.feature;

/**
 * The feature switch that AppContext.isFeatureEnabled answers from.
 */
public class FeatureSwitch {
    public static boolean enabled = false;

    public static boolean isOn() {
        return enabled;
    }
}
