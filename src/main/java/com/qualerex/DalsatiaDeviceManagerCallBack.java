package com.qualerex;

/**
 * Scan and connection events of the DalsatiaDeviceManager. Scan events arrive on the UI thread,
 * connection events on a Bluetooth thread.
 */
public interface DalsatiaDeviceManagerCallBack {

    void didDetectNewDalsatiaDevice(DalsatiaDevice dev);

    void didUpdateScanData(DalsatiaDevice dev);

    void gotConnected(DalsatiaDevice dev);

    void gotDisconnected(DalsatiaDevice dev);

    void gotReady(DalsatiaDevice dev);

    void enabledNotifications(DalsatiaDevice dev);

    void disabledNotifications(DalsatiaDevice dev);

    void enabledOADNotifications(DalsatiaDevice dev);

    void disabledOADNotifications(DalsatiaDevice dev);
}
