/*
 * Tests the data set browser on a device built in memory. connectDevice fills the lists the
 * browser reads and puts the device into the DalsatiaDeviceManager singleton. rows builds the
 * browser for a chosen next screen and renders every adapter position as text. One test checks
 * grouping into Ongoing, Named and Unnamed, the wording of lengths and the minimum length for each
 * next screen. The other checks that a tapped header starts nothing while a tapped data row starts
 * the next screen.
 */
package com.dalsatia.radon.dalsatia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.MyDatasetBrowserAdapter;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.qualerex.DalsatiaDevice;
import com.qualerex.DalsatiaDeviceDataTypes;
import com.qualerex.DalsatiaDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatasetBrowserActivityTest {

    /** The device the read-out chain would leave behind: per set its name, start date and length. */
    private static void connectDevice(String[] names, int[] lengths) throws Exception {
        // The three lists are parallel, so entry i of each belongs to set i; each call replaces
        // the whole current device.
        DalsatiaDevice device = new DalsatiaDevice();
        device.metaDataArray = new ArrayList<>();
        device.dataSetDateArray = new ArrayList<>();
        device.dataSetLengthArray = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData meta = new DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData();
            // Only meta-data slot 0, the name, is set before the meta data is serialised to the
            // bytes a device would store.
            meta.getMetaData().set(0, names[i]);
            ArrayList<Byte> raw = new ArrayList<>();
            for (byte b : meta.getDataFromMetaDataLibrary()) raw.add(b);
            device.metaDataArray.add(raw);
            // A notification with no bytes gives a set whose time fields are then set directly;
            // each set starts one day (86400000 ms) before the previous one.
            DalsatiaDeviceDataTypes.DalsatiaDataSet set = new DalsatiaDeviceDataTypes.DalsatiaDataSet(new DalsatiaDeviceDataTypes.DalsatiaASRNotification(new byte[0]));
            set.baseTime = new Date(1700000000000L - i * 86400000L);
            set.timeoffset = 0;
            device.dataSetDateArray.add(set);
            device.dataSetLengthArray.add(lengths[i]);
        }
        // mCurrentDevice is private, so reflection sets it on the manager singleton that the
        // browser reads.
        Field current = DalsatiaDeviceManager.class.getDeclaredField("mCurrentDevice");
        current.setAccessible(true);
        current.set(DalsatiaDeviceManager.getInstance(RuntimeEnvironment.getApplication()), device);
    }

    /** Each row of the list as "header" or "name | details". */
    private static ArrayList<String> rows(String nextActivity) {
        // The profile singleton is created, and the launch intent carrying the next screen's name
        // is stored in IntentsGlobal before the browser is built from it.
        UserProfile.create(RuntimeEnvironment.getApplication());
        IntentsGlobal.dataSetBrowserActivityIntent = new Intent(RuntimeEnvironment.getApplication(), DatasetBrowserActivity.class)
                .putExtra(MyDatasetBrowserAdapter.NEXT_ACTIVITY, nextActivity);
        DatasetBrowserActivity activity = Robolectric.buildActivity(DatasetBrowserActivity.class, IntentsGlobal.dataSetBrowserActivityIntent).setup().get();
        RecyclerView list = activity.findViewById(R.id.dataset_recycler_view);
        ArrayList<String> rows = new ArrayList<>();
        TextView warning = activity.findViewById(R.id.datasetLengthWarning);
        // Entry 0 of the result is the warning line, so the list's rows start at index 1.
        rows.add(warning.getVisibility() == View.VISIBLE ? "warning: " + warning.getText() : "no warning");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets a fresh holder bound through the adapter, so every row is read
            // whether or not it would be laid out; view type 0 is used for all.
            MyDatasetBrowserAdapter.ViewHolder h = (MyDatasetBrowserAdapter.ViewHolder) list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(h, i);
            // A hidden card marks a header row; a data row that does not take clicks is marked as
            // disabled.
            rows.add(h.cardView.getVisibility() == View.GONE ? h.mDetailHeader.getText().toString()
                    : h.mDatasetNameTextView.getText() + " | " + h.mDetailTextView.getText() + (h.itemView.isClickable() ? "" : " (disabled)"));
        }
        return rows;
    }

    @Test
    public void setsAreGroupedWithTheirLengthsAndShortOnesMarked() throws Exception {
        connectDevice(new String[]{"Basement 5", "Kitchen", "Unnamed 2", "Office", "Unnamed 1"}, new int[]{1, 48, 100, 400, 0});
        // no start date was read for "Unnamed 2"
        DalsatiaDeviceManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentDevice().dataSetDateArray.set(2, null);
        // Set 0 is the ongoing one. In this data, plain names fall under Named and "Unnamed N"
        // names under Unnamed. Lengths read 1 as one hour short of the 2-hour minimum, 48 as 48
        // hours, 100 as 4 days, 400 as 2 weeks and 0 as two hours short. Rows that are too short
        // end with an asterisk and are disabled, and the [^*] patterns check that the others do
        // not end with one.
        ArrayList<String> rows = rows("ChartActivity");
        assertEquals("warning: Data sets shorter than 2 hours cannot be charted.", rows.get(0));
        assertEquals("Ongoing", rows.get(1));
        assertEquals("Basement 5 | Length: 1 hour. One hour until the data can be presented* (disabled)", rows.get(2));
        assertEquals("Named", rows.get(3));
        assertTrue(rows.get(4), rows.get(4).matches("Kitchen \\| Length: 48 hours, Start date: .+[^*]"));
        assertTrue(rows.get(5), rows.get(5).matches("Office \\| Length: 2 weeks, Start date: .+[^*]"));
        assertEquals("Unnamed", rows.get(6));
        // With no start date the row says so and stays clickable, since 100 hours is above the
        // minimum.
        assertEquals("Unnamed 2 | Length: 4 days, Start date: No dates available", rows.get(7));
        assertTrue(rows.get(8), rows.get(8).matches("Unnamed 1 \\| Length: 0 hours. Two hours until the data can be presented, Start date: .+\\* \\(disabled\\)"));
        assertEquals(9, rows.size());

        // For reports the minimum is 24 hours, so 30 passes and 23 is one hour short.
        connectDevice(new String[]{"Basement 5", "Kitchen"}, new int[]{30, 23});
        rows = rows("ReportActivity");
        assertEquals("warning: Data sets shorter than 24 hours cannot be reported.", rows.get(0));
        assertEquals("Basement 5 | Length: 30 hours", rows.get(2));
        assertTrue(rows.get(4), rows.get(4).matches("Kitchen \\| Length: 23 hours. One hour until the data can be presented, Start date: .+\\* \\(disabled\\)"));
    }

    /** A finger tap on the row at the given list position, then the posted click runs. */
    private static void tap(RecyclerView list, int position) {
        // getChildAt counts laid-out children, which match adapter positions here only while every
        // row fits on screen.
        View row = list.getChildAt(position);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events point 5 pixels inside the row's top-left corner and carry time 0.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getLeft() + 5, row.getTop() + 5, 0));
        }
        // Without this idle, the click handler would not yet have run when the test reads the
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedHeaderOpensNoDataSet() throws Exception {
        connectDevice(new String[]{"Basement 5", "Kitchen"}, new int[]{30, 48});
        UserProfile.create(RuntimeEnvironment.getApplication());
        IntentsGlobal.dataSetBrowserActivityIntent = new Intent(RuntimeEnvironment.getApplication(), DatasetBrowserActivity.class)
                .putExtra(MyDatasetBrowserAdapter.NEXT_ACTIVITY, "ChartActivity");
        DatasetBrowserActivity activity = Robolectric.buildActivity(DatasetBrowserActivity.class, IntentsGlobal.dataSetBrowserActivityIntent).setup().get();
        RecyclerView list = activity.findViewById(R.id.dataset_recycler_view);
        // Child 0 is the Ongoing header and child 1 Basement 5, so child 2 is the Named header.
        assertEquals("Named", ((TextView) list.getChildAt(2).findViewById(R.id.dataset_row_header)).getText().toString());
        tap(list, 2);
        // Kitchen is entry 1 of the device lists, so its tap must carry set index 1.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(list, 3); // the "Kitchen" row below it
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra(MyDatasetBrowserAdapter.DATASET_INDEX, -1));
    }
}
