package de.drarerix.spa;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one value per SPCredentialKey for the app, in its SharedPreferences.
 */
public class SPCredentials {

    private static final String PREFERENCES_NAME = "SPCredentials";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringForKey(Context context, SPCredentialKey key, String value) {
        getPreferences(context).edit().putString(key.name(), value).apply();
    }

    /**
     * Returns null while nothing is saved under the key.
     */
    public static String getStringForKey(Context context, SPCredentialKey key) {
        return getPreferences(context).getString(key.name(), null);
    }

    public static void setBoolForKey(Context context, SPCredentialKey key, boolean value) {
        getPreferences(context).edit().putBoolean(key.name(), value).apply();
    }

    /**
     * Returns false while nothing is saved under the key.
     */
    public static boolean getBoolForKey(Context context, SPCredentialKey key) {
        return getPreferences(context).getBoolean(key.name(), false);
    }
}
