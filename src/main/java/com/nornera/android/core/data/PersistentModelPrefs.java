package com.nornera.android.core.data;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Keeps a small shared preference entry and the key prefix used by persisted models.
 */
public final class PersistentModelPrefs {

    private static final String PERSISTENT_MODEL_KEY = prefixKey("persistentModel");

    /**
     * Every persisted model store uses this prefix, so store names must stay stable for saved data
     * to be found again.
     */
    static String prefixKey(String keyName) {
        return "com.nornera." + keyName;
    }

    @SuppressLint("CommitPrefEdits")
    public static synchronized void setSdkVersion(Context context, int versionCode) {
        // The entry is cleared first, and the version is written only if the clear succeeds.
        if (clearEntry(context)) {
            PreferencesManager.PreferenceStore editor = getPrefsEntry(context);
            editor.putInt("sdk_version", versionCode);
            editor.commit();
        }
    }

    private static PreferencesManager.PreferenceStore getPrefsEntry(Context context) {
        return PreferencesManager.getInstance(context).getStore(PERSISTENT_MODEL_KEY);
    }

    private static boolean clearEntry(Context context) {
        PreferencesManager.PreferenceStore prefs = getPrefsEntry(context);
        return prefs.clear();
    }
}
