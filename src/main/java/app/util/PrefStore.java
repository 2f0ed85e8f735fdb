/*
 * Wraps one app-private SharedPreferences file with reads and writes for strings and booleans.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file under the given name.
 */
public class PrefStore {
    public final SharedPreferences prefs;

    public PrefStore(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later get in the
        // same process already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
