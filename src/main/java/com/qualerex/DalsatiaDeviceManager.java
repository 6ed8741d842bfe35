/*
 * Scan results come in through mScanCallback to scanResultReceived, which keeps one DalsatiaDevice
 * per Bluetooth address and reports new or refreshed entries to mDalsatiaDeviceManagerCallback.
 * connectDalsatiaDevice opens a GATT client whose events reach mGattCallback on Bluetooth threads.
 * Connection, discovery and incoming-value events are queued onto mEvents, while read, write and
 * descriptor answers go straight to requestAnswered. request serializes the blocking calls under
 * mRequestLock, and mPendingRequest is the single slot an answer must match by identity to wake
 * the waiting caller.
 */
package com.qualerex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Finds instruments by their scan response (manufacturer data 0x0334), keeps one DalsatiaDevice
 * per instrument, connects one of them and carries its GATT traffic. The GATT requests made
 * through this class (read, write, notification set-up) wait for their answer, at most
 * GATT_TIMEOUT_MS, and return whether it succeeded. Incoming values are handed to the device in
 * the order they arrived, on one event thread, so a handler may make a waiting request.
 */
public class DalsatiaDeviceManager {
    public static final String TAG = "DalsatiaDeviceManager";

    /**
     * Upper bound on each wait in request; a request with no answer after 5000 ms reports false.
     */
    static final long GATT_TIMEOUT_MS = 5000;

    /**
     * Shared instance handed out by getInstance, guarded by that method's class lock.
     */
    private static DalsatiaDeviceManager instance;

    /**
     * Read by scan callbacks and by queued events; every use checks for null, so events with no
     * listener are dropped.
     */
    public DalsatiaDeviceManagerCallBack mDalsatiaDeviceManagerCallback;
    /**
     * Set by connectDalsatiaDevice and set again on the event thread once services are discovered.
     */
    BluetoothGatt mBtGatt;

    Context mContext;
    BluetoothManager mBtManager;
    /**
     * Grows only through scanResultReceived and empties only through clearDevs; deviceFor walks a
     * copy of it from Bluetooth threads.
     */
    ArrayList<DalsatiaDevice> mDalsatiaDevices = new ArrayList<>();
    /**
     * Checked first by deviceFor, so callbacks for the connected instrument skip the list search.
     */
    DalsatiaDevice mCurrentDevice;
    /**
     * Prevents a second startScan with the same callback while one scan is running.
     */
    boolean mScanning;

    // One event thread, started when needed and ended when idle.
    ThreadPoolExecutor mEvents = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
        // Daemon thread, so a queued event never keeps the process alive. Because the queue is
        // unbounded and the pool holds at most one thread, tasks never add threads: events run one
        // after another in the order they were queued, and the thread ends after one idle second.
        Thread t = new Thread(r, "DalsatiaDeviceManager events");
        t.setDaemon(true);
        return t;
    });

    // The GATT request that waits for its answer; one at a time.
    final Object mRequestLock = new Object();
    /**
     * Volatile because the requesting thread writes it and Bluetooth callback threads read it in
     * requestAnswered.
     */
    volatile PendingRequest mPendingRequest;

    /**
     * A single wait: target is compared by identity with the characteristic or descriptor an
     * answer names, and the latch is released once.
     */
    static class PendingRequest {
        final Object target;
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Stays -1 until an answer arrives, so a wait that ends without an answer can never read
         * as GATT_SUCCESS.
         */
        volatile int status = -1;

        PendingRequest(Object target) {
            this.target = target;
        }
    }

    /**
     * start returns whether the Bluetooth stack accepted the request; false means no answer will
     * come, so request returns at once.
     */
    interface GattRequest {
        boolean start();
    }

    /**
     * Holds the application context rather than the caller's context; mBtManager may be null, and
     * getScanner tolerates that.
     */
    public DalsatiaDeviceManager(Context context) {
        mContext = context.getApplicationContext();
        mBtManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * One shared manager per application.
     */
    public static synchronized DalsatiaDeviceManager getInstance(Context context) {
        // A call with a different application context replaces the manager, leaving behind its
        // device list, current device and pending GATT state.
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new DalsatiaDeviceManager(context);
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy; later scan results and clearDevs show through it.
     */
    public ArrayList<DalsatiaDevice> getDalsatiaDeviceList() {
        return mDalsatiaDevices;
    }

    public void clearDevs() {
        mDalsatiaDevices.clear();
    }

    public DalsatiaDevice getCurrentDevice() {
        return mCurrentDevice;
    }

    /**
     * Null when there is no manager, no adapter, or Bluetooth is off, so the scan methods do
     * nothing in those cases.
     */
    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = mBtManager == null ? null : mBtManager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    public void startScanning() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            Log.e(TAG, "startScanning : Bluetooth is not available");
            return;
        }
        if (!mScanning) {
            mScanning = true;
            scanner.startScan(mScanCallback);
        }
    }

    /**
     * The flag is cleared even when Bluetooth is already off, so a later startScanning can start
     * again.
     */
    public void stopScanning() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null && mScanning) {
            scanner.stopScan(mScanCallback);
        }
        mScanning = false;
    }

    final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            scanResultReceived(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "Scan failed : " + errorCode);
            // Clearing the flag lets startScanning retry after a failed scan.
            mScanning = false;
        }
    };

    /**
     * A known instrument gets its scan data and RSSI refreshed; an unknown one is added.
     */
    void scanResultReceived(ScanResult result) {
        // A result without a scan record cannot be parsed, and one whose parsed scan response data
        // is null is not listed.
        if (result.getScanRecord() == null) {
            return;
        }
        DalsatiaDevice device = new DalsatiaDevice(result);
        if (device.getCurScanRspData() == null) {
            return;
        }
        // Read once into a local, so a listener removed between the check and the call cannot
        // cause a null call.
        DalsatiaDeviceManagerCallBack callBack = mDalsatiaDeviceManagerCallback;

        // Matched by address: when the same address is seen twice, the list keeps its first object
        // and only its data and RSSI change, so references held elsewhere stay valid.
        for (DalsatiaDevice known : mDalsatiaDevices) {
            if (known.mDevice.getAddress().equals(device.mDevice.getAddress())) {
                known.curScanRspData = device.curScanRspData;
                known.RSSI = device.RSSI;
                if (callBack != null) {
                    callBack.didUpdateScanData(known);
                }
                return;
            }
        }

        mDalsatiaDevices.add(device);
        if (callBack != null) {
            callBack.didDetectNewDalsatiaDevice(device);
        }
    }

    /**
     * mCurrentDevice is set before connectGatt, so deviceFor finds the device on the first
     * callback; autoConnect false asks for a direct connection attempt.
     */
    public void connectDalsatiaDevice(DalsatiaDevice device) {
        Log.d(TAG, "Connecting to " + device.mDevice.getAddress());
        mCurrentDevice = device;
        device.manager = this;
        mBtGatt = device.mDevice.connectGatt(mContext, false, mGattCallback);
        device.mBtGatt = mBtGatt;
    }

    /**
     * Only starts the disconnect; gatt.close runs later on the event thread when
     * STATE_DISCONNECTED arrives.
     */
    public void disconnectDalsatiaDevice(DalsatiaDevice device) {
        if (device != null && device.mBtGatt != null) {
            Log.d(TAG, "Disconnecting from " + device.mDevice.getAddress());
            device.mBtGatt.disconnect();
        }
    }

    /**
     * Returns null for a GATT client whose address is unknown, and every callback then ignores the
     * event. The list is copied before the walk because scan results may add to it meanwhile.
     */
    private DalsatiaDevice deviceFor(BluetoothGatt gatt) {
        String address = gatt.getDevice().getAddress();
        DalsatiaDevice current = mCurrentDevice;
        if (current != null && current.mDevice.getAddress().equals(address)) {
            return current;
        }
        for (DalsatiaDevice device : new ArrayList<>(mDalsatiaDevices)) {
            if (device.mDevice.getAddress().equals(address)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Exceptions from a handler are logged inside the task, so they do not reach the executor and
     * later events still run.
     */
    private void onEventThread(final Runnable event) {
        mEvents.execute(() -> {
            try {
                event.run();
            } catch (Exception e) {
                Log.e(TAG, "Bluetooth event failed", e);
            }
        });
    }

    /**
     * Returns the first service's characteristic with this UUID, or null if none has it, as before
     * discovery when the service list is empty.
     */
    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, String uuid) {
        UUID wanted = UUID.fromString(uuid);
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(wanted);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    private static boolean isCharacteristic(BluetoothGattCharacteristic characteristic, String uuid) {
        return characteristic.getUuid().equals(UUID.fromString(uuid));
    }

    final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            final DalsatiaDevice device = deviceFor(gatt);
            if (device == null) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // gotConnected runs before discoverServices on the same thread, so the listener
                // hears of the connection before discovery can complete.
                onEventThread(() -> {
                    Log.d(TAG, "Connected to " + gatt.getDevice().getAddress());
                    if (mDalsatiaDeviceManagerCallback != null) {
                        mDalsatiaDeviceManagerCallback.gotConnected(device);
                    }
                    gatt.discoverServices();
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onEventThread(() -> {
                    Log.d(TAG, "Disconnected from " + gatt.getDevice().getAddress());
                    // The client is closed on the event thread after earlier queued events have
                    // run; a new connection needs connectDalsatiaDevice again.
                    gatt.close();
                    if (mDalsatiaDeviceManagerCallback != null) {
                        mDalsatiaDeviceManagerCallback.gotDisconnected(device);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            final DalsatiaDevice device = deviceFor(gatt);
            // A failed discovery is logged and ends there, so gotReady is never sent for that
            // connection.
            if (device == null || status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "Service discovery failed : " + status);
                return;
            }
            onEventThread(() -> {
                // Each lookup is null if the instrument lacks that characteristic, and any later
                // request on a null characteristic returns false.
                device.curTemperature = findCharacteristic(gatt, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_TEMPERATURE_CHAR_UUID);
                device.curHumidity = findCharacteristic(gatt, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_HUMIDITY_CHAR_UUID);
                device.curPressure = findCharacteristic(gatt, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_PRESSURE_CHAR_UUID);
                device.curRadonHourly = findCharacteristic(gatt, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_RD_ONE_HOUR_RA_CHAR_UUID);
                device.curRadonLongTerm = findCharacteristic(gatt, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_RD_LONG_TERM_RA_CHAR_UUID);
                device.curRadonOneDay = findCharacteristic(gatt, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_RD_ONE_DAY_RA_CHAR_UUID);
                device.sensorTimeChar = findCharacteristic(gatt, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_CURRENT_SENSOR_TIME_UUID);
                device.ASRChar = findCharacteristic(gatt, DalsatiaDeviceDefines.CORDEVICE_ASR_CHAR_UUID);
                device.ASRACPChar = findCharacteristic(gatt, DalsatiaDeviceDefines.CORDEVICE_ASRACP_CHAR_UUID);
                // connectDalsatiaDevice set these on the UI thread; set here, they are seen by the
                // requests this event thread makes.
                device.manager = DalsatiaDeviceManager.this;
                device.mBtGatt = gatt;
                mBtGatt = gatt;

                // gotReady comes before notifications are set up. enableNotificationsForDevice
                // blocks this thread in request, but its answers arrive through requestAnswered on
                // a Bluetooth thread, so they still get through while incoming values queue behind
                // it.
                DalsatiaDeviceManagerCallBack callBack = mDalsatiaDeviceManagerCallback;
                if (callBack != null) {
                    callBack.gotReady(device);
                }
                // enabledNotifications is sent only when enableNotificationsForDevice reports
                // success.
                if (device.enableNotificationsForDevice(device) && callBack != null) {
                    callBack.enabledNotifications(device);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The waiting request is released first; on a successful read of the sensor-time
            // characteristic, currentClockGotUpdated is also queued.
            requestAnswered(characteristic, status);
            final DalsatiaDevice device = deviceFor(gatt);
            if (device != null && status == BluetoothGatt.GATT_SUCCESS &&
                    isCharacteristic(characteristic, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_CURRENT_SENSOR_TIME_UUID)) {
                onEventThread(() -> device.currentClockGotUpdated(device));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            requestAnswered(characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            requestAnswered(descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Both overloads funnel into valueReceived: this one takes the bytes from the
            // characteristic, the other receives them as an argument.
            valueReceived(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            valueReceived(gatt, characteristic, value);
        }
    };

    /**
     * ASR notifications and ASRACP indications go to the device, in the order they came.
     */
    private void valueReceived(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        final DalsatiaDevice device = deviceFor(gatt);
        if (device == null || value == null) {
            return;
        }
        // Cloned so the queued handler sees the bytes as they were received, even if the passed
        // array changes before the event thread runs.
        final byte[] data = value.clone();
        if (isCharacteristic(characteristic, DalsatiaDeviceDefines.CORDEVICE_ASR_CHAR_UUID)) {
            onEventThread(() -> device.notificationReceivedFromASR(data));
        } else if (isCharacteristic(characteristic, DalsatiaDeviceDefines.CORDEVICE_ASRACP_CHAR_UUID)) {
            onEventThread(() -> device.indicationReceivedFromASRACP(data));
        }
    }

    /**
     * An answer for another target, or one arriving after the wait ended and the slot was cleared,
     * is ignored. status is written before countDown, so the waiter reads it after await.
     */
    private void requestAnswered(Object target, int status) {
        PendingRequest pending = mPendingRequest;
        if (pending != null && pending.target == target) {
            pending.status = status;
            pending.done.countDown();
        }
    }

    /**
     * Starts one GATT request and waits for its answer.
     */
    private boolean request(Object target, GattRequest gattRequest) {
        // The lock lets only one request wait at a time; a second caller blocks here until the
        // first returns.
        synchronized (mRequestLock) {
            PendingRequest pending = new PendingRequest(target);
            // Published before start, so an answer that arrives before start returns is still
            // matched.
            mPendingRequest = pending;
            try {
                if (!gattRequest.start()) {
                    return false;
                }
                if (!pending.done.await(GATT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "No answer from the device");
                    return false;
                }
                // GATT_SUCCESS is required; any other status the device returns, or the unset -1,
                // gives false.
                return pending.status == BluetoothGatt.GATT_SUCCESS;
            } catch (InterruptedException e) {
                // An interrupted wait reports failure like a timeout.
                return false;
            } finally {
                // Cleared on every exit, so a late answer cannot release a later request.
                mPendingRequest = null;
            }
        }
    }

    /**
     * Notification delivery is first enabled locally, then the client configuration descriptor is
     * written to the device; a missing characteristic, client or descriptor gives false without
     * any request.
     */
    private boolean setClientConfiguration(final BluetoothGattCharacteristic characteristic, final BluetoothGatt gatt, boolean enable, byte[] enableValue) {
        if (characteristic == null || gatt == null) {
            return false;
        }
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DalsatiaDeviceDefines.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        // Disabling always writes DISABLE_NOTIFICATION_VALUE, whatever enableValue is.
        final byte[] value = enable ? enableValue : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        return request(descriptor, () -> descriptor.setValue(value) && gatt.writeDescriptor(descriptor));
    }

    public boolean setIndicationForCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, boolean enable) {
        return setClientConfiguration(characteristic, gatt, enable, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    public boolean setNotificationForCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, boolean enable) {
        return setClientConfiguration(characteristic, gatt, enable, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /**
     * True only once the device has answered the read with success.
     */
    public boolean readValueOfCharacteristic(final BluetoothGattCharacteristic characteristic, final BluetoothGatt gatt) {
        if (characteristic == null || gatt == null) {
            return false;
        }
        return request(characteristic, () -> gatt.readCharacteristic(characteristic));
    }

    public boolean writeValueOfCharacteristic(final BluetoothGattCharacteristic characteristic, final BluetoothGatt gatt, final byte[] value) {
        if (characteristic == null || gatt == null) {
            return false;
        }
        // setValue runs inside start under the lock; if it returns false, no write is sent and the
        // result is false.
        return request(characteristic, () -> characteristic.setValue(value) && gatt.writeCharacteristic(characteristic));
    }
}
