/*
 * Screen that shows the licence agreement and reports the user's choice to the activity that
 * started it.
 */
package com.dalsatia.radon.dalsatia.views;

import android.os.Bundle;
import android.view.View;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;

/**
 * Shows the licence agreement. Accept records it and returns to SplashActivity; Decline leaves it
 * unaccepted.
 */
public class LicenseActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        findViewById(R.id.btnAcceptLicense).setOnClickListener((View v) -> {
            // Acceptance is stored before finishing, so the caller sees it when it checks
            // RESULT_OK.
            licenseMan.acceptEula();
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.btnDeclineLicense).setOnClickListener((View v) -> {
            // Decline stores nothing, so the agreement will be shown again next time.
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
