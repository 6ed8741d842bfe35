package com.dalsatia.radon.dalsatia.classes;

import android.content.Context;
import android.util.Log;

import com.dalsatia.radon.dalsatia.classes.chartdata.MeasurementData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

// Keeps measurements per instrument serial and data set start date, one file each in the app's
// own storage, so they survive a new process. They are saved in SI units and loaded in the user's.
public class Cache {
    private static final String TAG = "Cache";
    private static Cache instance;
    private final File dir;

    private Cache(Context context) {
        dir = new File(context.getFilesDir(), "measurements");
    }

    public static void create(Context context) {
        instance = new Cache(context);
    }

    public static Cache getInstance() {
        return instance;
    }

    // Keyed by whole seconds: the instrument's dates have no milliseconds, but the app's dates of
    // one set, made at different times, carry different ones.
    private File file(long serial, Date start) {
        return new File(dir, serial + "-" + start.getTime() / 1000);
    }

    public void saveMeasurements(long serial, Date start, MeasurementData data) {
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(serial, start)))) {
            out.writeObject(data);
        } catch (Exception e) {
            Log.e(TAG, "Could not save measurements", e);
        }
    }

    // Returns null when nothing was saved for this serial and start date.
    public MeasurementData loadMeasurements(long serial, Date start) {
        File f = file(serial, start);
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            MeasurementData data = (MeasurementData) in.readObject();
            if (UserProfile.getInstance().radonUnits == UserProfile.US_UNITS) data.convertFromSiToUsUnits();
            return data;
        } catch (Exception e) {
            Log.e(TAG, "Could not load measurements", e);
            return null;
        }
    }
}
