/*
 * Checks, under Robolectric, the preference storage helpers. One is a provider that hands back
 * either the named SharedPreferences or a file under files/datastore, depending on its constructor
 * arguments. The other is a migrator that merges a legacy preference snapshot into a current map.
 * The migration tests and the resumed-read test share one seeding helper, so every snapshot is
 * built from the same three legacy entries.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import datastore.StoreDescriptor;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void providerGivesPreferencesOrTheDataStoreFile() {
        assertSame(context.getSharedPreferences("settings", 0), new PreferencesProvider(context, "settings", 0).invoke());
        assertEquals(new File(context.getFilesDir(), "datastore/settings.preferences_pb"),
                new PreferencesProvider(context, new StoreDescriptor("settings"), 1).invoke());
    }

    /**
     * Seeds three entries of different types and commits them synchronously, so a snapshot built
     * right after sees them; running it again overwrites the same keys rather than adding new
     * ones.
     */
    private SharedPreferences legacy() {
        SharedPreferences preferences = context.getSharedPreferences("legacy", 0);
        preferences.edit().putString("theme", "old").putInt("volume", 3).putBoolean("other", true).commit();
        return preferences;
    }

    @Test
    public void migrationCopiesOnlyMissingKeysOfTheSet() {
        PreferencesMigrator migrator = new PreferencesMigrator(new PreferenceSnapshot(legacy(), Set.of("theme", "volume")));
        // The current map wins: "theme" stays "new", only "volume" is taken from the legacy
        // values, and "other" is left out because it is not in the key set.
        assertEquals(Map.of("theme", "new", "volume", 3), migrator.migrate(Map.of("theme", "new"), null));
        // Without a key set every key is migrated.
        PreferencesMigrator all = new PreferencesMigrator(new PreferenceSnapshot(legacy(), null));
        assertEquals(Map.of("theme", "new", "volume", 3, "other", true), all.migrate(Map.of("theme", "new"), null));
    }

    @Test
    public void resumedReadGoesOnFromItsValue() {
        PreferencesMigrator migrator = new PreferencesMigrator(new PreferenceSnapshot(legacy(), Set.of("theme", "volume")));
        ReadContinuation continuation = new ReadContinuation(migrator, null);
        // With labelBits at 1, the test expects invokeSuspend to take its argument as the map
        // already read and return the migrated result, leaving labelBits at 1.
        continuation.labelBits = 1;
        assertEquals(Map.of("theme", "new", "volume", 3), continuation.invokeSuspend(Map.of("theme", "new")));
        assertEquals(1, continuation.labelBits);
    }
}
