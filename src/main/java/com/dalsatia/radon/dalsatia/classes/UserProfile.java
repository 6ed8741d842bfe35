/*
 * Keeps one process-wide profile that create builds from a Context and getInstance hands out. The
 * constructor immediately reads every setting from the app's default SharedPreferences and two PNG
 * images from the app's files directory. Callers change the public fields directly and then call
 * saveProfile, which commits the settings synchronously and writes the images off the calling
 * thread. A first-run flag lives in the same preferences under its own literal key, outside the
 * load/save pair. radonUnit and tempUnit turn the stored unit choices into display labels.
 */
package com.dalsatia.radon.dalsatia.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

// Singleton class which contains the current user profile and all local user settings for
// the application.

public class UserProfile {
	// Constants:
	public static final int US_UNITS = 1; // Available units, either SI or US.
	/**
	 * radonUnits and tempUnits hold one of these two values; the label helpers test only for
	 * METRIC_UNITS, so any value other than 0 gets the US label.
	 */
	public static final int METRIC_UNITS = 0;

	/**
	 * MAX_DATASETS and MAX_RECORDS are only defaults: loadProfile replaces the instance limits
	 * with whatever is stored under MaxDatasets and MaxRecords, falling back to these when the
	 * keys are absent.
	 */
	public static final int MAX_DATASETS = 5; // Max number of data sets allowed at one time.
	public static final int MAX_RECORDS = 2160; // Max number of DataSetRecords per data set
												// allowed at one time.
	public static final String MAX_DATASETS_KEY = "MaxDatasets";
	public static final String MAX_RECORDS_KEY = "MaxRecords";
	public static final String FULL_NAME_KEY = "FullName";
	public static final String FIRST_NAME_KEY = "FirstName";
	public static final String LAST_NAME_KEY = "LastName";
	public static final String COMPANY_KEY = "Company";
	public static final String EMAIL_KEY = "Email";
	public static final String ADDRESS_KEY = "Address";
	public static final String ZIP_CODE_KEY = "ZipCode";
	public static final String CITY_KEY = "City";
	public static final String STATE_KEY = "State";
	public static final String COUNTRY_KEY = "Country";
	public static final String RADON_UNITS_KEY = "RadonUnits";
	public static final String TEMP_UNITS_KEY = "TempUnits";
	public static final String PAPER_SIZE_KEY = "PaperSize";
	public static final String DELAYED_EVENT_ID_KEY = "delayedEventID";

	// Data section:
	private Context context;
	static UserProfile instance;
	public int maxNumberOfDatasets = MAX_DATASETS; // Number of data sets currently allowed in this version.
	public int maxNumberOfRecordsPerDataset = MAX_RECORDS; // Number of data set values per data set allowed in this version.

	public String fullName = "";
	public String FirstName = "";
	public String LastName = "";
	public String company = "";
	public String email = "";
	public String address = "";
	public String zipCode = "";
	public String city = "";
	public String state = "";
	public String country = "";
	public String language = "";

	public int radonUnits = US_UNITS;
	public int tempUnits = US_UNITS;

	public String delayedEventID = "";
	public int paperSize = 1;
	/**
	 * The two bitmaps are not kept in SharedPreferences; they come from BackgroundImage.png and
	 * LogoImage.png in the files directory, and stay null when those files are absent.
	 */
	public Bitmap backgroundImage = null;
	public Bitmap logoImage = null;

	// *******************************************************************
	// Creates an instance of this class. The create method must be called before
	// the getInstance method can be used.
	public static void create(Context _context){
		// A second create call is ignored, even with a different Context, so the Context from the
		// first call is the one used for every later load and save.
		if (instance == null) {
			instance = new UserProfile(_context);
		}
	}

	public static UserProfile getInstance(){
		// Every caller, including the formatting methods of DataSetFormat, depends on create
		// having run first, or this throws.
		if (instance == null) {
			throw new RuntimeException("Not created yet!");
		}

		return instance;
	}

	// *******************************************************************
	// Constructor. Declare private.
	private UserProfile(Context context){
		this.context = context;
		// Loading here means a profile built with a non-null context is already filled from
		// storage when getInstance first returns it.
		loadProfile();
	}


	// *******************************************************************
	// Loads the profile settings.
	public void loadProfile(){
		if (context != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			maxNumberOfDatasets = settings.getInt(MAX_DATASETS_KEY, MAX_DATASETS);
			maxNumberOfRecordsPerDataset = settings.getInt(MAX_RECORDS_KEY, MAX_RECORDS);

			fullName = settings.getString(FULL_NAME_KEY, "");
			FirstName = settings.getString(FIRST_NAME_KEY, "");
			LastName = settings.getString(LAST_NAME_KEY, "");
			company = settings.getString(COMPANY_KEY, "");
			email = settings.getString(EMAIL_KEY, "");
			address = settings.getString(ADDRESS_KEY, "");
			zipCode = settings.getString(ZIP_CODE_KEY, "");
			city = settings.getString(CITY_KEY, "");
			state = settings.getString(STATE_KEY, "");
			country = settings.getString(COUNTRY_KEY, "");

			radonUnits = settings.getInt(RADON_UNITS_KEY, US_UNITS);
			tempUnits = settings.getInt(TEMP_UNITS_KEY, US_UNITS);
			paperSize = settings.getInt(PAPER_SIZE_KEY, 1);
			delayedEventID = settings.getString(DELAYED_EVENT_ID_KEY, "");

			// The images load after the preferences; both helpers use context without their own
			// null check, so they rely on the check above.
			loadImage();
			loadLogo();
		}
	}

	// *******************************************************************
	// Saves the profile settings.
	public void saveProfile(){
		if (context != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();

			editor.putInt(MAX_DATASETS_KEY, maxNumberOfDatasets);
			editor.putInt(MAX_RECORDS_KEY, maxNumberOfRecordsPerDataset);

			editor.putString(FULL_NAME_KEY, fullName);
			editor.putString(FIRST_NAME_KEY, FirstName);
			editor.putString(LAST_NAME_KEY, LastName);
			editor.putString(COMPANY_KEY, company);
			editor.putString(EMAIL_KEY, email);
			editor.putString(ADDRESS_KEY, address);
			editor.putString(ZIP_CODE_KEY, zipCode);
			editor.putString(CITY_KEY, city);
			editor.putString(STATE_KEY, state);
			editor.putString(COUNTRY_KEY, country);

			editor.putInt(RADON_UNITS_KEY, radonUnits);
			editor.putInt(TEMP_UNITS_KEY, tempUnits);

			editor.putInt(PAPER_SIZE_KEY, paperSize);
			editor.putString(DELAYED_EVENT_ID_KEY, delayedEventID);

			// commit writes synchronously and reports failure only through its return value, which
			// is logged; the method still goes on to save the images.
			boolean success = editor.commit();
			if (!success) {
				Log.e(getClass().getName(), "UNABLE TO SAVE PREFERENCES!");
			}

			// Save the logo and background images.
			AsyncTask.execute(this::saveImage);
			// Both image writes are queued on AsyncTask's default serial executor, so saveProfile
			// returns before the PNG files are written and the two writes run one after the other.
			AsyncTask.execute(this::saveLogo);

		}
	}

	// *******************************************************************
	// Return true if this is the first run since install.
	@SuppressWarnings("all")
	public boolean isFirstRun() {
		if (context != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The flag defaults to true, so a device that has never stored it, or a profile
			// without a context, counts as a first run.
			return settings.getBoolean("isFirstRun", true);
		} else {
			return true;
		}
	}

	// *******************************************************************
	// Flags whether this is the first run.
	@SuppressWarnings("deprecation")
	public void setFirstRun (boolean _isFirstRun) {
		if (context != null) {
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isFirstRun", _isFirstRun).apply();
			editor.apply();
		}
	}

	// *******************************************************************
	// Stores the provided image for use later.
	void saveImage() {
		// A null bitmap returns here and leaves any earlier BackgroundImage.png on disk, so the
		// next loadImage brings that image back.
		if(backgroundImage == null) {
			return;
		}

		File file = new File(context.getFilesDir(), "BackgroundImage.png");
		try (FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath())) {
			// The quality argument of 100 is ignored for PNG, which is lossless; a write failure
			// is only printed and the method returns normally.
			backgroundImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	// *******************************************************************
	// Stores the provided image for use later.
	void saveLogo() {
		if(logoImage == null) {
			return;
		}

		File file = new File(context.getFilesDir(), "LogoImage.png");
		try (FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath())) {
			logoImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	// *******************************************************************
	// Loads the provided image for use later.
	void loadImage() {
		try {
			File file = new File(context.getFilesDir(), "BackgroundImage.png");
			// A missing file sets the field to null, an undecodable file also yields null from
			// decodeFile, and an exception leaves the previous bitmap in place.
			backgroundImage = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	// *******************************************************************
	// Loads the provided image for use later.
	void loadLogo() {
		try {
			File file = new File(context.getFilesDir(), "LogoImage.png");
			logoImage = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public String radonUnit() {
		// Returns the metric label only when radonUnits equals METRIC_UNITS; every other value,
		// including US_UNITS, gives pCi/L.
		return radonUnits == METRIC_UNITS ? "Bq/m\u00b3" : "pCi/L";
	}

	public String tempUnit() {
		return tempUnits == METRIC_UNITS ? "\u2103" : "\u2109";
	}

	public String humidityUnit() {
		return "%rH";
	}


}
