/*
 * Each getInstance call wraps a fresh handle on the named private preferences file, so separate
 * instances over one name read and write the same keys.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps strings in the app's SharedPreferences file of the given name.
 */
public class HelperStoreMgr {
    public static final String NAME = "jojo_store";
    public static final String PREFIX_KEY_CACHE = "cache_";

    private final SharedPreferences preferences;

    private HelperStoreMgr(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static HelperStoreMgr getInstance(Context context, String name) {
        return new HelperStoreMgr(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a getString made right after already sees
        // the new value.
        preferences.edit().putString(key, value).apply();
    }
}
