/*
 * Pairs a SharedPreferences instance, which the constructor's getClass call requires to be
 * non-null, with a set of keys that may be null.
 */
package app.storage;

import android.content.SharedPreferences;

import java.util.Set;

public final class PreferenceSnapshot {
    public final SharedPreferences preferences;
    public final Set keys;

    public PreferenceSnapshot(SharedPreferences preferences, Set keys) {
        preferences.getClass();
        this.preferences = preferences;
        this.keys = keys;
    }
}
