/*
 * Robolectric tests for SplashActivity's startup gate, where location permissions, Bluetooth state
 * and the license step decide what it starts next. Each test sets permissions and the shadow
 * Bluetooth adapter before building the activity, because setup() runs the gate at once. Results
 * from the license screen are fed back to the splash with receiveResult, and
 * getNextStartedActivity shows what the splash started in reply.
 */
package com.dalsatia.radon.dalsatia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalsatia.radon.dalsatia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // The field is static, so it is cleared before each test to keep a value from an earlier
        // test from carrying over.
        IntentsGlobal.licenseActivityIntent = null;
    }

    /**
     * Grants both coarse and fine location on the shadow application; the tests that call this
     * expect the gate to go straight on to Bluetooth or the license instead of asking for
     * permissions.
     */
    private void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void gateShowsLicenseThenMainActivityAfterAccept() {
        grantLocation();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // setup() runs create, start and resume, so the gate has already started its next activity
        // by the time get() returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent license = shadowOf(splash).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), license.getComponent().getClassName());

        // Decline keeps the gate closed
        LicenseActivity declined = Robolectric.buildActivity(LicenseActivity.class, license).setup().get();
        // Declining only finishes the license screen; the splash learns of it only through the
        // cancelled result delivered below.
        declined.findViewById(R.id.btnDeclineLicense).performClick();
        assertTrue(declined.isFinishing());
        shadowOf(splash).receiveResult(license, Activity.RESULT_CANCELED, null);
        // getNextStartedActivity removes what it returns, so null here means the cancelled result
        // started nothing new.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        LicenseActivity accepted = Robolectric.buildActivity(LicenseActivity.class, license).setup().get();
        accepted.findViewById(R.id.btnAcceptLicense).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        // With the gate open, an OK result is what makes the splash start MainActivity and finish
        // itself.
        shadowOf(splash).receiveResult(license, Activity.RESULT_OK, null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToEnableIt() {
        grantLocation();
        // Permissions are granted but the adapter is off, so the first started intent is the
        // system enable request instead of the license screen, and the splash stays open.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void refusedPermissionsEndTheApp() {
        // No permissions are granted here, so setup() makes the splash request them; the recorded
        // request supplies the code and permission names to answer with.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(splash).getLastRequestedPermission();
        // One denial code for each permission in the request; all are denied.
        splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("requires the permissions"));
        assertTrue(splash.isFinishing());

        // Started again after the denial: the reason is shown and the permissions are asked for again
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // A new instance is needed because the first one is finishing. With the rationale flag now
        // set for fine location, the new instance must show the explanation toast and request
        // again with the same code as the first request.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("requires the location permission"));
        assertEquals(req.requestCode, shadowOf(again).getLastRequestedPermission().requestCode);
    }
}
