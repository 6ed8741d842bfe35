/*
 * Stores whether the user accepted the licence agreement as a single boolean in private shared
 * preferences.
 */
package com.dalsatia.radon.dalsatia.classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the user accepted the licence agreement (EULA), in the app's preferences.
 */
public class LicenseManager {
    private static final String PREFS = "license";
    private static final String EULA_ACCEPTED = "eula_accepted";

    private final SharedPreferences prefs;

    public LicenseManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEulaAccepted() {
        // Returns false until acceptEula has run, because a missing key defaults to false.
        return prefs.getBoolean(EULA_ACCEPTED, false);
    }

    public void acceptEula() {
        // apply writes to disk in the background, but the in-memory value changes at once, so
        // isEulaAccepted returns true right after.
        prefs.edit().putBoolean(EULA_ACCEPTED, true).apply();
    }
}
