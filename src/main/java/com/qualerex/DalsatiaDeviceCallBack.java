package com.qualerex;

import java.util.ArrayList;

/**
 * Results of the requests a DalsatiaDevice sends to its instrument. Each request answers through
 * one of these methods, usually on a Bluetooth thread and not on the UI thread.
 */
public interface DalsatiaDeviceCallBack {

    void didUpdateCurrentSensorData(DalsatiaDevice device);

    void didCountNumberOfDataSets(int numberOfDataSets, DalsatiaDevice device);

    void didCountRecordsForDataSet(byte dataSetIndex, int numberOfRecords, DalsatiaDevice device);

    void didReadDataSet(byte dataSetIndex, DalsatiaDevice device);

    void dataSetReadoutProgressUpdate(byte progressInPercentage);

    void didFetchDatesForDataSet(byte dataSetIndex, DalsatiaDevice device);

    void didRetrieveMetaDataForDataSet(byte dataSetIndex, DalsatiaDevice device);

    void failedToRetrieveMetaDataForDataSet(byte dataSetIndex, DalsatiaDevice device);

    void didWriteMetaDataToDevice(DalsatiaDevice device);

    void didStartNewMeasurementOnDevice(DalsatiaDevice device);

    void didUpdateDeviceClock(DalsatiaDevice device);

    void didReadFirmwareVersionMetaData(ArrayList<Byte> metaData, DalsatiaDevice device);

    void failedToReadFirmwareVersionMetaData();

    void didReadSerialNumberAndDelayDurationMetaData(ArrayList<Byte> metaData, DalsatiaDevice device);

    void failedToReadSerialNumberAndDelayDurationMetaData();

    void firmwareProgressUpdate(int percentage);

    void didSendFirmwareUpdate();

    void failedToSendFirmwareUpdate();
}
