/*
 * Menu screen for the instrument that DalsatiaDeviceManager reports as current. It shows the
 * instrument's name and serial, and its buttons lead to the charts, reports, schedule and device
 * screens. It can also run a firmware update itself. For the update, MSPImageLoader supplies the
 * image, the device is given this activity's callback, and progress and the result arrive on other
 * threads, which are passed to the UI thread to update a non-cancelable progress dialog.
 */
package com.dalsatia.radon.dalsatia.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;
import com.dalsatia.radon.dalsatia.classes.MSPImageLoader;
import com.dalsatia.radon.dalsatia.classes.MyDatasetBrowserAdapter;
import com.dalsatia.radon.dalsatia.views.scheduleactivityclasses.ScheduleActivity;
import com.qualerex.DalsatiaDevice;
import com.qualerex.DalsatiaDeviceCallBack;
import com.qualerex.DalsatiaDeviceDataTypes;
import com.qualerex.DalsatiaDeviceManager;

import java.util.ArrayList;

/**
 * Shows the connected instrument and leads to its charts, reports, measurement schedule, firmware
 * update and device view.
 */
public class DeviceMenuActivity extends BaseFragmentActivity implements View.OnClickListener {
    DalsatiaDevice device;
    ProgressDialog firmwareProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_menu);

        // Assumes a device is already current; the name and serial below are read from it straight
        // away.
        device = DalsatiaDeviceManager.getInstance(this).getCurrentDevice();
        ((TextView) findViewById(R.id.deviceMenuName)).setText(device.getmDevice().getName());
        ((TextView) findViewById(R.id.deviceMenuSerial)).setText(getString(R.string.device_menu_serial, device.getCurScanRspData().getFullSerialNo()));

        findViewById(R.id.btnDeviceMenuCharts).setOnClickListener(this);
        findViewById(R.id.btnDeviceMenuReports).setOnClickListener(this);
        findViewById(R.id.btnDeviceMenuSchedule).setOnClickListener(this);
        findViewById(R.id.btnDeviceMenuFirmware).setOnClickListener(this);
        findViewById(R.id.btnDeviceMenuDevice).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDeviceMenuCharts:
                // Charts and reports share one data set browser screen, told apart only by the
                // next-activity name passed to openDataSetBrowser.
                openDataSetBrowser("ChartActivity");
                break;
            case R.id.btnDeviceMenuReports:
                openDataSetBrowser("ReportActivity");
                break;
            case R.id.btnDeviceMenuSchedule:
                startActivity(new Intent(this, ScheduleActivity.class));
                break;
            case R.id.btnDeviceMenuFirmware:
                startFirmwareUpdate();
                break;
            case R.id.btnDeviceMenuDevice:
                Intent intent = new Intent(this, DeviceActivity.class);
                // DeviceActivity receives the device's Bluetooth name, not the device object,
                // under the "DEVICE" key.
                intent.putExtra("DEVICE", device.getmDevice().getName());
                startActivity(intent);
                break;
        }
    }

    // The browser reads its NextActivity extra from the global intent.
    private void openDataSetBrowser(String nextActivity) {
        // The intent is created once per process with the application context and reused
        // afterwards.
        if (IntentsGlobal.dataSetBrowserActivityIntent == null) {
            IntentsGlobal.dataSetBrowserActivityIntent = new Intent(getApplicationContext(), DatasetBrowserActivity.class);
        }
        // The extra is overwritten on each call, so the shared intent always carries the most
        // recent choice, such as "ReportActivity" after the Reports button.
        IntentsGlobal.dataSetBrowserActivityIntent.putExtra(MyDatasetBrowserAdapter.NEXT_ACTIVITY, nextActivity);
        startActivity(IntentsGlobal.dataSetBrowserActivityIntent);
    }

    private void startFirmwareUpdate() {
        MSPImageLoader loader = new MSPImageLoader(getApplicationContext());
        // The metadata is loaded first; if it fails, the data is not loaded at all. On either
        // failure the device is left untouched.
        if (!loader.loadFirmwareMetadata() || !loader.loadFirmwareData()) {
            Toast.makeText(this, R.string.device_menu_firmware_load_failed, Toast.LENGTH_LONG).show();
            return;
        }

        firmwareProgress = new ProgressDialog(this, R.style.DalsatiaProgressDialog);
        firmwareProgress.setMessage(getString(R.string.device_menu_firmware_progress));
        firmwareProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        firmwareProgress.setIndeterminate(false);
        // The dialog cannot be closed by Back or by tapping outside it; only firmwareUpdateEnded
        // dismisses it.
        firmwareProgress.setCancelable(false);
        firmwareProgress.show();

        // The callback is set before the update starts so the first progress report already
        // reaches this activity; it replaces any callback the device had.
        device.setDeviceCallBack(firmwareCallBack);
        // The update is built from the image bytes, the number of writes and the start index, all
        // read from the loader.
        device.startFirmwareUpdate(new DalsatiaDeviceDataTypes.DalsatiaFirmwareDataset(
                loader.getFirmwareImageData(), loader.getNumWrites(), loader.getStartIdx()));
    }

    // The packets are sent from timer and Bluetooth threads, so the views are updated on the UI thread.
    private void firmwareUpdateEnded(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firmwareProgress.dismiss();
                Toast.makeText(DeviceMenuActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    final DalsatiaDeviceCallBack firmwareCallBack = new DalsatiaDeviceCallBack() {
        @Override
        public void firmwareProgressUpdate(final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    firmwareProgress.setProgress(progress);
                }
            });
        }

        @Override
        public void didSendFirmwareUpdate() {
            firmwareUpdateEnded(R.string.device_menu_firmware_done);
        }

        @Override
        public void failedToSendFirmwareUpdate() {
            firmwareUpdateEnded(R.string.device_menu_firmware_failed);
        }

        // Only the three firmware methods above matter to this screen; the other device results
        // are ignored here.
        @Override
        public void didCountNumberOfDataSets(int i, DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void didFetchDatesForDataSet(byte b, DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void didCountRecordsForDataSet(byte b, int i, DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void didReadSerialNumberAndDelayDurationMetaData(ArrayList<Byte> arrayList, DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void failedToReadSerialNumberAndDelayDurationMetaData() { }

        @Override
        public void didReadFirmwareVersionMetaData(ArrayList<Byte> arrayList, DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void failedToReadFirmwareVersionMetaData() { }

        @Override
        public void didRetrieveMetaDataForDataSet(byte b, DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void failedToRetrieveMetaDataForDataSet(byte b, DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void didReadDataSet(byte b, DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void dataSetReadoutProgressUpdate(byte b) { }

        @Override
        public void didUpdateDeviceClock(DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void didStartNewMeasurementOnDevice(DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void didWriteMetaDataToDevice(DalsatiaDevice dalsatiaDevice) { }

        @Override
        public void didUpdateCurrentSensorData(DalsatiaDevice dalsatiaDevice) { }
    };
}
