/*
 * Runs the scheduling form end to end against a SimulatedInstrument. openSchedule saves a user
 * profile to the default shared preferences, switches GPS, installs an instrument, opens its
 * device menu and builds ScheduleActivity from the intent the menu's schedule button starts; it
 * then expands every group and lays the window out. Tests fill fields through type and select and
 * press review to get the newest AlertDialog. scheduleAndWait confirms, then waits for the return
 * to MainActivity and for the link to drop. The fields instrument, controller and activity are set
 * only by openSchedule, so it must run before any other helper.
 */
package com.dalsatia.radon.dalsatia.views.scheduleactivityclasses;

import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.standins.ShadowGlobalGeocoder;
import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;
import com.dalsatia.radon.dalsatia.testutil.InstrumentRoute;
import com.dalsatia.radon.dalsatia.views.DeviceMenuActivity;
import com.dalsatia.radon.dalsatia.views.MainActivity;
import com.qualerex.DalsatiaDeviceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
    private SimulatedInstrument instrument;
    private ActivityController<ScheduleActivity> controller;
    private ScheduleActivity activity;

    /** Profile as saved on the settings screen, GPS on or off, an instrument read out: its device menu opens the form. */
    private void openSchedule(boolean gps, String presetName) {
        Context app = RuntimeEnvironment.getApplication();
        // commit() stores the profile before it returns. metaDataSlotsHoldTheFormAndTheProfile
        // expects these values in tags 21 to 33, and the first test expects the full name in
        // textName.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(UserProfile.FULL_NAME_KEY, "Ann Inspector")
                .putString(UserProfile.EMAIL_KEY, "ann@example.com").putString(UserProfile.ADDRESS_KEY, "Bryggen 1")
                .putString(UserProfile.CITY_KEY, "Bergen").putString(UserProfile.STATE_KEY, "Vestland")
                .putString(UserProfile.COUNTRY_KEY, "Norway").putString(UserProfile.COMPANY_KEY, "Radon AS").commit();
        // Both location permissions are granted before the activity is built, so any permission
        // check it makes at start succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only the GPS provider is switched. The tests expect gpsWarning to be GONE when gps is
        // true and VISIBLE when it is false.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        instrument = SimulatedInstrument.install("Radon 305", 30500305L, 2, 30, 5);
        DeviceMenuActivity menu = InstrumentRoute.openDeviceMenu(instrument);
        menu.findViewById(R.id.btnDeviceMenuSchedule).performClick();
        // getNextStartedActivity also removes the intent from the menu's queue. setup() then runs
        // create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        activity = controller.get();
        // Idling runs every task already posted to the main looper, so work the activity queued
        // while starting is done before the form is read.
        shadowOf(Looper.getMainLooper()).idle(); // the location answer
        // The preset name goes through the list adapter before any group is expanded.
        // aNameOutsideTwoToFifteenCharactersIsRefused expects the name field to show it.
        if (presetName != null) activity.listAdapter.setDatasetName(presetName);

        // The user opens every section of the form.
        ExpandableListView form = activity.findViewById(R.id.schedule_exp_list);
        // Groups are clicked from 3 down to 0 because expanding a group inserts child rows below
        // it. Going backwards leaves the flat positions of the groups still to click unchanged;
        // clicking 0 first would shift groups 1 to 3.
        for (int group = 3; group >= 0; group--) form.performItemClick(null, group, group);
        View root = activity.getWindow().getDecorView();
        // An ExpandableListView only has views for rows that are laid out. Measuring the decor at
        // 480×8000 px and laying it out lets findViewById reach fields even at the bottom of the
        // form.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
    }

    /** The phone's last GPS fix and the address the geocoder gives for it. */
    private static void locate(double lat, double lon, String street, String number, String zip, String city, String state, String country) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // Robolectric's LocationManager shadow returns this fix from getLastKnownLocation for the
        // GPS provider.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address found = new Address(Locale.getDefault());
        // The tests expect the form to join the number and the street with the number first: "200
        // South 2nd Street" in en-rUS, but "Storgata 5" under nb-rNO.
        found.setThoroughfare(street);
        found.setSubThoroughfare(number);
        found.setPostalCode(zip);
        found.setLocality(city);
        found.setAdminArea(state);
        found.setCountryName(country);
        ShadowGlobalGeocoder.setFromLocation(Arrays.asList(found));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void select(int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
    }

    private AlertDialog review(String name) {
        type(R.id.dataset_name_editText, name);
        activity.findViewById(R.id.btnReviewAndSchedule).performClick();
        // getLatestAlertDialog returns the last dialog shown. The same call therefore yields the
        // "Input Format" refusal or the confirm dialog, whichever this click opened.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private SimulatedInstrument.RecordSet scheduleAndWait(AlertDialog confirm) {
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles for up to 30000 ms until an activity start is queued. peek leaves the intent in
        // the queue so the next line can take it.
        assertTrue(idleMainLooperUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 30000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes the return to MainActivity close the activities above it
        // instead of stacking a new copy.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The confirm text says the device will disconnect and reset, so the test waits up to 5000
        // ms for the link to drop before reading the sets.
        assertTrue(idleMainLooperUntil(() -> !instrument.isConnected(), 5000));
        // The instrument was installed with 2 as its third argument, and three sets are expected
        // after scheduling. The set at index 0 is the one the callers read the schedule from.
        assertEquals(3, instrument.getDataSets().size());
        return instrument.getDataSets().get(0);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void schedulesAMeasurementWithTheAddressOfTheGpsLocation() {
        locate(39.7817213, -89.6501481, "South 2nd Street", "200", "62701", "Springfield", "Illinois", "United States");
        openSchedule(true, null);

        assertEquals(View.GONE, activity.findViewById(R.id.gpsWarning).getVisibility());
        // The geocoded address lands in five fields: number plus street, then zip, city, state and
        // country.
        assertEquals(Arrays.asList("200 South 2nd Street", "62701", "Springfield", "Illinois", "United States"), Arrays.asList(text(R.id.address_editText),
                text(R.id.zip_editText), text(R.id.city_editText), text(R.id.state_editText), text(R.id.country_editText)));
        assertEquals("Ann Inspector", text(R.id.textName));
        select(R.id.delay_spinner, 14);
        select(R.id.duration_spinner, 8);
        select(R.id.building_spinner, 1);
        select(R.id.floor_spinner, 2);
        select(R.id.room_spinner, 3);
        select(R.id.ventilation_spinner, 4);
        type(R.id.building_year_editText, "1962");

        // The expected start is now plus 36 hours, and the end is 1008 hours (42 days) after that.
        // These match the delay and duration chosen at spinner positions 14 and 8, as the code
        // checks at the end also assume.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR, 36);
        // The SHORT date-time form follows the en-rUS locale set by @Config, so both expected
        // times are written as the US short pattern.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        String shownStart = format.format(start.getTime());
        start.add(Calendar.HOUR, 1008);
        AlertDialog confirm = review("Kitchen 2024");
        assertEquals("Measurement name:\nKitchen 2024\n\nMeasurement start:\n" + shownStart + "\n\nMeasurement end:\n" + format.format(start.getTime())
                + "\n\nThe device will disconnect and reset, and the measurement will be scheduled.", shadowOf(confirm).getMessage().toString());

        SimulatedInstrument.RecordSet set = scheduleAndWait(confirm);
        // Slots checked: 0 name, 21 profile name, 3 street, 9 city, 14 building, 17 floor, 16
        // room, 19 ventilation, 15 year and 1 coordinates. The coordinates are rounded to six
        // decimals, so 39.7817213 becomes 39.781721 and −89.6501481 becomes −89.650148.
        assertEquals(Arrays.asList("Kitchen 2024", "Ann Inspector", "200 South 2nd Street", "Springfield", "Detached house", "Ground floor", "Kitchen",
                        "None", "1962", "39.781721,-89.650148"),
                Arrays.asList(set.getMetaDataTag(0), set.getMetaDataTag(21), set.getMetaDataTag(3), set.getMetaDataTag(9), set.getMetaDataTag(14),
                        set.getMetaDataTag(17), set.getMetaDataTag(16), set.getMetaDataTag(19), set.getMetaDataTag(15), set.getMetaDataTag(1)));
        // & 0xff keeps only the low 8 bits, so each calculated code is compared as an unsigned
        // byte. The delay is computed from 36 × 3600 = 129600 seconds and the duration from 1008 ×
        // 3600 = 3628800 seconds.
        assertEquals(DalsatiaDeviceUtility.calculateDelay(36 * 3600) & 0xff, set.getDelayCode());
        assertEquals(DalsatiaDeviceUtility.calculateDuration(1008 * 3600) & 0xff, set.getDurationCode());
    }

    @Test
    public void aNameOutsideTwoToFifteenCharactersIsRefused() {
        // With GPS off and the preset "Attic", the warning is shown and the name field starts out
        // with the preset.
        openSchedule(false, "Attic");
        assertEquals("Attic", text(R.id.dataset_name_editText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gpsWarning).getVisibility());
        // "K" has 1 character and "Kitchen 16 chars" has 16, one on each side of the accepted 2 to
        // 15. Each gets an "Input Format" dialog, which is dismissed before the next try.
        for (String name : new String[]{"K", "Kitchen 16 chars"}) {
            AlertDialog dialog = review(name);
            assertEquals("Input Format", shadowOf(dialog).getTitle().toString());
            dialog.dismiss();
        }
        // The boundary lengths 15 and 2 reach the confirm dialog, whose positive button is never
        // pressed.
        assertTrue(shadowOf(review("Kitchen 15 char")).getMessage().toString().startsWith("Measurement name:\nKitchen 15 char\n"));
        assertTrue(shadowOf(review("Ki")).getMessage().toString().startsWith("Measurement name:\nKi\n"));
        // The condition never holds, so this idles the full 1000 ms and lets anything queued by
        // the reviews run; its false result is not asserted.
        idleMainLooperUntil(() -> false, 1000);
        // No set was added: the instrument still holds the two sets it was installed with, and its
        // pending metadata equals a new byte[512].
        assertEquals(2, instrument.getDataSets().size());
        assertTrue(Arrays.equals(new byte[512], instrument.getPendingMetaData()));
    }

    @Test
    @Config(qualifiers = "nb-rNO")
    public void metaDataSlotsHoldTheFormAndTheProfile() {
        locate(59.9138688, 10.7522454, "Storgata", "5", "0182", "Oslo", "Oslo", "Norge");
        openSchedule(true, null);
        type(R.id.textEmailAddress, "owner@example.com");

        SimulatedInstrument.RecordSet set = scheduleAndWait(review("Basement"));
        // Thirty-four slots, 0 to 33, are compared, so every slot left null in expected must also
        // read null, and tag 34 must be null as well. Slots 1 and 20 both carry the coordinates
        // 59.913869,10.752245, rounded from 59.9138688 and 10.7522454.
        String[] expected = new String[34];
        expected[0] = "Basement";
        expected[1] = expected[20] = "59.913869,10.752245";
        expected[3] = "Storgata 5";
        expected[4] = "0182";
        // locate gives "Oslo" as both city and state, so three slots (5, 8 and 9) hold it. In the
        // US test, slot 9 held the city.
        expected[5] = expected[9] = expected[8] = "Oslo";
        expected[10] = "Norge";
        expected[21] = "Ann Inspector";
        expected[30] = "owner@example.com";
        expected[22] = "Bryggen 1";
        expected[24] = expected[28] = "Bergen";
        expected[26] = "Vestland";
        expected[29] = "Norway";
        expected[33] = "Radon AS";
        for (int tag = 0; tag < expected.length; tag++) assertEquals("tag " + tag, expected[tag], set.getMetaDataTag(tag));
        assertNull(set.getMetaDataTag(34));
    }

    @Test
    public void anInstrumentMadeCurrentWhileTheFormWasStoppedIsScheduledAndLeft() {
        openSchedule(false, null);
        // Pausing and stopping keep the same ScheduleActivity alive while a second instrument is
        // installed and its device menu is opened.
        controller.pause().stop();
        instrument = SimulatedInstrument.install("Radon 306", 30600306L, 2, 30, 6);
        InstrumentRoute.openDeviceMenu(instrument);
        // The restarted form must schedule on the new instrument. scheduleAndWait reads the
        // instrument field, which now holds the Radon 306, and tag 0 is expected to hold "Attic".
        controller.restart().resume();
        assertEquals("Attic", scheduleAndWait(review("Attic")).getMetaDataTag(0));
    }
}
