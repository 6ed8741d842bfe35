/*
 * Drives one Bluetooth LE sensor over two GATT characteristics. Commands are written to ASRACPChar
 * and each is answered by an indication handled in indicationReceivedFromASRACP, while bulk data
 * arrives as notifications on ASRChar, handled in notificationReceivedFromASR. The state field is
 * the shared cursor: a public starter sets it and writes the first command, notifications append
 * bytes to the list that state selects, and each indication either writes the next command of the
 * sequence or returns state to idle and reports through deviceCallBack. The sequences cover
 * counting data sets and records, reading a data set sensor by sensor, reading metadata in
 * segments, reading firmware and serial metadata, writing metadata parts followed by a start
 * command, and streaming a firmware image packet by packet. Counting data sets comes first because
 * it sizes dataSetArray, dataSetLengthArray and dataSetDateArray, which later readouts index into.
 */
package com.qualerex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.dalsatia.radon.dalsatia.classes.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_DATASET_INDEX_CURRENT;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_FLAGS_ALL;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_FW_ACTION_UPDATE_END;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_FW_ACTION_UPDATE_START;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_COUNT_IC;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_REPORT_IA;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_METADATA_FIRST_LOCATION;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_METADATA_MIN_REQ_SEQ_FULL_SN;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_METADATA_MIN_REQ_SEQ_FW_DATE;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_METADATA_NUM_SEGMENTS;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_METADATA_SEGMENT_LENGTH;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPCODE_COUNT_MEASUREMENTS;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPCODE_REPORT_MEASUREMENTS;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS_WHITIN;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPERATOR_FIRST_RECORD;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_WRITE_BUF16;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SCANRESPONSE_DATA_COMPANY_IDENTIFIER;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_BARO_HOURLY;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_INSTRUMENT_FLAG;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_META_DATA;
import static com.qualerex.DalsatiaDeviceDefines.NUM_PARTS_IN_SEGMENT_METADATA;
import static com.qualerex.DalsatiaDeviceDefines.NUM_SEGMENTS_METADATA;
import static com.qualerex.DalsatiaDeviceDefines.NUM_SEGMENTS_METADATA_BEFORE_MSP_1019;

public class DalsatiaDevice {
    public static final String TAG = "DalsatiaDevice";

    /**
     * Supplies the GATT helpers and the mBtGatt that every command write goes through; nothing in
     * this class assigns it, so it must be set from outside before any read, notification setup or
     * command write.
     */
    DalsatiaDeviceManager manager = null;
    BluetoothDevice mDevice;

    /**
     * Used for the characteristic reads and the notification setup; command writes go through
     * manager.mBtGatt instead.
     */
    BluetoothGatt mBtGatt;
    public BluetoothDevice getmDevice() {
        return mDevice;
    }

    public DalsatiaDeviceDataTypes.DalsatiaDeviceScanData getCurScanRspData() {
        return curScanRspData;
    }

    public ArrayList<ArrayList<Byte>> getMetaDataArray() {
        return metaDataArray;
    }

    public ArrayList<DalsatiaDeviceDataTypes.DalsatiaDataSet> getDataSetDateArray() {
        return dataSetDateArray;
    }

    public ArrayList<Integer> getDataSetLengthArray() {
        return dataSetLengthArray;
    }

    /**
     * Receives every result and progress report; the handlers call it without a null check, so it
     * must be set before a sequence is started.
     */
    DalsatiaDeviceCallBack deviceCallBack;

    public void setDeviceCallBack(DalsatiaDeviceCallBack deviceCallBack) {
        this.deviceCallBack = deviceCallBack;
    }

    /**
     * Selects what each incoming notification and indication means; each public starter sets it,
     * and the indication handlers move it on or back to idle.
     */
    DalsatiaDeviceDefines.dalsatiaDeviceState state;
    DalsatiaDeviceDataTypes.DalsatiaDeviceScanData curScanRspData;
    /**
     * Last clock reading, replaced on each currentClockGotUpdated call; null until the first one.
     */
    DalsatiaDeviceDataTypes.DalsatiaDeviceDateTime time;

    /**
     * Image being streamed; currentIndex names the next packet to send and numWrites the total,
     * and firmwareUpdateDone sets currentIndex back to 0.
     */
    DalsatiaDeviceDataTypes.DalsatiaFirmwareDataset firmWareDataSet;

    BluetoothGattCharacteristic batteryLevelChar;
    BluetoothGattCharacteristic curTemperature;
    BluetoothGattCharacteristic curHumidity;
    BluetoothGattCharacteristic curPressure;
    BluetoothGattCharacteristic curRadonHourly;
    BluetoothGattCharacteristic curRadonLongTerm;
    BluetoothGattCharacteristic curRadonOneDay;
    /**
     * Bulk data channel: sensor samples and metadata bytes arrive here as notifications.
     */
    BluetoothGattCharacteristic ASRChar;
    /**
     * Command channel: every command is written here and answered by an indication; when it is
     * null, command methods skip the write and indicationReceivedFromASRACP returns at once.
     */
    BluetoothGattCharacteristic ASRACPChar;
    BluetoothGattCharacteristic sensorTimeChar;
    BluetoothGattCharacteristic OADImageBlockReq;
    BluetoothGattCharacteristic OADImageNotify;
    BluetoothGattCharacteristic curSensorTime;
    /**
     * Metadata being written; its currentPart counts the parts already sent and is advanced by
     * setupNewMeasurement and doOtherIB.
     */
    DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData metaDataInWriting;

    /**
     * Built by the public setupNewMeasurement but written only after all metadata parts are
     * acknowledged.
     */
    byte[] startCommand;

    /**
     * One slot per counted data set, null until a header notification during a time-series readout
     * fills it.
     */
    public ArrayList<DalsatiaDeviceDataTypes.DalsatiaDataSet> dataSetArray;
    /**
     * Record counts per data set, capped at the user profile's maximum.
     */
    public ArrayList<Integer> dataSetLengthArray;
    /**
     * First-record data set per index, filled by header notifications during
     * getStartTimeForDataSet.
     */
    public ArrayList<DalsatiaDeviceDataTypes.DalsatiaDataSet> dataSetDateArray;
    /**
     * Raw metadata bytes per data set, created lazily with one list per dataSetArray slot.
     */
    public ArrayList<ArrayList<Byte>> metaDataArray;
    /**
     * Replaced by a fresh list on each retrieveFirmwareDate, so bytes from an earlier read are
     * dropped.
     */
    public ArrayList<Byte> firmwareData;
    /**
     * Replaced by a fresh list on each retrieveFullSNDelayDuration, so bytes from an earlier read
     * are dropped.
     */
    public ArrayList<Byte> fullSNDelayDurationData;

    /**
     * Set by the starters and by date-code notifications; the metadata and time-series handlers
     * file incoming bytes under this index.
     */
    byte currentDataSet;
    /**
     * Number of metadata segment requests written so far in the current metadata read; compared
     * with CORDEVICE_ASRACP_METADATA_NUM_SEGMENTS to decide when to stop.
     */
    byte currentMetaDataReadoutSegment;

    boolean shouldReconnect;
    /**
     * Reset to 0 after a verified readout and again once the retry limit is reached.
     */
    int failedReadouts; // failed verifications of the data set being read out
    int lastDataSetSize; // used for progress bar calculations

    //Metrics
    HashMap<Integer, Integer> notificationCounter = new HashMap<Integer, Integer>();

    public ArrayList<Byte> getFirmwareData() {
        return firmwareData;
    }
    /**
     * Parses firmwareData, which stays null until retrieveFirmwareDate has run.
     */
    public Date getFirmwareDate() {
        return DalsatiaDeviceDataTypes.firmwareDateFromFirmwareMetaData(getFirmwareData());
    }

    /**
     * Signal strength from the scan; left at 0 when the scan response is missing or fails to
     * parse.
     */
    int RSSI;

    /**
     * Creates an idle device with no scan data, no BluetoothDevice and no seeded counters.
     */
    public DalsatiaDevice() {
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;
    }

    public DalsatiaDeviceDataTypes.DalsatiaDeviceDateTime getTime() {
        return time;
    }

    public ArrayList<Byte> getFullSNDelayDurationData() {
        return fullSNDelayDurationData;
    }

    /**
     * Builds a device from a scan hit, keeping its manufacturer data for
     * CORDEVICE_SCANRESPONSE_DATA_COMPANY_IDENTIFIER, its signal strength and its BluetoothDevice.
     */
    public DalsatiaDevice(ScanResult result) {
        // Seeds a zero count for each sensor index a readout may report, because the counter
        // update reads the old value before adding one.
        notificationCounter.put(0, 0);
        notificationCounter.put(1, 0);
        notificationCounter.put(2, 0);
        notificationCounter.put(3, 0);
        notificationCounter.put(4, 0);
        notificationCounter.put(5, 0);
        notificationCounter.put(14, 0);

        //Start by analyzing scanresponse data
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;

        // Manufacturer data is looked up by company identifier; a result without that identifier
        // gives null here.
        byte[] curScanRspBytes = result.getScanRecord().getManufacturerSpecificData(CORDEVICE_SCANRESPONSE_DATA_COMPANY_IDENTIFIER);

        if (curScanRspBytes == null) {
            // Returning early leaves curScanRspData and mDevice null and RSSI at 0.
            return;
        }

        try {
            // A parse exception skips the RSSI assignment but is only printed, so mDevice is still
            // set below.
            curScanRspData = DalsatiaDeviceDataTypes.DalsatiaDeviceScanData.parseScanResponseData(curScanRspBytes);
            RSSI = result.getRssi();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDevice = result.getDevice();
    }

    public int getCurRSSI() {
        return RSSI;
    }

    //Make sure to call this when istance is created and responsible services and characteristics have been discovered
    public boolean enableNotificationsForDevice(DalsatiaDevice device) {
        // Indications are enabled on the command channel and notifications on the data channel,
        // using the argument's manager and characteristics with this object's mBtGatt; false is
        // returned as soon as either setup call reports failure.
        try {
            if (!device.manager.setIndicationForCharacteristic(device.ASRACPChar, mBtGatt, true)) {
                Log.d(TAG, "Failed enabling notifications on this device !");
                return false;
            }
            if (!device.manager.setNotificationForCharacteristic(device.ASRChar, mBtGatt, true)) {
                Log.d(TAG, "Failed enabling notifications on this device !");
                return false;
            }
        } catch (Exception e) {
            // An exception from either call is printed, and the method still returns true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Issues reads of six current-value characteristics from a new thread, so the caller's thread
     * does not wait while each read call returns.
     */
    public void readAllCurrentSensorValues(DalsatiaDevice dev) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A failed read is only logged; the remaining reads are still issued.
                if (!dev.manager.readValueOfCharacteristic(dev.curTemperature, dev.mBtGatt)) {
                    Log.d(TAG, "readAllCurrentSensorValues : failed to read current temperature");
                }
                if (!dev.manager.readValueOfCharacteristic(dev.curHumidity, dev.mBtGatt)) {
                    Log.d(TAG, "readAllCurrentSensorValues : failed to read current temperature");
                }
                if (!dev.manager.readValueOfCharacteristic(dev.curPressure, dev.mBtGatt)) {
                    Log.d(TAG, "readAllCurrentSensorValues : failed to read current pressure");
                }
                if (!dev.manager.readValueOfCharacteristic(dev.curRadonHourly, dev.mBtGatt)) {
                    Log.d(TAG, "readAllCurrentSensorValues : failed to read radon concentration for hourly");
                }
                if (!dev.manager.readValueOfCharacteristic(dev.curRadonLongTerm, dev.mBtGatt)) {
                    Log.d(TAG, "readAllCurrentSensorValues : failed to read radon concentration for long term");
                }
                if (!dev.manager.readValueOfCharacteristic(dev.curRadonOneDay, dev.mBtGatt)) {
                    Log.d(TAG, "readAllCurrentSensorValues : failed to read radon concentration for daily");
                }
                // Runs once all six read calls have returned, whatever their results.
                dev.deviceCallBack.didUpdateCurrentSensorData(dev);
            }
        };
        new Thread(runnable).start();
    }

    //This function will be called when dalsatia device sends data on ASR characteristic
    public void notificationReceivedFromASR(byte[] data) {
        // Routes one data-channel notification by state; when no data characteristic is known, the
        // bytes are dropped.
        if (ASRChar == null) {
            Log.d(TAG, "indicationReceivedFromASR called with ASR being null !");
            return;
        }

        DalsatiaDeviceDataTypes.DalsatiaASRNotification notification = new DalsatiaDeviceDataTypes.DalsatiaASRNotification(data);

        // During a start-time read only header notifications, which have non-zero flags, are used,
        // and each is stored under its own data-set index; notifications with zero flags fall
        // through and match no branch below.
        if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.readDateCodeFromDataSet &&
                notification.flags != 0) {
            // An index beyond the counted data sets is ignored, which keeps set from throwing.
            if (notification.dataSetIndex < dataSetDateArray.size()) {
                currentDataSet = notification.dataSetIndex;
                dataSetDateArray.set(notification.dataSetIndex, new DalsatiaDeviceDataTypes.DalsatiaDataSet(notification));
            }
            return;
        }



        // Time-series and metadata notifications are handled whatever their flags; firmware-date
        // and serial reads keep only zero-flag notifications.
        if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.retrieveTimeSeriesForAllSensors) {
            notificationRetrieveTimeSeries(notification);
        }
        else if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.readMetaData) {
            notificationReadMetaData(notification);
        }
        else if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.readFirmwareDateCode &&
                notification.flags == 0)
        {
            // Appends the payload in arrival order; the bytes are handed over when the REPORT_IA
            // indication ends the read.
            if (notification.sensorSamples != null) {
                for (int i=0;i<notification.sensorSamples.length;i++) {
                    firmwareData.add(new Byte(notification.sensorSamples[i]));
                }
            }
        }
        else if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.readFullSNDelayDuration &&
                notification.flags == 0)
        {
            // Collects the same way as for the firmware date, into fullSNDelayDurationData, which
            // is handed over by readSNDelayDuration.
            if (notification.sensorSamples != null) {
                for (int i=0;i<notification.sensorSamples.length;i++) {
                    fullSNDelayDurationData.add(new Byte(notification.sensorSamples[i]));
                }
            }
        }
    }

    /**
     * Appends each metadata payload to the list of currentDataSet, so all segments of one data set
     * end up joined in arrival order.
     */
    private void notificationReadMetaData(DalsatiaDeviceDataTypes.DalsatiaASRNotification notification) {
        if (notification.sensorSamples != null) {
            // Created on first use with one list per dataSetArray slot, so dataSetArray must
            // already be sized by countIC; later reads reuse these lists and append to them.
            if (metaDataArray == null) {
                metaDataArray = new ArrayList<>(dataSetArray.size());
                for (int i=0;i<dataSetArray.size();i++) {
                    metaDataArray.add(new ArrayList<Byte>(128));
                }
            }

            // currentDataSet comes from retrieveMetaDataForDataSet and must be below
            // dataSetArray's size.
            ArrayList<Byte> list = metaDataArray.get(currentDataSet);

            for (int i = 0; i < notification.sensorSamples.length; i++) {
                list.add(new Byte(notification.sensorSamples[i]));
            }
        }
    }

    //For use with retrieveRecordsForDataSet !
    private void notificationRetrieveTimeSeries(DalsatiaDeviceDataTypes.DalsatiaASRNotification notification) {
        // A header notification (sensor 0 with non-zero flags) creates the data set entry that
        // later sample notifications fill.
        if (notification.sensorIndex == 0 && notification.flags != 0) {
            if (notification.dataSetIndex < dataSetArray.size()) {
                DalsatiaDeviceDataTypes.DalsatiaDataSet dataSet = new DalsatiaDeviceDataTypes.DalsatiaDataSet(notification);
                dataSetArray.set(currentDataSet, dataSet);
            } else {
                Log.d(TAG, "There was no space for dataset " + notification.dataSetIndex + " in dataSetArray !");
            }
        } else {
            // Samples are filed under currentDataSet and the notification's sensor index; samples
            // that arrive while the slot is still null are dropped, though progress is still
            // reported.
            DalsatiaDeviceDataTypes.DalsatiaDataSet dataSet = dataSetArray.get(currentDataSet);

            if (dataSet != null && notification.sensorSamples != null) {
                // sensorIndex must be one of the keys seeded by the ScanResult constructor (0 to 5
                // and 14), since get returns null for any other key.
                notificationCounter.put(((int)notification.sensorIndex),notificationCounter.get((int)notification.sensorIndex)+1);
                // The list for this sensor keeps growing across notifications until the readout
                // ends.
                ArrayList<Byte> sensorDataList = dataSet.sensorDataArrays.get(notification.sensorIndex);

                for (int i = 0; i < notification.sensorSamples.length; i++) {
                    sensorDataList.add(new Byte(notification.sensorSamples[i]));
                }
            }
            // progress bar assumes every sensor contains lastDataSetSize records
            float maxNoOfRecords = lastDataSetSize * 15f;
            // Example: with lastDataSetSize 100, a notification for sensor 3 with record sequence
            // number 50 gives (300 + 50) * 100 / 1500, about 23.3.
            float currentRecords = lastDataSetSize * notification.sensorIndex + notification.recordSequenceNumber;
            float progress = (currentRecords * 100f) / maxNoOfRecords;
            // The cast to byte drops the fraction, so 23.3 is reported as 23.
            deviceCallBack.dataSetReadoutProgressUpdate((byte) progress);
        }
    }

    /**
     * With state countDataSets, countIC uses the reply to size the three per-data-set lists.
     */
    public void countNumberOfDataSetsFromDevice() {
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.countDataSets;
        countRecordsForOngoingTimeSeriesFromDevice((byte)0);
    }

    //Run this before populating dataSetArray with DataSets, returns the number of records in current ongoing time series. Time series with records will be notified in indicationReceivedFromASRACP
    public void countRecordsForOngoingTimeSeriesFromDevice(byte sensorIdx) {
        //Data set index 0 selects the ongoing time series
        byte[] dataCmd = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_COUNT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS, CORDEVICE_ASRACP_FLAGS_ALL, sensorIdx, (byte) CORDEVICE_ASRACP_DATASET_INDEX_CURRENT, 0, 0);

        // Every command writer follows this pattern of setting the value and writing through
        // manager.mBtGatt. No state is set here, so the reply is handled under whatever state is
        // current; countNumberOfDataSetsFromDevice sets countDataSets first.
        if (ASRACPChar != null) {
            ASRACPChar.setValue(dataCmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "countRecordsForOngoingTimeSeriesFromDevice : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
        }
    }

    //This should be called after retrieving dataSetArray
    public void countRecordsForDataSet(byte dataSetIdx) {
        // The reply is stored in dataSetLengthArray by countIC and reported through
        // didCountRecordsForDataSet.
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.countRecords;
        byte[] dataCmd = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_COUNT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS, CORDEVICE_ASRACP_FLAGS_ALL, (byte)0, dataSetIdx, 0, 0);
        if (ASRACPChar != null) {
            ASRACPChar.setValue(dataCmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "countRecordsForDataSet : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
        }
    }

    /**
     * Leaves state alone, so the reply continues whatever sequence is running;
     * retrieveRecordsForDataSet uses it to start the sensor walk.
     */
    public void countRecordsForDataSet(byte dataSetIdx, byte sensorIdx) {
        byte[] dataCmd = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_COUNT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS, CORDEVICE_ASRACP_FLAGS_ALL, sensorIdx, dataSetIdx, 0, 0);
        if (ASRACPChar != null) {
            ASRACPChar.setValue(dataCmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "countRecordsForDataSet (with sensor index) : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
        }
    }

    public void getStartTimeForDataSet(byte dataSetIdx) {
        // In this state header notifications fill dataSetDateArray, and the REPORT_IA reply
        // reports completion.
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.readDateCodeFromDataSet;
        // Asks only for the first record of sensor 0; its header notification is what gets stored.
        byte[] dataCmd = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_REPORT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_FIRST_RECORD, CORDEVICE_ASRACP_FLAGS_ALL, (byte)0, dataSetIdx, 0, 0);
        if (ASRACPChar != null) {
            ASRACPChar.setValue(dataCmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "getStartTimeForDataSet : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
        }


    }

    public void retrieveMetaDataForDataSet(byte dataSetIdx) {
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.readMetaData;
        // The counter restarts at 0 and is advanced once the command for segment 0 is built, so it
        // counts requests sent; parseMetaDataIndication requests further segments until it reaches
        // CORDEVICE_ASRACP_METADATA_NUM_SEGMENTS.
        currentMetaDataReadoutSegment = 0;
        currentDataSet = dataSetIdx;
        byte[] dataCmd = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_REPORT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS_WHITIN, CORDEVICE_ASRACP_FLAGS_ALL, (byte) CORDEVICE_SENSOR_INDEX_META_DATA, dataSetIdx, CORDEVICE_ASRACP_METADATA_FIRST_LOCATION, 0xFFFF);
        currentMetaDataReadoutSegment++;
        if (ASRACPChar != null) {
            ASRACPChar.setValue(dataCmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "retrieveMetaDataForDataSet : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
        }
    }

    public void retrieveFirmwareDate() {
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.readFirmwareDateCode;
        // A fresh list is made before the command goes out, so only bytes from this read are
        // reported.
        firmwareData = new ArrayList<Byte>();
        // Reads at data set index 0 from position CORDEVICE_ASRACP_METADATA_MIN_REQ_SEQ_FW_DATE of
        // the metadata.
        byte[] dataCmd = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_REPORT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS_WHITIN, CORDEVICE_ASRACP_FLAGS_ALL, (byte) CORDEVICE_SENSOR_INDEX_META_DATA, (byte)0x0, CORDEVICE_ASRACP_METADATA_MIN_REQ_SEQ_FW_DATE, 0xFFFF);

        if (ASRACPChar != null) {
            ASRACPChar.setValue(dataCmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "retrieveFirmwareDate : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
        }
    }

    public void retrieveFullSNDelayDuration() {
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.readFullSNDelayDuration;
        // A fresh list is made before the command goes out, so only bytes from this read are
        // reported.
        fullSNDelayDurationData = new ArrayList<Byte>();
        byte[] dataCmd = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_REPORT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS_WHITIN, CORDEVICE_ASRACP_FLAGS_ALL, (byte) CORDEVICE_SENSOR_INDEX_META_DATA, (byte)0x0, CORDEVICE_ASRACP_METADATA_MIN_REQ_SEQ_FULL_SN, 0xFFFF);

        if (ASRACPChar != null) {
            ASRACPChar.setValue(dataCmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "retrieveFullSNDelayDuration : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
        }
    }

    /**
     * Starts the per-sensor readout of one data set: countIC answers the count reply for sensor 0
     * with a report request, and each REPORT_IA reply makes IARetrieveTimeSeries move to the next
     * sensor.
     */
    public void retrieveRecordsForDataSet(byte dataSetIdx) {
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.retrieveTimeSeriesForAllSensors;
        // Notifications file their samples under this index until the readout ends.
        currentDataSet = dataSetIdx;
        countRecordsForDataSet(dataSetIdx, (byte)0);
    }

    public void currentClockGotUpdated(DalsatiaDevice device) {
        // Rebuilds time from the value last read into sensorTimeChar, so a read of that
        // characteristic must have completed first.
        time = new DalsatiaDeviceDataTypes.DalsatiaDeviceDateTime();
        time.updateFromCharacteristic(device.sensorTimeChar);
        Log.d(TAG, "Current Device Clock " + time.date().toString());

        Calendar cal = new GregorianCalendar();
        // The time zone does not change getTimeInMillis, which counts from the epoch, so the phone
        // side of the difference does not depend on the zone.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date());

        //Update device clock if more than 2 minutes off
        Calendar devCal = time.calendar();
        long timePhoneClockInMS = cal.getTimeInMillis();
        long timeDeviceClockInMs = devCal.getTimeInMillis();
        Log.d(TAG, "Phone clock " + cal.getTime() );
        // Positive when the phone clock is ahead of the device clock.
        long timeDiff = timePhoneClockInMS -timeDeviceClockInMs;

        // 120000 ms is two minutes: a difference of -150000, with the device 2.5 minutes ahead,
        // triggers a write, while one of 90000 does not.
        if (Math.abs(timeDiff) > 120000) {


            Log.d(TAG, "Sensor clock is more than 2 minutes different from phone clock, updating time on device. Diff was: " + Long.toString(timeDiff) + " ms");
            time.writeCurrentDateToCharacteristic(sensorTimeChar,this);

        }

        // Fires whether or not a correction was written.
        deviceCallBack.didUpdateDeviceClock(this);
    }

    public void readClockFromDevice(DalsatiaDevice device) {
        // Without a time characteristic nothing is read and no reading follows from here.
        if (device.sensorTimeChar != null) {
            Log.d(TAG, "Reading current device clock");
            device.manager.readValueOfCharacteristic(device.sensorTimeChar,device.mBtGatt);
        }
    }

    /**
     * Starts writing metadata: one part goes out now, each status reply sends the next part
     * through doOtherIB, and the prepared start command follows the last part.
     */
    public void setupNewMeasurement(DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData metaData, int delay, int interval, boolean hasData, boolean sendIndications, boolean startAtMidnight)
    {
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.setupNewMeasurement;

        metaDataInWriting = metaData;

        // Bit 1 means not starting at midnight and bit 0 asks for indications: not at midnight
        // with indications gives 3, at midnight without them gives 0.
        byte ctrlFlags = (byte) ((startAtMidnight ? 0 : 2) | (sendIndications ? 1 : 0));

        // Built now, but sent only after the last metadata part is acknowledged.
        startCommand = DalsatiaDeviceUtility.buildASRACPCommandVendorDelayDuration(DalsatiaDeviceUtility.calculateDelay(delay),DalsatiaDeviceUtility.calculateDuration(interval),ctrlFlags);

        Log.d(TAG, "Start command : " + Arrays.toString(startCommand));

        // Sends the part at currentPart and leaves it one higher, so the first status reply moves
        // on to the following part.
        byte[] data = metaDataInWriting.getPacketForInstrumentWrite(metaDataInWriting.currentPart++);


        if (ASRACPChar != null) {
            ASRACPChar.setValue(data);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "Start of setting up new measurement");
            Log.d(TAG, "metaDataInWriting : " + DalsatiaDeviceUtility.getStringFromByteVector(data) + " to ASRACP");
        }
    }

    /**
     * Writes the start action with the image's start index and packet count; the status reply to
     * it begins streaming through the private startFirmwareUpdate.
     */
    public void startFirmwareUpdate(DalsatiaDeviceDataTypes.DalsatiaFirmwareDataset dataSet)
    {
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.firmwareUpdateStarting;
        firmWareDataSet = dataSet;

        byte[] cmd = DalsatiaDeviceUtility.buildASRACPCommandFirmWareUpdate((byte) CORDEVICE_ASRACP_FW_ACTION_UPDATE_START,firmWareDataSet.startIdx,firmWareDataSet.numWrites);

        if (ASRACPChar != null) {
            ASRACPChar.setValue(cmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "startFirmwareUpdate : " + DalsatiaDeviceUtility.getStringFromByteVector(cmd) + " to ASRACP");
        }
    }

    /**
     * Sends image packet currentIndex as a vendor write command; it runs from the timer for the
     * first packet and from pushFirmwareUpdate for the rest.
     */
    public void sendNextFirmwarePacket()
    {
        byte[] cmd;
        Log.d(TAG, "Sending packet index: " + firmWareDataSet.currentIndex + " numwrites: " + firmWareDataSet.numWrites );
        // imageData must hold a packet at currentIndex; pushFirmwareUpdate only calls this while
        // currentIndex is below numWrites.
        cmd = DalsatiaDeviceUtility.buildASRACPCommandFormatV(CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_WRITE_BUF16,firmWareDataSet.imageData.get(firmWareDataSet.currentIndex));
        // The index advances even when no write happened, so each call uses up one image packet.
        // It advances before the write: the first packet is sent from a timer thread, and the
        // acknowledgment, handled on another thread, must already see the next index.
        firmWareDataSet.currentIndex++;

        if (ASRACPChar != null) {
            ASRACPChar.setValue(cmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "sendNextFirmwarePacket : " + DalsatiaDeviceUtility.getStringFromByteVector(cmd) + " to ASRACP. Packetno: " + Integer.toString(firmWareDataSet.currentIndex - 1) );
        }
    }

    /**
     * Writes the end action with zero index and count; its status reply reaches firmwareUpdateDone
     * because pushFirmwareUpdate set state to firmwareUpdateEnding first.
     */
    public void endFirmwareUpdate()
    {
        byte[] cmd;
        cmd = DalsatiaDeviceUtility.buildASRACPCommandFirmWareUpdate((byte) CORDEVICE_ASRACP_FW_ACTION_UPDATE_END,0,0);

        if (ASRACPChar != null) {
            ASRACPChar.setValue(cmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "endFirmwareUpdate : " + DalsatiaDeviceUtility.getStringFromByteVector(cmd) + " to ASRACP. Packetno: " );
        }
    }

    /**
     * Parses one command-channel indication and dispatches it on its opcode to the count, report
     * and status handlers; other opcodes are ignored.
     */
    public void indicationReceivedFromASRACP(byte[] data) {
        if (ASRACPChar == null) {
            Log.d(TAG, "indicationReceivedFromASRACP called with ASRACPChar being null !");
            return;
        }

        DalsatiaDeviceDataTypes.DalsatiaASRACPIndication indication = new DalsatiaDeviceDataTypes.DalsatiaASRACPIndication(data);

        // Any exception thrown in a handler is printed here and the indication is dropped, leaving
        // state as the handler left it.
        try {
            if (indication.opcode == CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_COUNT_IC) {
                countIC(indication);
            } else if (indication.opcode == CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_REPORT_IA) {
                reportIA(indication);
            } else if (indication.opcode == -8) {
                statusIB(indication);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    private void statusIB(DalsatiaDeviceDataTypes.DalsatiaASRACPIndication indication) {
        // Status replies drive the firmware states in the order starting, ongoing, ending; in any
        // other state they drive the metadata write.
        if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.firmwareUpdateStarting)
          startFirmwareUpdate();
        else if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.firmwareUpdateOngoing)
          pushFirmwareUpdate();
        else if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.firmwareUpdateEnding)
          firmwareUpdateDone();
        else
            doOtherIB(indication);
    }

    /**
     * Advances the metadata write by one step per status reply: the next part, then the start
     * command, then completion. metaDataInWriting must have been set by the public
     * setupNewMeasurement.
     */
    private void doOtherIB(DalsatiaDeviceDataTypes.DalsatiaASRACPIndication indication) {
        //Check for splitting of metadata
        if(metaDataInWriting.currentPart < getNumberOfMetadataSegmentsToWrite()*NUM_PARTS_IN_SEGMENT_METADATA) {
            byte[] data = metaDataInWriting.getPacketForInstrumentWrite(metaDataInWriting.currentPart++);
            // An empty packet means there are no more parts: currentPart jumps to the limit and
            // the start command goes out at once.
            if (data.length > 0) {
                if (ASRACPChar != null) {
                    ASRACPChar.setValue(data);
                    manager.mBtGatt.writeCharacteristic(ASRACPChar);
                    Log.d(TAG, "metaDataInWriting : " + DalsatiaDeviceUtility.getStringFromByteVector(data) + " to ASRACP");
                }
            } else {
                // Jumping to the limit makes later replies skip the part branch.
                metaDataInWriting.currentPart = getNumberOfMetadataSegmentsToWrite()*NUM_PARTS_IN_SEGMENT_METADATA;
                setupNewMeasurement();
            }
        }
        else if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.setupNewMeasurement) {
            // All parts were acknowledged, so the start command is sent next.
            setupNewMeasurement();
        }
        else if  (state == DalsatiaDeviceDefines.dalsatiaDeviceState.setupNewMeasurementWaitingForOK) {
            // The start command was acknowledged, so the measurement setup is complete.
            state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;
            deviceCallBack.didStartNewMeasurementOnDevice(this);
        }
    }

    // Firmware dated 2019-01-10 or later supports multiple metadata segments
    public Boolean instrumentSupportsMultipleMetadataSegments(){
        // Get firmware date
        Date firmwareDate = DalsatiaDeviceDataTypes.firmwareDateFromFirmwareMetaData(manager.getCurrentDevice().getFirmwareData());
        // Reads the firmware data of the manager's current device, which need not be this object;
        // an unknown date gives false.
        if(firmwareDate == null)
            return false;

        // Get date to check against
        Date dateToCheckAgainst = new GregorianCalendar(2019, 0, 10).getTime();
        Log.d(TAG, "instrument fw: " + firmwareDate + " date to check against: " + dateToCheckAgainst);
        // A firmware dated exactly on the cutoff counts as supported, since only strictly earlier
        // dates fail.
        return !firmwareDate.before(dateToCheckAgainst);
    }

    private int getNumberOfMetadataSegmentsToWrite(){
        // Evaluated afresh on each call, so every status reply during a metadata write reads the
        // firmware date again.
        if(instrumentSupportsMultipleMetadataSegments())
            return NUM_SEGMENTS_METADATA;
        else
            return NUM_SEGMENTS_METADATA_BEFORE_MSP_1019;
    }

    /**
     * Queues the start command: the value is set now, and the write happens 500 ms later on a
     * timer thread.
     */
    private void setupNewMeasurement() {
        // Without a start command nothing is sent and state stays as it was.
        if (startCommand != null) {
            if (ASRACPChar != null) {
                ASRACPChar.setValue(startCommand);
                final Timer timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                manager.mBtGatt.writeCharacteristic(ASRACPChar);
                                Log.d(TAG, "startCommand : " + DalsatiaDeviceUtility.getStringFromByteVector(startCommand) + " to ASRACP");
                                // Cancelling inside run ends the timer's thread after its single
                                // use.
                                timer.cancel();
                            }
                        },
                        500
                );
            }
            // State changes right away, before the delayed write, so the next status reply is
            // taken as the acknowledgment of the start command.
            state = DalsatiaDeviceDefines.dalsatiaDeviceState.setupNewMeasurementWaitingForOK;
        }
    }

    /**
     * Reached on the status reply to the end action.
     */
    private void firmwareUpdateDone() {
        // Resetting the index lets the same dataset be streamed again.
        firmWareDataSet.currentIndex = 0;
        Log.d(TAG, "Firmware update ended successfully!");
        deviceCallBack.didSendFirmwareUpdate();
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;
    }

    /**
     * Runs on each status reply while streaming: each reply sends one packet until numWrites
     * packets have gone out, and then the end action.
     */
    private void pushFirmwareUpdate() {
        if(firmWareDataSet.currentIndex < firmWareDataSet.numWrites) {
            // Progress is reported every numWrites/100 packets, or every packet below 100 writes.
            // For example, 2500 writes report at every 25th packet, one percent apart.
            if (firmWareDataSet.currentIndex % Math.max(1, firmWareDataSet.numWrites / 100) == 0) {
                // Example: 250 of 2500 packets sent gives 10 percent.
                float done = ((float)firmWareDataSet.currentIndex / (float)firmWareDataSet.numWrites) * 100;
                deviceCallBack.firmwareProgressUpdate((int) done);
            }
            sendNextFirmwarePacket();
        } else {
            //All packets were sent, end the update
            state=DalsatiaDeviceDefines.dalsatiaDeviceState.firmwareUpdateEnding;
            endFirmwareUpdate();
        }
    }

    /**
     * Reached on the status reply to the start action; it switches to streaming and waits 3
     * seconds before the first packet, which goes out from the timer thread.
     */
    private void startFirmwareUpdate() {
        //start sending update
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.firmwareUpdateOngoing;
        //Send the first packet after a pause of 3 seconds
        final Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        sendNextFirmwarePacket();
                        timer.cancel();
                    }
                },
                3000
        );
    }

    /**
     * REPORT_IA marks the end of a report request; what follows depends on which read is running.
     */
    private void reportIA(DalsatiaDeviceDataTypes.DalsatiaASRACPIndication indication) {
        if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.retrieveTimeSeriesForAllSensors) {
            IARetrieveTimeSeries(indication);
        } else if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.readMetaData) {
            parseMetaDataIndication(indication);
        } else if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.readFirmwareDateCode) {
            readFirmwareDateCode(indication);
        } else if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.readFullSNDelayDuration) {
            readSNDelayDuration(indication);
        } else if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.readDateCodeFromDataSet){
            // The dates were stored by notifications before this reply; state is idle before the
            // callback runs, so a sequence started from the callback is not overwritten.
            state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;
            deviceCallBack.didFetchDatesForDataSet(indication.dataSetIndex,this);
        }
    }

    /**
     * A non-zero responseCode means failure; on success the collected bytes are passed on, after
     * state is already idle.
     */
    private void readSNDelayDuration(DalsatiaDeviceDataTypes.DalsatiaASRACPIndication indication){
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;
        if (indication.responseCode != 0) {
            deviceCallBack.failedToReadSerialNumberAndDelayDurationMetaData();
        } else {
            deviceCallBack.didReadSerialNumberAndDelayDurationMetaData(fullSNDelayDurationData, this);
        }
    }

    /**
     * State goes idle before either callback runs, so a read started from the callback keeps its
     * own state.
     */
    private void readFirmwareDateCode(DalsatiaDeviceDataTypes.DalsatiaASRACPIndication indication) {
        state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;
        if (indication.responseCode != 0) {
            deviceCallBack.failedToReadFirmwareVersionMetaData();
        } else {
            deviceCallBack.didReadFirmwareVersionMetaData(firmwareData, this);
        }
    }

    /**
     * Each successful reply for a segment requests the next one; any error code stops the read and
     * reports failure for currentDataSet.
     */
    private void parseMetaDataIndication(DalsatiaDeviceDataTypes.DalsatiaASRACPIndication indication) {
        if (indication.responseCode != 0) {
            state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;
            deviceCallBack.failedToRetrieveMetaDataForDataSet(currentDataSet, this);
        } else {
            // currentMetaDataReadoutSegment already counts the requests sent, so the read stops
            // once that many replies have been accepted.
            if (currentMetaDataReadoutSegment<CORDEVICE_ASRACP_METADATA_NUM_SEGMENTS) {
                readNextMetadataSegment();
            } else {
                state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;
                deviceCallBack.didRetrieveMetaDataForDataSet(currentDataSet, this);
            }
        }
    }

    private void readNextMetadataSegment() {
        // Segment n starts at CORDEVICE_ASRACP_METADATA_FIRST_LOCATION plus n times
        // CORDEVICE_ASRACP_METADATA_SEGMENT_LENGTH; segment 0 was requested by
        // retrieveMetaDataForDataSet.
        int startAddr = CORDEVICE_ASRACP_METADATA_FIRST_LOCATION+currentMetaDataReadoutSegment*CORDEVICE_ASRACP_METADATA_SEGMENT_LENGTH;
        byte dataCmd[] = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_REPORT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS_WHITIN, CORDEVICE_ASRACP_FLAGS_ALL, (byte) CORDEVICE_SENSOR_INDEX_META_DATA, currentDataSet, startAddr, 0xFFFF);
        // Incremented after the command is built, so the counter equals the number of segment
        // requests sent.
        currentMetaDataReadoutSegment++;
        if (ASRACPChar != null) {
            ASRACPChar.setValue(dataCmd);
            manager.mBtGatt.writeCharacteristic(ASRACPChar);
            Log.d(TAG, "retrieveMetaDataForDataSet : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
        }
    }

    /**
     * Walks the sensors of one data set: after the report for a sensor k below BARO_HOURLY it
     * counts sensor k+1, after BARO_HOURLY it counts INSTRUMENT_FLAG, and a report for any higher
     * index ends the readout.
     */
    private void IARetrieveTimeSeries(DalsatiaDeviceDataTypes.DalsatiaASRACPIndication indication) {
        if (indication.sensorIndex < CORDEVICE_SENSOR_INDEX_BARO_HOURLY) {
            // Only a count is sent here; countIC answers the count reply with the report request
            // for the same sensor.
            byte[] dataCmd = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_COUNT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS, CORDEVICE_ASRACP_FLAGS_ALL, (byte)(indication.sensorIndex+1), currentDataSet, 0, 0 );

            if (ASRACPChar != null) {
                ASRACPChar.setValue(dataCmd);
                manager.mBtGatt.writeCharacteristic(ASRACPChar);
                Log.d(TAG, "retrieveTimeSeriesForAllSensors : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
            }
        } else if (indication.sensorIndex == CORDEVICE_SENSOR_INDEX_BARO_HOURLY) {
            byte[] dataCmd = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_COUNT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS, CORDEVICE_ASRACP_FLAGS_ALL, (byte) CORDEVICE_SENSOR_INDEX_INSTRUMENT_FLAG, currentDataSet, 0, 0 );

            if (ASRACPChar != null) {
                ASRACPChar.setValue(dataCmd);
                manager.mBtGatt.writeCharacteristic(ASRACPChar);
                Log.d(TAG, "retrieveTimeSeriesForAllSensors : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
            }
        } else {
            //Done with this dataset
            state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;

            // The entry was created by the header notification; without one there is nothing to
            // verify, so state stays idle and no callback runs.
            DalsatiaDeviceDataTypes.DalsatiaDataSet dataSet = dataSetArray.get(indication.dataSetIndex);
            if (dataSet == null) return;

            Log.d(TAG, notificationCounter.toString());

            if(dataSet.verify()) {
                failedReadouts = 0;
                deviceCallBack.didReadDataSet(indication.dataSetIndex, this);
            }else if (failedReadouts++ < 3){
                Log.w(TAG, "Dataset was not correctly tranferred. Trying again.");
                // A failed verify restarts the readout from sensor 0, at most 3 times.
                manager.getCurrentDevice().retrieveRecordsForDataSet(this.currentDataSet);
            }else{
                // Failure is reported through failedToRetrieveMetaDataForDataSet, and the counter
                // is reset for the next data set.
                failedReadouts = 0;
                deviceCallBack.failedToRetrieveMetaDataForDataSet(currentDataSet, this);
            }

        }
    }

    /**
     * Handles count replies; state decides whether this is the number of data sets, a record count
     * to store, or a step in a time-series readout.
     */
    private void countIC(DalsatiaDeviceDataTypes.DalsatiaASRACPIndication indication) {
        if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.countDataSets) {
            int numberOfDataSets = DalsatiaDeviceDefines.BUILD_INT(indication.totalNumSets);
            int maxNumberOfDatasets = UserProfile.getInstance().maxNumberOfDatasets;
            // Capped by the user profile: a device reporting 20 data sets against a maximum of 10
            // gives 10.
            numberOfDataSets = Math.min(numberOfDataSets, maxNumberOfDatasets);

            // Replaces all three lists, discarding earlier readouts, and fills them with null
            // placeholders so later set calls by index work.
            dataSetArray = new ArrayList<>(numberOfDataSets);
            dataSetLengthArray = new ArrayList<Integer>(numberOfDataSets);
            dataSetDateArray = new ArrayList<>(numberOfDataSets);
            for (int i=0;i<numberOfDataSets;i++) {
                //Adding in all 0 or null
                dataSetArray.add(i,null); //Placeholders, filled in when the data set is read
                dataSetLengthArray.add(i, null);
                dataSetDateArray.add(i, null);
            }
            state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;
            deviceCallBack.didCountNumberOfDataSets(numberOfDataSets,this);
            return;
        }

        int maxNumberOfRecords = UserProfile.getInstance().maxNumberOfRecordsPerDataset;
        // Record counts are capped the same way: 5000 reported against a maximum of 2000 gives
        // 2000.
        int numberOfRecordsForDataSet = Math.min(indication.totalNumRec, maxNumberOfRecords);

        // A plain record count is stored by its data-set index and reported, and state goes back
        // to idle.
        if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.countRecords) {
            state = DalsatiaDeviceDefines.dalsatiaDeviceState.idle;
            if (dataSetLengthArray != null) {
                dataSetLengthArray.set(indication.dataSetIndex, numberOfRecordsForDataSet);
                deviceCallBack.didCountRecordsForDataSet(indication.dataSetIndex,numberOfRecordsForDataSet, this);
            } else {
                // When no data-set count was done, a list of totalNumSets nulls is created so that
                // the index can be set.
                dataSetLengthArray = new ArrayList<Integer>(Collections.nCopies(indication.totalNumSets, (Integer) null));
                dataSetLengthArray.set(indication.dataSetIndex, numberOfRecordsForDataSet);
                deviceCallBack.didCountRecordsForDataSet(indication.dataSetIndex,numberOfRecordsForDataSet, this);
            }
            return;
        }
        // The capped count becomes lastDataSetSize for the progress estimate, then the records of
        // this sensor are requested; their notifications and the closing REPORT_IA reply carry the
        // walk on.
        if (state == DalsatiaDeviceDefines.dalsatiaDeviceState.retrieveTimeSeriesForAllSensors) {
            //Request the time series for this sensor
            lastDataSetSize = numberOfRecordsForDataSet;
            byte[] dataCmd = DalsatiaDeviceUtility.buildASRACPCommandFormatA((byte) CORDEVICE_ASRACP_OPCODE_REPORT_MEASUREMENTS, (byte) CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS, CORDEVICE_ASRACP_FLAGS_ALL, indication.sensorIndex, indication.dataSetIndex, 0, 0 );

            if (ASRACPChar != null) {
               ASRACPChar.setValue(dataCmd);
               manager.mBtGatt.writeCharacteristic(ASRACPChar);
               Log.d(TAG, "indicationReceivedFromASRACP (retrieveTimeSeriesForAllSensors) : " + DalsatiaDeviceUtility.getStringFromByteVector(dataCmd) + " to ASRACP");
           }
        }
    }
}
