/*
 * Lists nearby instruments found over Bluetooth, then downloads a chosen instrument's stored
 * information before opening the device screen. Scanning is switched by a button and by onResume
 * and onPause, and guarded by the scanning flag. A timer on timeOutScanning ends each scan after
 * five seconds, and a scan that finds nothing leads to an offer to restart Bluetooth. The device
 * manager singleton in dMan supplies the device list the adapter shows and reports events through
 * the callback from createCallback. After a connection, a per-device callback drives a chain of
 * requests, each started from the previous answer: sensor values, data set count, record counts,
 * metadata, clock, firmware version, serial number and delay, start dates, and finally the device
 * menu screen.
 */
package com.dalsatia.radon.dalsatia.views;

import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aws.mobile.AWSMobileClient;
import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;
import com.dalsatia.radon.dalsatia.classes.Cache;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.qualerex.DalsatiaBluetoothRestarter;
import com.qualerex.DalsatiaDevice;
import com.qualerex.DalsatiaDeviceCallBack;
import com.qualerex.DalsatiaDeviceDataTypes;
import com.qualerex.DalsatiaDeviceManager;
import com.qualerex.DalsatiaDeviceManagerCallBack;
import com.qualerex.DalsatiaDeviceUtility;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseFragmentActivity {

    public static final String TAG = "MainActivity";
    ProgressBar scanningProgressBar;
    Button btnToggleScan;
    ListView listView;

    /**
     * Set only by initDeviceManager, so it stays null until Bluetooth has been found enabled at
     * least once; reloadDevicesList and the scan methods need it set before a scan begins.
     */
    DalsatiaDeviceManager dMan;
    /**
     * Holds at most the pending five-second stop task; starting or stopping a scan first clears it
     * with removeCallbacksAndMessages(null), so an older timer can't end a newer scan.
     */
    Handler timeOutScanning = new Handler();


    /**
     * True from startScanning until stopScanning; both methods test it first, so repeated calls
     * are harmless and dMan is told to start or stop only once per scan.
     */
    boolean scanning = false;
    /**
     * Created on the first reloadDevicesList call and kept afterwards; its data field is set to
     * the manager's device list there, and the manager callbacks then only call
     * notifyDataSetChanged on it.
     */
    DalsatiaDeviceAdapter listViewAdapter;
    /**
     * One dialog serves the whole connection; each download step changes its message instead of
     * opening a new dialog.
     */
    MainActivity.DeviceLoadingProgress deviceLoadingProgress;

    /*
        Creates main activity
        Sets up connection to AWS mobile
        Creates user profile and cache, and sets up the device list
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialise AWS Mobile Client
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
        // UserProfile and Cache are created here with the application context;
        // UserProfile.getInstance() is read later in the download chain for maxNumberOfDatasets.
        UserProfile.create(getApplicationContext());
        Cache.create(getApplicationContext());

        scanningProgressBar = findViewById(R.id.scanning_ProgressBar);
        // Built now but shown only when handleCellClickWithDevice is called for a device.
        deviceLoadingProgress = new MainActivity.DeviceLoadingProgress(this, "Connecting to device");


        btnToggleScan = findViewById(R.id.btnToggleScan);

        // The bar is visible only while a scan runs; startScanning and stopScanning switch it.
        scanningProgressBar.setVisibility(View.INVISIBLE);

        View.OnClickListener listener = createScanButtonListener();
        btnToggleScan.setOnClickListener(listener);

        listView = findViewById(R.id.list);
        listView.setEmptyView(View.inflate(this, R.layout.device_list_no_devices, null));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


    }

    /*
        Creates and returns view.onClickListener.
        onClick starts scanning for instruments if scanning is off, and stops scanning for instruments if already scanning.
     */
    private View.OnClickListener createScanButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bluetooth must be on before anything else; without it the manager is not fetched
                // and the click ends with the toast.
                if (!btManager.getAdapter().isEnabled()) {
                    Toast.makeText(getApplicationContext(), "Bluetooth must be enabled to scan for instruments", Toast.LENGTH_LONG).show();
                    return;
                }

                // Fetches the manager and reinstalls the callback on every click, so dMan is set
                // before startScanning or stopScanning touches it; the check just above means this
                // returns true here.
                initDeviceManager();
                if (scanning) {
                    stopScanning();
                } else {
                    startScanning();
                }
            }
        };
    }


    /**
     * Starts scanning for instruments
     */
    private void startScanning() {
        // Keeps a second call from restarting the manager's scan or stacking a second timer.
        if (scanning) return;

        timeOutScanning.removeCallbacksAndMessages(null);
        scanning = true;
        // Empties the manager's list before the new scan, so the rows show only devices found in
        // this run.
        reloadDevicesList();

        dMan.startScanning();

        btnToggleScan.setText(R.string.stop_scan);
        scanningProgressBar.setVisibility(View.VISIBLE);




        // Stops the scanning-process after 5 seconds.
        final MainActivity activity = this;
        // 5*1000 gives 5000 milliseconds; the lambda calls stopScanning, which clears the handler
        // and, if nothing was found, may ask to restart Bluetooth.
        timeOutScanning.postDelayed(() -> activity.stopScanning(), 5*1000);
    }

    /**
     Stops scanning for instruments
     */

    private void stopScanning(){
        // Cleared before the guard, so a pending timer is dropped even when no scan is marked as
        // running.
        timeOutScanning.removeCallbacksAndMessages(null);
        // On a fresh activity scanning is false, so this returns before dMan, which may still be
        // null, is touched.
        if (!scanning) return;
        scanning = false;

        dMan.stopScanning();
        btnToggleScan.setText(R.string.start_scan);
        scanningProgressBar.setVisibility(View.INVISIBLE);
        // Reached only after startScanning set scanning and reloadDevicesList created the adapter,
        // so listViewAdapter is set here. A scan that found nothing offers a Bluetooth restart,
        // unless the screen is being left.
        if (listViewAdapter.data.size() == 0 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            askUserToRestartBluetooth();
        }
    }


    /*
        Creates top menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and returns super's result; the only item acted on is
        // action_profile_and_setting in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
        Listen to the input on top menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_profile_and_setting) {
            // The intent is built once and kept in IntentsGlobal, so later menu taps reuse the
            // same Intent object.
            if (IntentsGlobal.settingsProfileActivityIntent == null) {
                IntentsGlobal.settingsProfileActivityIntent = new Intent(getApplicationContext(), ProfileAndSettingsActivity.class);
            }
            startActivity(IntentsGlobal.settingsProfileActivityIntent);
        }

        // Returns true for every item, including unmatched ones, so no item is passed on to the
        // superclass.
        return true;
    }

    /**
     * Clears the list of devices currently in the devices list and adds known devices again
     */
    public void reloadDevicesList() {
        // Guards only the clear; creating the adapter below still reads dMan, so the first call
        // needs initDeviceManager to have run, which holds for startScanning, the caller here.
        if (dMan != null) {
            dMan.clearDevs();
        }
        if (listViewAdapter == null) {
            listViewAdapter = new DalsatiaDeviceAdapter(this,dMan.getDalsatiaDeviceList());
            listViewAdapter.mainActivity = this;
            listView.setAdapter(listViewAdapter);
        }

        // Re-read after clearDevs so the adapter shows the manager's current list;
        // notifyDataSetChanged then redraws the rows.
        listViewAdapter.data = dMan.getDalsatiaDeviceList();
        listViewAdapter.notifyDataSetChanged();
    }

    /*
        Tells Device manager to connect to the clicked device
     */
    public void handleCellClickWithDevice(DalsatiaDevice device) {

        if (device != null) {
            // Scanning ends before the connect request, which also drops the pending five-second
            // timer.
            stopScanning();
            dMan.connectDalsatiaDevice(device);

        }
        // The dialog stays up until didFetchDatesForDataSet dismisses it at the end of the
        // download chain, or until its Cancel button is pressed.
        deviceLoadingProgress.setMessage("Connecting ...");
        deviceLoadingProgress.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets any scan still marked as running, so startScanning below begins a fresh scan with
        // a new timer instead of returning at its guard.
        stopScanning();
        // With Bluetooth off no scan starts here; the scan button then shows a toast until it is
        // turned on.
        if (initDeviceManager()) {
            startScanning();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending timer, so it can't fire stopScanning after the activity has been
        // paused.
        stopScanning();
    }

    /**
     * Initializes the device manager - takes care of the following operations:
     * 1) get singleton instance
     * 2) make a callback functions with the device manager
     *
     * @return true when initialized occurred as planned, false otherwise
     */
    private boolean initDeviceManager() {

        // Returns before touching the manager, leaving dMan as it was, possibly null.
        if (!btManager.getAdapter().isEnabled()) {
            Log.e(TAG, "Bluetooth not enabled!");
            return false;
        }
        // get instance of DeviceManager singleton
        dMan = DalsatiaDeviceManager.getInstance(this);

        // set callback functions
        dMan.mDalsatiaDeviceManagerCallback = createCallback();
        // Reaching here means dMan holds the manager and a fresh callback from createCallback,
        // replacing any callback set by an earlier call.
        return true;
    }

    private void askUserToRestartBluetooth() {
        // Built on the window's context with the DalsatiaScheduleDialog style; the negative button
        // has no listener, so it only closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this.getWindow().getContext(), R.style.DalsatiaScheduleDialog);
        alert.setMessage("If there are instruments nearby that cannot be found it may be necessary to restart Bluetooth on this mobile device. \n Do you want to restart Bluetooth now?");

        final MainActivity activity = this;
        alert.setPositiveButton("Yes", (dialog,which) -> {
            Toast.makeText(activity.getApplicationContext(), "Bluetooth is being restarted. Please wait.", Toast.LENGTH_SHORT).show();

            // Runs when the restarter reports completion; startScanning then clears the list and
            // begins a new five-second scan.
            DalsatiaBluetoothRestarter.RestartCompleted callBack = () -> {
                Toast.makeText(activity.getApplicationContext(), "Bluetooth has been restarted", Toast.LENGTH_LONG).show();
                activity.startScanning();
            };
            
            // The restarter gets the adapter from btManager and the completion callback above,
            // which leads back into scanning.
            DalsatiaBluetoothRestarter rst = new DalsatiaBluetoothRestarter(activity.getApplicationContext(), activity.btManager.getAdapter(), callBack);
            rst.resetBluetooth();
        });
        alert.setNegativeButton(R.string.cancel, null);

        AlertDialog dia = alert.create();
        dia.show();


    }


    /**
     * Builds the manager-level listener: scan events refresh the device list, enabledNotifications
     * starts the download chain, and the other events are ignored or only logged.
     */
    private DalsatiaDeviceManagerCallBack createCallback() {

        return new DalsatiaDeviceManagerCallBack() {

            @Override
            public void didDetectNewDalsatiaDevice(DalsatiaDevice newDalsatiaDevice) {
                Log.d(TAG, "Found new device : " + newDalsatiaDevice.getmDevice().getName());
                // Only redraws the rows; the adapter shows the manager's list, so new entries
                // appear once it is notified.
                listViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void didUpdateScanData(DalsatiaDevice selectedDalsatiaDevice) {
                listViewAdapter.notifyDataSetChanged();

            }

            @Override
            public void gotConnected(DalsatiaDevice selectedDalsatiaDevice) {
                Log.d(TAG, "gotConnected to " + selectedDalsatiaDevice.getmDevice().getName());
                // Posted to the UI thread because the dialog is a view; every message change in
                // these callbacks is posted the same way.
                MainActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        deviceLoadingProgress.setMessage("Connecting to device ...");
                    }
                });
            }

            @Override
            public void gotDisconnected(DalsatiaDevice disconnectedDalsatiaDevice) {

            }

            @Override
            public void gotReady(DalsatiaDevice readyDalsatiaDevice) {
                Log.d(TAG, "gotReady : " + readyDalsatiaDevice.getmDevice().getName() );
            }

            @Override
            public void enabledNotifications(DalsatiaDevice dalsatiaDevice)
            {
                Log.d(TAG, "enabledNotifications : " + dalsatiaDevice.getmDevice().getName());
                // Each device that enables notifications gets its own listener instance, so
                // totalDataSets belongs to that device's download. The chain starts with
                // readAllCurrentSensorValues just below, answered by didUpdateCurrentSensorData.
                dalsatiaDevice.setDeviceCallBack(new DalsatiaDeviceCallBack() {

                    // Number of data sets the chain walks, set in didCountNumberOfDataSets to the
                    // smaller of the device's count and the profile's maxNumberOfDatasets; 10 sets
                    // on the device with a limit of 4 gives 4, so sets 0 to 3 are read.
                    int totalDataSets;

                    @Override
                    public void didSendFirmwareUpdate() {

                    }

                    @Override
                    public void failedToSendFirmwareUpdate() {

                    }

                    @Override
                    public void firmwareProgressUpdate(int percentage) {

                    }

                    @Override
                    public void didUpdateCurrentSensorData(DalsatiaDevice dev) {
                        Log.d(TAG, "didUpdateCurrentSensorData");
                        // Wraps the device's latest readings; the three static helpers turn the
                        // raw fields into values for the log only.
                        DalsatiaDeviceDataTypes.DalsatiaDeviceCurrentSensorDataPro sens = new DalsatiaDeviceDataTypes.DalsatiaDeviceCurrentSensorDataPro(dev);
                        Log.d(TAG, "Current values updates, current temp: " + DalsatiaDeviceDataTypes.DalsatiaDeviceCurrentSensorDataPro.temperatureFromCurrentSensorData(sens.temperatureRAW) + " hum: " + DalsatiaDeviceDataTypes.DalsatiaDeviceCurrentSensorDataPro.humidityFromCurrentSensorData(sens.humidityRAW) + " pressure: " + DalsatiaDeviceDataTypes.DalsatiaDeviceCurrentSensorDataPro.pressureFromCurrentSensorData(sens.pressureRAW));

                        MainActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                deviceLoadingProgress.setMessage("Counting datasets");
                            }
                        });


                        // The count request runs on a new thread, not inside this callback; its
                        // answer arrives in didCountNumberOfDataSets.
                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dev.countNumberOfDataSetsFromDevice();
                            }
                        });
                        th.start();

                    }

                    @Override
                    public void didReadDataSet(byte dataSetIndex, DalsatiaDevice dev)
                    {
                    }

                    // Used for readin out current status on download
                    @Override
                    public void dataSetReadoutProgressUpdate(byte progressInPercentage)
                    {

                    }

                    @Override
                    public void didCountNumberOfDataSets(int numberOfDataSets, DalsatiaDevice dev)
                    {
                        Log.d(TAG, "didCountNumberOfDataSets:" + numberOfDataSets);
                        totalDataSets = Math.min(numberOfDataSets, UserProfile.getInstance().maxNumberOfDatasets);

                        MainActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                deviceLoadingProgress.setMessage("Counting records for datasets");
                            }
                        });

                        // Schedules the first record count 250 ms later. shutdown() does not drop
                        // an already scheduled delayed task by default, so the count still runs
                        // and the executor thread then ends. The Thread object serves only as a
                        // Runnable: the executor calls its run() and never starts it.
                        ScheduledExecutorService singleThread = Executors.newSingleThreadScheduledExecutor();
                        Thread cntRecordsThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dev.countRecordsForDataSet((byte)0);
                            }
                        });
                        singleThread.schedule(cntRecordsThread,250, TimeUnit.MILLISECONDS);

                        singleThread.shutdown();


                    }

                    @Override
                    public void didCountRecordsForDataSet(byte dataSetIndex, int numberOfRecords, DalsatiaDevice dev)
                    {
                        Log.d(TAG, "didCountRecordsForDataSet :" + dataSetIndex + " Records: " + numberOfRecords);
                        // Moves to the next index while below min(totalDataSets - 1,
                        // maxNumberOfDatasets). With 3 sets and a limit of 4: index 0 leads to 1,
                        // index 1 to 2, and at index 2 the test 2 < 2 fails and metadata reading
                        // starts, so sets 0, 1 and 2 are counted. With 0 sets the bound is -1, so
                        // index 0 goes straight to metadata.
                        if(dataSetIndex < Math.min(totalDataSets - 1, UserProfile.getInstance().maxNumberOfDatasets) ) {

                            // The index is carried as a byte because the device methods take a
                            // byte.
                            final byte nextDataSet = (byte)(dataSetIndex + 1);
                            Runnable counter = new Runnable() {
                                @Override
                                public void run() {
                                    dev.countRecordsForDataSet(nextDataSet);
                                }
                            };
                            Thread th = new Thread(counter);
                            th.start();

                        } else {
                            MainActivity.this.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    deviceLoadingProgress.setMessage("Reading metadata ...");
                                }
                            });


                            Runnable metaDataReader = new Runnable() {
                                @Override
                                public void run() {
                                    // An exception from this first metadata request is printed and
                                    // not rethrown, so it doesn't escape the thread.
                                    try {
                                        dev.retrieveMetaDataForDataSet((byte) 0);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            };
                            Thread th = new Thread(metaDataReader);
                            th.start();



                        }

                    }

                    @Override
                    public void failedToRetrieveMetaDataForDataSet(byte dataSetIndex, DalsatiaDevice dev)
                    {
                    }

                    @Override
                    public void didRetrieveMetaDataForDataSet(byte dataSetIndex, DalsatiaDevice dev)
                    {
                        Log.d(TAG, "didRetrieveMetaDataForDataSet: " + dataSetIndex + " " + dev.getMetaDataArray().get(dataSetIndex).toString());
                        // Same walk as the record counts but bounded by totalDataSets alone: with
                        // 3 sets, indexes 0 and 1 request the next set after 100 ms, and index 2
                        // moves on to the clock.
                        if(dataSetIndex < totalDataSets - 1) {

                            MainActivity.this.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // dataSetIndex + 1 is the next zero-based index; with 3 sets,
                                    // after set 0 the message reads "set 1 of 3".
                                    deviceLoadingProgress.setMessage("Reading metadata for set " + (dataSetIndex + 1) + " of " + totalDataSets);
                                }
                            });

                            ScheduledExecutorService singleThread = Executors.newSingleThreadScheduledExecutor();
                            Runnable metaDataReader = new Runnable() {
                                @Override
                                public void run() {
                                    dev.retrieveMetaDataForDataSet((byte) (dataSetIndex + 1));
                                }
                            };

                            Thread th = new Thread(metaDataReader);
                            // As in didCountNumberOfDataSets, the executor runs the Thread's run()
                            // after the delay, and shutdown() lets that pending run go ahead.
                            singleThread.schedule(th, 100, TimeUnit.MILLISECONDS);
                            singleThread.shutdown();

                        } else
                        {


                            // Parses and logs the stored metadata for indexes 0 to totalDataSets -
                            // 1, reading the entries getMetaDataArray holds for the sets requested
                            // above.
                            for (int i = 0; i < totalDataSets; i++)
                            {
                                ArrayList<Byte> tempArray = dev.getMetaDataArray().get(i);
                                DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData tsTemp = new DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData(tempArray);
                                tsTemp.printMetaData();
                                Log.d(TAG,"Data: " + DalsatiaDeviceUtility.getStringFromByteVector(tsTemp.getDataFromMetaDataLibrary()));
                            }

                            MainActivity.this.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    deviceLoadingProgress.setMessage("Reading instrument clock. this may take a while.");
                                }
                            });

                            ScheduledExecutorService singleThread = Executors.newSingleThreadScheduledExecutor();
                            Runnable clockReader = new Runnable() {
                                @Override
                                public void run() {
                                    dev.readClockFromDevice(dev);
                                }
                            };

                            Thread th = new Thread(clockReader);
                            // The clock read starts 250 ms later; its answer is
                            // didUpdateDeviceClock.
                            singleThread.schedule(th, 250, TimeUnit.MILLISECONDS);
                            singleThread.shutdown();


                        }
                    }

                    @Override
                    public void didWriteMetaDataToDevice(DalsatiaDevice lastModifiedDevice)
                    {
                    }

                    @Override
                    public void didStartNewMeasurementOnDevice(DalsatiaDevice deviceWithNewMeasurement)
                    {
                    }

                    @Override
                    public void didUpdateDeviceClock(DalsatiaDevice device)
                    {
                        Log.d(TAG, "Device clock was read properly, starting firmware date readout");

                        MainActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                deviceLoadingProgress.setMessage("Reading firmware version");
                            }
                        });

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The firmware request runs on a new thread; the answer comes in
                                // didReadFirmwareVersionMetaData or
                                // failedToReadFirmwareVersionMetaData.
                                device.retrieveFirmwareDate();
                            }
                        }).start();

                    }

                    @Override
                    public void didReadFirmwareVersionMetaData(ArrayList<Byte> firmwareComponents, DalsatiaDevice device)
                    {
                        Log.d(TAG, "didReadFirmwareVersionMetaData:");
                        Log.d(TAG, "Long metadata support: " + device.instrumentSupportsMultipleMetadataSegments().toString());
                        // Here starts readout of S/N
                        ScheduledExecutorService singleThread = Executors.newSingleThreadScheduledExecutor();
                        Runnable serialDelayReader = new Runnable() {
                            @Override
                            public void run() {
                                device.retrieveFullSNDelayDuration();
                            }
                        };

                        Thread th = new Thread(serialDelayReader);
                        // The serial number and delay request runs after 100 ms; its answer
                        // continues in didReadSerialNumberAndDelayDurationMetaData.
                        singleThread.schedule(th, 100, TimeUnit.MILLISECONDS);
                        singleThread.shutdown();
                    }

                    @Override
                    public void failedToReadFirmwareVersionMetaData()
                    {
                        // Only logged: nothing further is requested after this callback.
                        Log.d(TAG, "failedToReadFirmwareVersionMetaData");
                    }

                    @Override
                    public void didReadSerialNumberAndDelayDurationMetaData(ArrayList<Byte> metaData, DalsatiaDevice dev)
                    {
                        Log.d(TAG, "didReadSerialNumberAndDelayDurationMetaData");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Start dates are walked from set 0; each answer arrives in
                                // didFetchDatesForDataSet.
                                dev.getStartTimeForDataSet((byte) 0);
                            }
                        }).start();
                    }

                    @Override
                    public void failedToReadSerialNumberAndDelayDurationMetaData()
                    {
                        Log.d(TAG, "failedToReadSerialNumberAndDelayDurationMetaData");
                    }

                    @Override
                    public void didFetchDatesForDataSet(byte dataSetIndex, DalsatiaDevice dev)
                    {
                        // Same bound as the metadata walk: with 3 sets, indexes 0 and 1 fetch the
                        // next set's date at once, and index 2 ends the chain.
                        if(dataSetIndex < totalDataSets - 1 ) {

                            MainActivity.this.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    deviceLoadingProgress.setMessage("Reading start dates for set " + (dataSetIndex + 1) + " of " + totalDataSets);
                                }
                            });


                            Runnable getNextDateRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    dev.getStartTimeForDataSet((byte) (dataSetIndex + 1));
                                }
                            };

                            Thread th = new Thread(getNextDateRunnable);
                            th.start();

                        } else {
                            // Last step: the dialog closes and the device menu starts with an
                            // Intent built once and kept in IntentsGlobal, like the settings
                            // intent.
                            deviceLoadingProgress.dismiss();
                            // Start next activity
                            if (IntentsGlobal.deviceActivityIntent == null) {
                                Context context = MainActivity.this.getApplicationContext();
                                IntentsGlobal.deviceActivityIntent = new Intent(context, DeviceMenuActivity.class);
                            }
                            MainActivity.this.startActivity(IntentsGlobal.deviceActivityIntent);
                        }
                    }
                });

                // Reads current sensor values
                dalsatiaDevice.readAllCurrentSensorValues(dalsatiaDevice);
            }

            @Override
            public void disabledNotifications(DalsatiaDevice dalsatiaDevice) {

            }


            @Override
            public void disabledOADNotifications(DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void enabledOADNotifications(DalsatiaDevice dalsatiaDevice) {

            }


        };
    }

    /**
     * Indeterminate spinner dialog whose message is set per step; its Cancel button calls
     * cancel(), which only closes the dialog.
     */
    private class DeviceLoadingProgress extends ProgressDialog {

        public DeviceLoadingProgress(Context context, String message){
            super(context, R.style.DalsatiaProgressDialog);

            setMessage(message);
            setProgressStyle(ProgressDialog.STYLE_SPINNER);
            setIndeterminate(true);
            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.cancel();
                }
            });
        }

    }
}
