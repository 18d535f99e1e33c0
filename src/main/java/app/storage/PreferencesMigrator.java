package app.storage;

import kotlin.coroutines.Continuation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Moves SharedPreferences values into a preferences store: the snapshot's keys, or all its keys
 * when they are null.
 */
public final class PreferencesMigrator {
    public final PreferenceSnapshot snapshot;

    public PreferencesMigrator(PreferenceSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    /**
     * The preferences in currentData (a Map) plus each SharedPreferences value that they lack. A
     * ReadContinuation resumed with the sign bit set re-enters with null and goes on from the value
     * it holds.
     */
    public Object migrate(Object currentData, Continuation frame) {
        if (frame instanceof ReadContinuation && (((ReadContinuation) frame).labelBits & Integer.MIN_VALUE) != 0) {
            ReadContinuation continuation = (ReadContinuation) frame;
            continuation.labelBits -= Integer.MIN_VALUE;
            currentData = continuation.result;
        }
        Map<String, Object> migrated = new LinkedHashMap<>((Map<String, Object>) currentData);
        Set keys = snapshot.keys;
        for (Map.Entry<String, ?> entry : snapshot.preferences.getAll().entrySet()) {
            if ((keys == null || keys.contains(entry.getKey())) && !migrated.containsKey(entry.getKey())) {
                migrated.put(entry.getKey(), entry.getValue());
            }
        }
        return migrated;
    }
}
