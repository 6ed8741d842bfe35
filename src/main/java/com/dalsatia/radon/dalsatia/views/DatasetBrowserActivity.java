/*
 * Lists the datasets stored on the current device, grouped under Ongoing, Named and Unnamed
 * headers. onCreate reads the next activity's name from a shared intent to choose the minimum
 * length and warning text, then loadMetaData builds one flat list from the device's metadata, date
 * and length arrays, and fillLists hands that list to a RecyclerView. Datasets shorter than the
 * minimum are marked with an asterisk and make the warning visible. The minimum must be set before
 * loadMetaData runs, and datasets must be filled before fillLists.
 */
package com.dalsatia.radon.dalsatia.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;
import com.dalsatia.radon.dalsatia.classes.MyDatasetBrowserAdapter;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.qualerex.DalsatiaDevice;
import com.qualerex.DalsatiaDeviceDataTypes;
import com.qualerex.DalsatiaDeviceManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The DatasetBrowserActivity shows all the datasets which are available on a device.
 */
public class DatasetBrowserActivity extends BaseFragmentActivity {
    static final String TAG = "DatasetBrowserActivity";
    /**
     * Length in hours a dataset needs: 24 before a report, 2 otherwise.
     */
    int minimumHoursOfData;
    String shortWarning;
    /**
     * Holds only index 0 of the device arrays; this and the next two lists are merged into
     * datasets.
     */
    ArrayList<MyDatasetBrowserAdapter.DataSetDisplayData> ongoing = new ArrayList<>();
    ArrayList<MyDatasetBrowserAdapter.DataSetDisplayData> named = new ArrayList<>();
    ArrayList<MyDatasetBrowserAdapter.DataSetDisplayData> unnamed = new ArrayList<>();
    /**
     * Flat list given to the adapter: each header entry followed by the entries of its group.
     */
    ArrayList<MyDatasetBrowserAdapter.DataSetDisplayData> datasets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datasetbrowser);

        // The next activity decides the minimum dataset length and the warning text.
        String nextActivity = IntentsGlobal.dataSetBrowserActivityIntent.getStringExtra("NextActivity");
        // Only the exact string ReportActivity selects the 24-hour minimum; any other value uses 2
        // hours.
        if (nextActivity.equals("ReportActivity")) {
            minimumHoursOfData = 24;
            shortWarning = getString(R.string.report_dataset_too_short);
        }
        else {
            minimumHoursOfData = 2;
            shortWarning = getString(R.string.chart_dataset_too_short);
        }

        // Runs after the minimum is chosen and before fillLists, which shows whatever datasets
        // holds at that point.
        loadMetaData();
        fillLists();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadMetaData() {
        final TextView dataLengthWarning = findViewById(R.id.datasetLengthWarning);
        // The text is always set, but visibility is only ever switched to VISIBLE below, so the
        // layout's own setting decides whether it shows when every dataset is long enough.
        dataLengthWarning.setText(shortWarning);
        DalsatiaDevice currentDevice = DalsatiaDeviceManager.getInstance(this).getCurrentDevice();
        if(currentDevice.getMetaDataArray() != null) {
            // At most maxNumberOfDatasets entries are read; with 10 on the device and a limit of
            // 5, indices 0 to 4 are shown. The metadata, date and length arrays are read at the
            // same index, so they have to line up.
            for (int i = 0; i < Math.min(currentDevice.getMetaDataArray().size(), UserProfile.getInstance().maxNumberOfDatasets); i++) {
                DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData mData = new DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData(currentDevice.getMetaDataArray().get(i));
                DalsatiaDeviceDataTypes.DalsatiaDataSet data = currentDevice.getDataSetDateArray().get(i);
                int length = currentDevice.getDataSetLengthArray().get(i);

                Boolean longEnough = false;
                if (length >= minimumHoursOfData) {
                    longEnough = true;
                }
                else {
                    dataLengthWarning.setVisibility(View.VISIBLE);
                }

                // Getting extra metadata for organizing data
                String datasetName = mData.getMetaData().get(0);
                // [NoName] is used only for the log and the Unnamed test; the display entries
                // still receive the raw metadata name.
                if (datasetName == null) {
                    datasetName = "[NoName]";
                }
                Log.d(TAG, "DataSetName: " + datasetName);

                // Index 0 is listed as the ongoing dataset and shows only its length, without a
                // start date.
                if (i == 0) {
                    ongoing.add(new MyDatasetBrowserAdapter.DataSetDisplayData(mData.getMetaData().get(0), "Length: " + formatHoursLength(length) + (longEnough ? "" : "*"), i, longEnough));
                }
                else {
                    // Any name containing Unnamed, case-sensitive, joins the unnamed group; all
                    // others, [NoName] included, count as named.
                    if (datasetName.contains("Unnamed")) {
                        unnamed.add(new MyDatasetBrowserAdapter.DataSetDisplayData(mData.getMetaData().get(0), dataSetBrowserDetailsFormatter(data != null ? data.getStartDateOfDataSet() : null, length) + (longEnough ? "" : "*"), i, longEnough));
                    }
                    else {
                        named.add(new MyDatasetBrowserAdapter.DataSetDisplayData(mData.getMetaData().get(0), dataSetBrowserDetailsFormatter(data != null ? data.getStartDateOfDataSet() : null, length) + (longEnough ? "" : "*"), i, longEnough));
                    }
                }
            }
            datasets.clear();
            // A header is added only when its group has entries, so empty groups leave no header
            // behind.
            if (ongoing.size() > 0) {
                datasets.add(new MyDatasetBrowserAdapter.DataSetDisplayData("Ongoing"));
                datasets.addAll(ongoing);
            }
            if (named.size() > 0) {
                datasets.add(new MyDatasetBrowserAdapter.DataSetDisplayData("Named"));
                datasets.addAll(named);
            }
            if (unnamed.size() > 0) {
                datasets.add(new MyDatasetBrowserAdapter.DataSetDisplayData("Unnamed"));
                datasets.addAll(unnamed);
            }
        }
        else {
            // Only logged; datasets stays empty and the list shows no rows.
            Log.e(TAG, "No meta data available!");
        }
    }

    private void fillLists() {
        RecyclerView recyclerView = findViewById(R.id.dataset_recycler_view);
        // A limit of 0 for view type 0 keeps those rows from being recycled, so each one is bound
        // to a freshly created view.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        fillRecyclerView(recyclerView, datasets);
    }

    /**
     * Filling the recyclerview with the correct styling and linelayout
     * @param recyclerView Handle to the recyclerview
     * @param list The list of datasets.
     */
    private void fillRecyclerView(RecyclerView recyclerView, ArrayList<MyDatasetBrowserAdapter.DataSetDisplayData> list) {
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        MyDatasetBrowserAdapter a = new MyDatasetBrowserAdapter(list);
        if (recyclerView != null) {
            recyclerView.setAdapter(a);
        }
    }

    private String dataSetBrowserDetailsFormatter(Date startDateOfDataSet, int length) {
        // Format internal dates
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        if (startDateOfDataSet != null) {
            calendar.setTime(startDateOfDataSet);
            // The start is shown one hour earlier than stored; a stored 10:00 appears as 09:00 in
            // the default locale's short date-time form.
            calendar.add(Calendar.HOUR, -1);
            startDateOfDataSet = calendar.getTime();
        }
        String startDateOfDataSetText;
        if (startDateOfDataSet != null) {
            startDateOfDataSetText = df.format(startDateOfDataSet);
        }
        else {
            // Used when the dataset has no date entry or that entry has no start date.
            startDateOfDataSetText = "No dates available";
        }
        return ("Length: " + formatHoursLength(length) + ", Start date: " + startDateOfDataSetText);
    }

    /**
     * Examples: 0 gives "0 hours. Two hours…". A length below the minimum, such as 1 of 2, gives
     * "1 hour. One hour…", and 5 of 24 gives "5 hours. 19 hours…". 48 gives "48 hours". 100
     * gives "4 days" because of integer division. 400
     * gives "2 weeks".
     */
    private String formatHoursLength(int length) {
        // Zero always reports two hours remaining, whatever the minimum is, so in report mode it
        // differs from the general message in the next branch.
        if(length == 0) {
            return String.valueOf(length) + " hours. Two hours until the data can be presented";
        } else if(length < minimumHoursOfData) {
            return String.valueOf(length) + (length == 1 ? " hour. " : " hours. ") + (minimumHoursOfData - length == 1 ? "One hour" : (minimumHoursOfData - length) + " hours") + " until the data can be presented";
        } else if(length < 72) {
            return String.valueOf(length) + " hours";
        } else if(length < 360) {
            return String.valueOf(length/24) + " days";
        } else {
            return String.valueOf(length/168) + " weeks";
        }
    }

}
