/*
 * Tests the profile and settings screen opened from the main screen's menu. Values stored in
 * default SharedPreferences are shown, edits are written back when the screen stops, and the
 * UserProfile singleton is cleared to act as a new process before the screen reopens. The tests
 * cover the text fields and the two limits with their input rules. They also cover the unit and
 * paper radio buttons and the background and logo images picked through a content chooser. A last
 * test checks how the unit choice changes the main screen's device rows.
 */
package com.dalsatia.radon.dalsatia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsActivityTest {

    /**
     * The app's default preferences, used both to seed values before the screen opens and to read
     * what it saved.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Each test starts with no profile singleton and no stored settings intent, so neither
        // carries over from an earlier test.
        restartApp();
        IntentsGlobal.settingsProfileActivityIntent = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // The profile is a process-wide singleton: a new process starts without it.
    private static void restartApp() {
        // Clears the private static field instance so the next use of UserProfile builds a new one
        // from the stored preferences.
        ReflectionHelpers.setStaticField(UserProfile.class, "instance", null);
    }

    private static ActivityController<ProfileAndSettingsActivity> openFromMenu(MainActivity main) {
        // clickMenuItem returns false when the menu has no such item; the settings screen is then
        // built from the recorded intent.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_profile_and_setting));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ProfileAndSettingsActivity.class, intent).setup();
    }

    private static ActivityController<ProfileAndSettingsActivity> openFromMenu() {
        // setupActivity takes a fresh MainActivity through create, start and resume, so its
        // options menu exists.
        return openFromMenu(Robolectric.setupActivity(MainActivity.class));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, as typing would leave it, without key events.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    private static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void menuOpensStoredProfileAndEditsAreSavedOnStop() {
        // The 120 stored records show as 5 because the records field is in days (120 / 24).
        prefs.edit().putString(UserProfile.FULL_NAME_KEY, "Ann Lee").putInt(UserProfile.MAX_RECORDS_KEY, 120).commit();
        ActivityController<ProfileAndSettingsActivity> screen = openFromMenu();
        ProfileAndSettingsActivity a = screen.get();
        assertEquals("Ann Lee", text(a, R.id.profile_user_name_editText));
        assertEquals("5", text(a, R.id.profile_max_records_editText));
        assertEquals("5", text(a, R.id.profile_max_datasets_editText));
        assertEquals(a.getString(R.string.app_name) + " v1.0b1", text(a, R.id.versionName));
        // With only the name and records seeded, US units and US Letter are the checked choices.
        assertTrue(checked(a, R.id.us_units_radioButton) && checked(a, R.id.us_letter_radioButton));

        type(a, R.id.profile_max_datasets_editText, "3");
        type(a, R.id.profile_max_records_editText, "7");
        type(a, R.id.profile_company_name_editText, "Acme");
        type(a, R.id.profile_country_editText, "Norway");
        a.findViewById(R.id.metric_units_radioButton).performClick();
        a.findViewById(R.id.A4_radioButton).performClick();
        // Pausing and stopping saves the screen: 7 days are stored as 7 * 24 = 168 hours, and
        // metric is stored as temperature units 0.
        screen.pause().stop();
        assertEquals(7 * 24, prefs.getInt(UserProfile.MAX_RECORDS_KEY, 0));
        assertEquals(0, prefs.getInt(UserProfile.TEMP_UNITS_KEY, 1));

        // A new profile singleton reads everything back, so the reopened screen shows the saved
        // edits and metric units give Bq/m³ and ℃.
        restartApp();
        a = openFromMenu().get();
        assertEquals("3", text(a, R.id.profile_max_datasets_editText));
        assertEquals("7", text(a, R.id.profile_max_records_editText));
        assertEquals("Ann Lee", text(a, R.id.profile_user_name_editText));
        assertEquals("Acme", text(a, R.id.profile_company_name_editText));
        assertEquals("Norway", text(a, R.id.profile_country_editText));
        assertTrue(checked(a, R.id.metric_units_radioButton) && checked(a, R.id.A4_radioButton));
        assertEquals("Bq/m\u00b3", UserProfile.getInstance().radonUnit());
        assertEquals("\u2103", UserProfile.getInstance().tempUnit());
    }

    @Test
    public void emptyOrNonNumericLimitKeepsPreviousValue() {
        prefs.edit().putInt(UserProfile.MAX_DATASETS_KEY, 4).putInt(UserProfile.MAX_RECORDS_KEY, 48).commit();
        ActivityController<ProfileAndSettingsActivity> screen = openFromMenu();
        type(screen.get(), R.id.profile_max_datasets_editText, "many");
        type(screen.get(), R.id.profile_max_records_editText, "10");
        type(screen.get(), R.id.profile_user_name_editText, "Bo");
        screen.pause().stop();
        // The data sets field is read first, so its error keeps both limits; the rest is saved.
        assertEquals(4, prefs.getInt(UserProfile.MAX_DATASETS_KEY, 0));
        assertEquals(48, prefs.getInt(UserProfile.MAX_RECORDS_KEY, 0));
        assertEquals("Bo", prefs.getString(UserProfile.FULL_NAME_KEY, null));

        screen = openFromMenu();
        type(screen.get(), R.id.profile_max_datasets_editText, "2");
        // An empty records field keeps the stored 48, while the valid data sets value 2 is saved.
        type(screen.get(), R.id.profile_max_records_editText, "");
        screen.pause().stop();
        assertEquals(2, prefs.getInt(UserProfile.MAX_DATASETS_KEY, 0));
        assertEquals(48, prefs.getInt(UserProfile.MAX_RECORDS_KEY, 0));
    }

    private static Bitmap waitForFile(File file) throws InterruptedException {
        Bitmap b = null;
        // Tries up to 200 times, 20 ms apart (about 4 s), because the image files may still be
        // written after stop returns; returns null if no file decodes in that time.
        for (int i = 0; i < 200 && (b = BitmapFactory.decodeFile(file.getPath())) == null; i++) {
            Thread.sleep(20);
        }
        return b;
    }

    private static void pick(ProfileAndSettingsActivity a, int button, int result, Uri uri) {
        a.findViewById(button).performClick();
        // The button starts a chooser whose EXTRA_INTENT must be a GET_CONTENT request for any
        // image type.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // Sends the result back as the chooser would: a cancel carries no data, and an OK carries
        // the picked file's Uri.
        shadowOf(a).receiveResult(chooser.intent, result, uri == null ? null : new Intent().setData(uri));
    }

    @Test
    public void pickedImagesAreShownAndStoredAndClearRestoresPlaceholder() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 60 by 40 solid red PNG in the cache dir serves as the picked image; PNG is lossless,
        // so sameAs can compare size and pixels exactly.
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The placeholder is decoded from the same backdrop_white resource, so sameAs can match
        // the shown bitmap against it.
        Bitmap placeholder = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.mipmap.backdrop_white);
        ActivityController<ProfileAndSettingsActivity> screen = openFromMenu();
        ProfileAndSettingsActivity a = screen.get();
        assertTrue(shown(a, R.id.imgBackground).sameAs(placeholder));

        pick(a, R.id.btnLoadImage, Activity.RESULT_OK, Uri.fromFile(picture));
        // A cancelled logo pick leaves the logo placeholder while the background shows the red
        // image.
        pick(a, R.id.btnLoadLogoImage, Activity.RESULT_CANCELED, null);
        assertTrue(shown(a, R.id.imgBackground).sameAs(red));
        assertTrue(shown(a, R.id.imgLogo).sameAs(placeholder));
        pick(a, R.id.btnLoadLogoImage, Activity.RESULT_OK, Uri.fromFile(picture));
        assertTrue(shown(a, R.id.imgLogo).sameAs(red));

        // Stopping writes both images to the files dir as BackgroundImage.png and LogoImage.png.
        screen.pause().stop();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(waitForFile(new File(files, "BackgroundImage.png")).sameAs(red));
        assertTrue(waitForFile(new File(files, "LogoImage.png")).sameAs(red));

        // After a restart both images load from those files, and the clear buttons put the
        // placeholder back in each view.
        restartApp();
        a = openFromMenu().get();
        assertTrue(shown(a, R.id.imgBackground).sameAs(red));
        assertTrue(shown(a, R.id.imgLogo).sameAs(red));
        a.findViewById(R.id.btnClearImage).performClick();
        a.findViewById(R.id.btnClearLogoImage).performClick();
        assertTrue(shown(a, R.id.imgBackground).sameAs(placeholder));
        assertTrue(shown(a, R.id.imgLogo).sameAs(placeholder));
    }

    /**
     * Parses a numeric label of a device row; throws if the label is not a plain number.
     */
    private static float number(View row, int id) {
        return Float.parseFloat(text(row, id));
    }

    /**
     * Overload for a view, here a row rendered by the list adapter, beside the Activity version.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void unitsChoiceChangesDeviceRows() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // 148 Bq/m3 gives 148 / 37 = 4.0 pCi/L in US units.
        SimulatedInstrument instrument = SimulatedInstrument.install("Dalsatia 204", 204, 0, 0, 7);
        instrument.setRadonHour(148);
        instrument.advertise();
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = mainScreen.get().findViewById(R.id.list);
        // Waits up to 20000 ms of looper time for the scan to list the instrument, then renders
        // row 0 through the adapter.
        assertTrue(SimulatedInstrument.idleMainLooperUntil(() -> list.getAdapter().getCount() > 0, 20000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("4.0 pCi/L", text(row, R.id.lblRadonLevelTitle) + " " + text(row, R.id.lblRadonLevelUnit));
        // US units show Fahrenheit, checked against C * 1.8 + 32 within 0.5.
        assertEquals(instrument.getTemperature() * 1.8f + 32, number(row, R.id.lblTemperature), 0.5f);

        // MainActivity is paused while the settings screen is in front and resumed after it stops,
        // so the main screen meets the saved metric choice on resume.
        mainScreen.pause();
        ActivityController<ProfileAndSettingsActivity> screen = openFromMenu(mainScreen.get());
        screen.get().findViewById(R.id.metric_units_radioButton).performClick();
        screen.pause().stop();
        mainScreen.resume();
        assertTrue(SimulatedInstrument.idleMainLooperUntil(() -> list.getAdapter().getCount() > 0, 20000));
        row = list.getAdapter().getView(0, null, list);
        assertEquals("148 Bq/m\u00b3", text(row, R.id.lblRadonLevelTitle) + " " + text(row, R.id.lblRadonLevelUnit));
        // Metric shows Celsius with no decimal point, within 0.7 of the raw value.
        assertEquals(instrument.getTemperature(), number(row, R.id.lblTemperature), 0.7f);
        assertEquals(-1, text(row, R.id.lblTemperature).indexOf('.'));
        instrument.stopAdvertising();
    }
}
