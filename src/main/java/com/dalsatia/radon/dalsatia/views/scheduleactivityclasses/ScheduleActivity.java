/*
 * Collects measurement settings from an expandable form, fills in defaults from the saved user
 * profile and from the device's last known location, and sends them to the current Dalsatia device
 * as a scheduled measurement. Setup in onCreate loads the profile into both the form adapter and
 * the metadata list, and onStart rebinds the device callback and starts the location lookup.
 * Pressing the schedule button checks the data set name, then shows a confirmation dialog with the
 * computed start and end times. Confirming copies the form values into fixed metadata slots and
 * calls setupNewMeasurement. When the device reports the measurement started, the screen
 * disconnects it and returns to MainActivity.
 */
package com.dalsatia.radon.dalsatia.views.scheduleactivityclasses;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.views.AnimatedExpandableListView;
import com.dalsatia.radon.dalsatia.views.MainActivity;
import com.qualerex.DalsatiaDevice;
import com.qualerex.DalsatiaDeviceCallBack;
import com.qualerex.DalsatiaDeviceDataTypes;
import com.qualerex.DalsatiaDeviceManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ScheduleActivity extends BaseFragmentActivity implements DalsatiaDeviceCallBack {

    static final String TAG = "ScheduleActivity";

    /**
     * Device manager singleton; kept so the device can be looked up again in onStart and
     * disconnected after scheduling.
     */
    DalsatiaDeviceManager dMan;
    DalsatiaDevice mDev;

    // For getting GPS to fill address
    private Location location;
    /**
     * Created in onStart, before getLocation uses it.
     */
    private FusedLocationProviderClient fusedLocationClient;
    Geocoder geocoder;
    /**
     * Written by the location success listener and read by fillUIFromGPS; null until a geocoder
     * lookup succeeds.
     */
    List<Address> addresses;

    /**
     * Metadata values taken from metaDataClass, overwritten by index from the profile and the
     * form, and handed back to metaDataClass just before scheduling.
     */
    ArrayList<String> metaData;
    DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData metaDataClass;

    /**
     * Filled from resources only when a measurement is scheduled, to turn spinner indexes into the
     * stored text.
     */
    String[] buildingTypeArray;
    String[] floorArray;
    String[] roomArray;
    String[] ventilationArray;

    ScheduleListAdapter listAdapter;
    AnimatedExpandableListView expandableListView;
    List<String> listItems;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transitions are set on the window before the content view is inflated.
        setupWindowAnimations();
        setContentView(R.layout.activity_schedule_measurement);

        context = this;
        // Group titles must exist before the adapter is built from them.
        populateListItems();
        expandableListView = findViewById(R.id.schedule_exp_list);
        TextView gpsTv = findViewById(R.id.gpsWarning);
        // The GPS warning stays visible unless location permission is granted and the GPS provider
        // is on.
        if (gpsEnabled()) gpsTv.setVisibility(View.GONE);
        listAdapter = new ScheduleListAdapter(this, listItems);
        expandableListView.setAdapter(listAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    expandableListView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the click, so the list's own expand or collapse does not
                // also run alongside the animated one.
                return true;
            }
        });

        metaDataClass = new DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData();
        metaData = metaDataClass.getMetaData();

        geocoder = new Geocoder(this, Locale.getDefault());

        // Fill UI from user profile
        UserProfile.getInstance().loadProfile();
        // Needs listAdapter, so it must stay after the adapter is created; loadProfile above must
        // run first so the singleton holds current values.
        fillUiFromUserProfile();
        fillMetaDataFromUserProfile();

        // Setup device manager
        dMan = DalsatiaDeviceManager.getInstance(this);
        mDev = dMan.getCurrentDevice();
        // Routes device events, such as the measurement-started event, to this screen.
        mDev.setDeviceCallBack(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched again on every start, so a device made current while this screen was stopped is
        // the one used, and its callbacks reach this screen.
        mDev = dMan.getCurrentDevice();
        mDev.setDeviceCallBack(this);

        // Fill UI from GPS
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        getLocation();
    }

    private void getLocation() {
        // All three checks must pass, otherwise no location is requested and the form keeps its
        // profile values.
        if (gpsEnabled() && hasLocationPermission() && isGooglePlayServicesAvailable()) {
            final ScheduleActivity activity = this;

            Task<Location> locationTask = fusedLocationClient.getLastLocation();
            // Registered with the activity, so the listener is removed when the activity stops.
            locationTask.addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // GPS location.
                    if (location != null) {
                        // Stored on the activity so scheduleMeasurement can later write the
                        // coordinates into the metadata.
                        activity.location = location;
                        try {
                            // Asks for up to 10 candidate addresses; a geocoder failure only logs
                            // the exception, and the form keeps its values.
                            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                            fillUIFromGPS();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void setupWindowAnimations() {
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.RIGHT);
        // Duration comes from an integer resource; the same slide is used for enter, reenter and
        // exit.
        slide.setDuration(getResources().getInteger(R.integer.anim_duration_short));
        getWindow().setEnterTransition(slide);
        getWindow().setReenterTransition(slide);
        getWindow().setExitTransition(slide);
    }

    private void fillUiFromUserProfile() {
        listAdapter.setFullName(UserProfile.getInstance().fullName);
        listAdapter.setEmail(UserProfile.getInstance().email);
    }

    private void fillUIFromGPS() {
        if (addresses == null) {
            Log.d(TAG, "Addresses from GPS not set");
            return;
        }

        // Only the first geocoder result is used.
        if (addresses.size() > 0) {
            // Only set the address if both thoroughfare (street) and sub-thoroughfare (house number) is set.
            String address = getAddressLine(addresses.get(0));
            // A null address line leaves the address already in the form, for example from the
            // profile, untouched.
            if (address != null) listAdapter.setAddress(address);

            listAdapter.setCity(addresses.get(0).getLocality());
            listAdapter.setCountry(addresses.get(0).getCountryName());
            listAdapter.setZipCode(addresses.get(0).getPostalCode());
            listAdapter.setState(addresses.get(0).getAdminArea());

            // Redraws the list so the new field values show.
            listAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    private String getAddressLine(Address address) {
        // Returns null unless both street and house number are present; for example, a result with
        // only a street name gives no address line.
        if (address.getThoroughfare() == null) return null;
        String addressLine = address.getThoroughfare();
        if (address.getSubThoroughfare() == null) return null;
        addressLine = orderStreetAddressBasedOnLocale(addressLine, address.getSubThoroughfare());
        return addressLine;
    }

    @NonNull
    private String orderStreetAddressBasedOnLocale(String street, String number) {
        String addressLine;
        // Only exact matches count: Locale.US with street "Main St" and number "12" gives "12 Main
        // St", while any other locale gives "Main St 12".
        if (streetNumberShouldBeFirst(Locale.getDefault())) {
            addressLine = number + " " + street;
        } else {
            addressLine = street + " " + number;
        }
        return addressLine;
    }

    private boolean streetNumberShouldBeFirst(Locale locale) {
        // Defines the countries that use the style of having the street number before street name
        return (locale.equals(Locale.US) || locale.equals(Locale.CANADA) || locale.equals(Locale.CANADA_FRENCH));
    }

    private void fillMetaDataFromUserProfile() {
        // Only non-empty profile values overwrite the defaults held in metaData; the city goes to
        // two slots.
        if (UserProfile.getInstance().address.length() > 0) metaData.set(22, UserProfile.getInstance().address);
        if (UserProfile.getInstance().zipCode.length() > 0) metaData.set(23, UserProfile.getInstance().zipCode);
        if (UserProfile.getInstance().city.length() > 0) {
            metaData.set(24, UserProfile.getInstance().city);
            metaData.set(28, UserProfile.getInstance().city);
        }
        if (UserProfile.getInstance().state.length() > 0) metaData.set(26, UserProfile.getInstance().state);
        if (UserProfile.getInstance().country.length() > 0) metaData.set(29, UserProfile.getInstance().country);
        if (UserProfile.getInstance().company.length() > 0) metaData.set(33, UserProfile.getInstance().company);
    }

    public void reviewAndScheduleButtonClicked(View view) {
        // The confirmation dialog only appears if validation passes; otherwise userInputOk has
        // already shown the error dialog.
        if (userInputOk()) createAndShowScheduleDialog();
    }

    private boolean userInputOk() {
        String text = "";
        boolean ok =true;

        // Check data set name
        if (listAdapter.getDatasetName().length() < 2) {
            text+= "Data set name must be at least two characters long.\n\n";
        }  else if (15 < listAdapter.getDatasetName().length()) {
            text+= "Data set name must be shorter than 15 characters.\n\n";
        }

        // Show dialog if text is not empty
        if (text.length() > 0) {
            ok = false;
            createAndShowNotOkDialog(text);
        }

        return ok;
    }

    private void createAndShowNotOkDialog(String text) {
        // show dialog with info about why the measurement should not be scheduled
        AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleActivity.this, R.style.DalsatiaScheduleDialog);

        builder.setTitle("Input Format")
                .setIcon(R.drawable.stop_icon)
                .setMessage(text);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // return to previous screen
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void createAndShowScheduleDialog() {
        // Show dialog with data about the new measurement to confirm the settings and create the measurement
        AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleActivity.this, R.style.DalsatiaScheduleDialog);
        // Spinner positions are mapped to hours; for example, delay position 2 gives 2 hours.
        final int delay = delaySpinnerToHours(listAdapter.getDelaySpinnerSetting());
        final int duration = durationSpinnerToHours(listAdapter.getDurationSpinnerSetting());

        // set scheduled delay date and duration and add to dialog
        Calendar cal = Calendar.getInstance();

        // With the hours option on, the start is first moved to the next full hour: at 14:20, 40
        // minutes are added to reach 15:00, and at 14:00 a full 60 are added to reach 15:00.
        if (listAdapter.getUseHoursCheckBoxSetting()) {
            cal.add(Calendar.MINUTE, 60 - cal.get(Calendar.MINUTE));
        }

        // Continuing the example, a 2-hour delay gives a start of 17:00, and duration position 0
        // (24 hours) gives an end at 17:00 the next day.
        cal.add(Calendar.HOUR, delay);
        DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        String measureStart = sdf.format(cal.getTime());
        cal.add(Calendar.HOUR, duration);
        String measureEnd = sdf.format(cal.getTime());

        String messageTxt= "Measurement name:\n" + listAdapter.getDatasetName() + "\n\n";
        messageTxt += "Measurement start:\n" + measureStart + "\n\n";
        messageTxt += "Measurement end:\n" + measureEnd + "\n\n";
        messageTxt +="The device will disconnect and reset, and the measurement will be scheduled.";

        builder.setMessage(messageTxt)
                .setTitle("Schedule Measurement")
                .setIcon(R.mipmap.dev_menu_time);

        builder.setPositiveButton("Schedule", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i("Schedule", "PositiveButton");
                // The delay and duration are captured when the dialog is built, so a spinner
                // changed while the dialog is open does not affect them.
                scheduleMeasurement(delay, duration);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void scheduleMeasurement(final int delay, final int duration) {
        Log.i("Schedule", "scheduleMeasurement()");
        // get settings input by user
        int buildingTypeIndex = listAdapter.getBuildingSpinnerSetting();
        int ventilationIndex = listAdapter.getVentilationSpinnerSetting();
        int floorIndex = listAdapter.getFloorSpinnerSetting();
        int roomIndex = listAdapter.getRoomSpinnerSetting();

        // get setting arrays
        Resources r = getResources();
        buildingTypeArray = r.getStringArray(R.array.building_array);
        floorArray = r.getStringArray(R.array.floor_array);
        roomArray = r.getStringArray(R.array.room_array);
        ventilationArray = r.getStringArray(R.array.ventilation_array);

        // set fields based on user input from the ui
        String datasetName =     listAdapter.getDatasetName();
        String yourName =        listAdapter.getFullName();
        String email =           listAdapter.getEmail();
        String streetAddress =   listAdapter.getAddress();
        String zipCode =         listAdapter.getZipCode();
        String city =            listAdapter.getCity();
        String region  =         listAdapter.getState();
        String country  =        listAdapter.getCountry();

        // Stays empty when no location was obtained, so the coordinate slots keep their default
        // values.
        String gpsCoordinates = "";

        // Format location if set
        if (location != null) {
            // Locale.US forces a decimal point whatever the device locale; 59.3293 becomes
            // "59.329300".
            String lat = String.format(Locale.US,"%.6f", location.getLatitude());
            String lon = String.format(Locale.US,"%.6f", location.getLongitude());
            gpsCoordinates = lat + "," + lon;
        }

        // Set metadata if it is not empty
        if (datasetName.length() > 0) metaData.set(0, datasetName);
        if (gpsCoordinates.length() > 0) {
            metaData.set(1, gpsCoordinates);
            metaData.set(20, gpsCoordinates);
        }
        if (yourName.length() > 0)          metaData.set(21, yourName);
        if (email.length() > 0)             metaData.set(30, email);
        if (streetAddress.length() > 0)     metaData.set(3, streetAddress);
        if (zipCode.length() > 0)           metaData.set(4, zipCode);
        if (city.length() > 0) {
            metaData.set(9, city);
            metaData.set(5, city);
        }
        if (region.length() > 0)            metaData.set(8, region);
        if (country.length() > 0)           metaData.set(10, country);

        // Position 0 of each spinner is never written; only positions above it set the text from
        // the matching resource array.
        if (buildingTypeIndex > 0) metaData.set(14, buildingTypeArray[buildingTypeIndex]);
        if (listAdapter.getBuildingYearSetting().length() > 0) metaData.set(15, listAdapter.getBuildingYearSetting());
        if (floorIndex > 0) metaData.set(17, floorArray[floorIndex]);
        if (roomIndex > 0) metaData.set(16, roomArray[roomIndex]);
        if (ventilationIndex > 0) metaData.set(19, ventilationArray[ventilationIndex]);


        // set metadata to device and start measurement
        metaDataClass.setMetaData(metaData);
        // Delay and duration are sent in seconds; for example, a 2-hour delay is sent as 7200.
        mDev.setupNewMeasurement(
                metaDataClass,
                hoursToSeconds(delay),
                hoursToSeconds(duration),
                listAdapter.getUseHoursCheckBoxSetting(),
                true,
                listAdapter.getOnOffEnabled()
        );
    }

    private void populateListItems() {
        // get list item titles from resources as array
        Resources r = getResources();
        // Each resource string becomes one group title of the expandable list.
        String[] items = r.getStringArray(R.array.schedule_list_items);

        listItems = new ArrayList<>();
        Collections.addAll(listItems, items);
    }

    private int delaySpinnerToHours(int spinnerVal) {
        // Position to hours for the delay spinner; the array order must match the spinner entries,
        // and a position past the end throws.
        int[] ret = {0, 1, 2, 3, 4, 6, 8, 10, 12, 14, 16, 18, 20, 24, 36, 48, 72};
        return ret[spinnerVal];
    }

    private int durationSpinnerToHours(int spinnerVal) {
        // Position to hours for the duration spinner; for example, position 5 gives 168 hours,
        // sent as 604800 seconds.
        int[] ret = {24, 46, 48, 72, 96, 168, 336, 672, 1008, 1344, 1680, 2016, 2688, 3360, 4272, 8544};
        return ret[spinnerVal];
    }

    private void goToMainActAndClearTop() {
        // go to main view and clear all history
        Intent i = new Intent(this, MainActivity.class);
        // If MainActivity is already in the back stack, the activities above it, including this
        // one, are finished.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /*
        Delegate / DalsatiaDeviceCallBack methods
     */

    @Override
    public void didCountNumberOfDataSets(int latestDataSetNumber, DalsatiaDevice device) {

    }

    /**
     * Empty like most callbacks here; this screen acts on didStartNewMeasurementOnDevice, while
     * didWriteMetaDataToDevice only logs.
     */
    @Override
    public void didFetchDatesForDataSet(byte dataSetNumber, DalsatiaDevice device) {

    }

    @Override
    public void didReadFirmwareVersionMetaData(ArrayList<Byte> metaData, DalsatiaDevice device) {

    }

    @Override
    public void didReadSerialNumberAndDelayDurationMetaData(ArrayList<Byte> metaData, DalsatiaDevice device) {

    }

    @Override
    public void didRetrieveMetaDataForDataSet(byte dataSetNumber, DalsatiaDevice device) {

    }

    @Override
    public void didWriteMetaDataToDevice(DalsatiaDevice device) {
        Log.d(TAG, "didWriteMetaDataToDevice");
    }

    @Override
    public void didUpdateDeviceClock(DalsatiaDevice device) {

    }

    @Override
    public void failedToReadFirmwareVersionMetaData() {

    }

    @Override
    public void failedToReadSerialNumberAndDelayDurationMetaData() {

    }

    @Override
    public void failedToRetrieveMetaDataForDataSet(byte dataSetNumber, DalsatiaDevice device) {

    }

    @Override
    public void dataSetReadoutProgressUpdate(byte progress) {

    }

    @Override
    public void didReadDataSet(byte dataSetNumber, DalsatiaDevice device) {

    }

    @Override
    public void didUpdateCurrentSensorData(DalsatiaDevice device) {

    }

    @Override
    public void didCountRecordsForDataSet(byte dataSetNumber, int numRecords, DalsatiaDevice device) {

    }

    @Override
    public void firmwareProgressUpdate(int progress) {

    }

    @Override
    public void didSendFirmwareUpdate() {

    }

    @Override
    public void failedToSendFirmwareUpdate() {

    }

    @Override
    public void didStartNewMeasurementOnDevice(DalsatiaDevice device) {
        // Runs on whatever thread delivers device callbacks, which the 500 ms sleep blocks before
        // the device is disconnected.
        Log.d(TAG, "didStartNewMeasurementOnDevice");
        SystemClock.sleep(500);
        dMan.disconnectDalsatiaDevice(mDev);
        // Navigation is posted to the main thread, since the callback thread is not known to be
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // return to main act
                goToMainActAndClearTop();
            }
        });
    }

    /*
        Utility methods
     */

    private boolean gpsEnabled() {
        // Check if the GPS is enabled
        return hasLocationPermission() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks only fine location; coarse permission alone is reported as no permission.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Anything other than SUCCESS, such as missing or outdated services, skips the fused
        // location request.
        return googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS;
    }

    private int hoursToSeconds(final int h) {
        // Works in int: 8544 hours is 30758400 seconds, well within range.
        return (h * 3600);
    }
}
