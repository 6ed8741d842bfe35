/*
 * Base activity that, in onCreate, looks up the system Bluetooth and location managers and builds
 * a LicenseManager, keeping each in a protected field for its subclasses.
 */
package com.dalsatia.radon.dalsatia.classes;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every activity: gives the system Bluetooth and location managers and the EULA state.
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected BluetoothManager btManager;
    protected LicenseManager licenseMan;
    protected LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses call super.onCreate before using these fields, which stay null until this
        // method has run.
        super.onCreate(savedInstanceState);
        btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        licenseMan = new LicenseManager(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }
}
