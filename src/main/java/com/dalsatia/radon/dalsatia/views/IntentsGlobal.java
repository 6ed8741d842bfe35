package com.dalsatia.radon.dalsatia.views;

import android.content.Intent;

/**
 * Intents kept for the whole process, so that each screen is started from one intent.
 */
public class IntentsGlobal {
    public static Intent licenseActivityIntent;
    public static Intent settingsProfileActivityIntent;
    public static Intent deviceActivityIntent;
    public static Intent dataSetBrowserActivityIntent;
    public static Intent chartActivityIntent;
    public static Intent reportActivityIntent;
    public static Intent signatureActivityIntent;
}
