// Stand-in for Google Play services' FusedLocationProviderClient (the Play services client is not
// served here): the last location is Android's LocationManager's last known GPS location.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Activity activity;

    FusedLocationProviderClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Location> getLastLocation() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return new Task<>(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
