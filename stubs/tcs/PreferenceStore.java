// Stand-in for the host app's plugin preference store, which no registry serves, on SharedPreferences.
package tcs;

import android.content.SharedPreferences;

public class PreferenceStore {

    private final SharedPreferences mPreferences;

    public PreferenceStore(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }
}
