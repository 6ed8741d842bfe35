// Stand-in for the platform geocoding service behind android.location.Geocoder: a Robolectric
// shadow whose results are shared by every Geocoder (the stock shadow keeps them per instance,
// out of reach of a Geocoder the app creates itself).
package com.dalsatia.radon.dalsatia.standins;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class ShadowGlobalGeocoder {
    private static List<Address> results = new ArrayList<>();

    /** Sets the addresses that every Geocoder gives for any location. */
    public static void setFromLocation(List<Address> addresses) {
        results = new ArrayList<>(addresses);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (latitude < -90 || latitude > 90) throw new IllegalArgumentException("latitude == " + latitude);
        if (longitude < -180 || longitude > 180) throw new IllegalArgumentException("longitude == " + longitude);
        return new ArrayList<>(results.subList(0, Math.min(maxResults, results.size())));
    }

    @Resetter
    public static void reset() {
        results = new ArrayList<>();
    }
}
