/*
 * Supplies a storage handle lazily each time it is invoked. Kind 0 treats source as a name and
 * returns the private SharedPreferences of that name. Any other kind treats source as a
 * StoreDescriptor and returns that store's file under the app's files directory.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import datastore.StoreDescriptor;

import kotlin.jvm.functions.Function0;

public final class PreferencesProvider implements Function0 {
    public final int kind;
    public final Context context;
    public final Object source;

    public PreferencesProvider(Context context, Object source, int kind) {
        this.kind = kind;
        this.context = context;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                String name = (String) source;
                SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                sharedPreferences.getClass();
                return sharedPreferences;
            default:
                // DataStore file named after the descriptor
                String fileName = ((StoreDescriptor) source).name.concat(".preferences_pb");
                // For a descriptor named settings this yields
                // filesDir/datastore/settings.preferences_pb, with the directory taken from the
                // application context rather than the given one.
                return new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(fileName));
        }
    }
}
