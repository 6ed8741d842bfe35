// Stand-in for the radon instrument (the Bluetooth LE peer of the app): a simulated instrument on
// top of Robolectric's Bluetooth shadows. It advertises its scan response, offers its GATT
// service and answers the ASRACP protocol that com.qualerex.DalsatiaDevice speaks, from data sets
// generated from (count, length, seed). Answers come on the instrument's own radio thread, scan
// results on the main looper, as on a phone. ShadowInstrumentGatt routes the app's GATT calls here.
package com.dalsatia.radon.dalsatia.standins;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qualerex.DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData;
import com.qualerex.DalsatiaDeviceDefines;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

public class SimulatedInstrument {

    static final int SUCCESS = 0, OPCODE_NOT_SUPPORTED = 2, OPERATOR_NOT_SUPPORTED = 4, INVALID_OPERAND = 5, NO_RECORDS = 6;
    static final int CCC_IMPROPERLY_CONFIGURED = 0xFD;
    static final int ADVERTISING_INTERVAL_MS = 100;
    // A write is answered one connection interval later at the soonest, as over the air.
    static final int CONNECTION_INTERVAL_MS = 8;
    static final int INFO_AREA_SIZE = 512, SEGMENT = 112, PACKET_DATA = 16;
    static final int FIRMWARE_AREA = 0xE0, SERIAL_AREA = 0x140;
    static final int[] RECORD_SENSORS = {0, 1, 2, 3, 4, 5, 14};
    static final String[] ROOMS = {"Basement", "Living room", "Bedroom", "Kitchen", "Office", "Cellar"};

    private static final List<SimulatedInstrument> installed = new CopyOnWriteArrayList<>();
    private static Object installedFor;

    /** One data set of hourly records, index 0 of the instrument's list being the ongoing one. */
    public static class RecordSet {
        final Date baseTime;
        final long timeOffsetSeconds;
        final int[] radonDay, radonHour, radonLongTerm, temperature, humidity;
        final long[] pressure;
        final byte[] flags;
        final byte[] metaData;
        final int delayCode, durationCode, startupFlags;

        RecordSet(Date baseTime, long timeOffsetSeconds, int records, byte[] metaData, int delayCode, int durationCode, int startupFlags) {
            this.baseTime = baseTime;
            this.timeOffsetSeconds = timeOffsetSeconds;
            radonDay = new int[records];
            radonHour = new int[records];
            radonLongTerm = new int[records];
            temperature = new int[records];
            humidity = new int[records];
            pressure = new long[records];
            flags = new byte[records];
            this.metaData = metaData;
            this.delayCode = delayCode;
            this.durationCode = durationCode;
            this.startupFlags = startupFlags;
        }

        public int getLength() { return radonHour.length; }
        /** Time of the first record: base time plus the delay. */
        public Date getStart() { return new Date(baseTime.getTime() + timeOffsetSeconds * 1000); }
        /** One-hour radon average in Bq/m3, as the app decodes it. */
        public int getRadonHour(int i) { return radonHour[i]; }
        public int getRadonDay(int i) { return radonDay[i]; }
        /** Degrees Celsius. */
        public float getTemperature(int i) { return temperature[i] / 100f; }
        public String getMetaDataTag(int tag) { return parseMetaData(metaData).getMetaData().get(tag); }
        public int getDelayCode() { return delayCode; }
        public int getDurationCode() { return durationCode; }

        byte[] sample(int sensor, int i) {
            switch (sensor) {
                case 0: return le(radonDay[i], 2);
                case 1: return le(radonHour[i], 2);
                case 2: return le(radonLongTerm[i], 2);
                case 3: return le(temperature[i], 2);
                case 4: return le(humidity[i], 2);
                case 5: return le(pressure[i], 4);
                default: return new byte[]{flags[i]};
            }
        }
    }

    final String name;
    final String address;
    final long serialNumber;
    final BluetoothDevice device;
    final Date firmwareDate;
    final Date calibrationDate;
    final List<RecordSet> dataSets = new CopyOnWriteArrayList<>();
    final int rssi, battery;
    float temperature, humidity, pressure;
    int radonHour, radonDay, radonLongTerm;
    volatile long clockOffsetMs;
    volatile int shortSensor = -1;

    // written by the app
    byte[] pendingMetaData = new byte[512];
    final byte[] writeBuffer = new byte[128];
    final List<byte[]> firmwarePackets = new CopyOnWriteArrayList<>();
    int firmwareStartIndex = -1, firmwareNumWrites = -1;
    volatile boolean firmwareUpdating, firmwareUpdateEnded;

    // link state
    final ExecutorService radio;
    volatile BluetoothGatt gatt;
    final List<UUID> notifying = new CopyOnWriteArrayList<>();
    volatile boolean advertising;
    private Thread advertiser;

    SimulatedInstrument(String name, long serialNumber, int dataSetCount, int records, long seed) {
        this.name = name;
        this.serialNumber = serialNumber;
        this.address = String.format("C0:DA:%02X:%02X:%02X:%02X", (serialNumber >> 24) & 0xff, (serialNumber >> 16) & 0xff, (serialNumber >> 8) & 0xff, serialNumber & 0xff);
        Random random = new Random(seed);
        rssi = -45 - random.nextInt(50);
        battery = 15 + random.nextInt(86);
        // on the scan response's steps: 0.2 degrees, 0.5 %rH, 2 Pa
        temperature = (110 + random.nextInt(40)) * 0.2f - 5f;
        humidity = (50 + random.nextInt(80)) * 0.5f;
        pressure = (49000 + random.nextInt(2500)) * 2f;
        radonHour = 10 + random.nextInt(600);
        radonDay = 10 + random.nextInt(400);
        radonLongTerm = 10 + random.nextInt(300);
        clockOffsetMs = (random.nextInt(1200) - 600) * 1000L;
        firmwareDate = new GregorianCalendar(2019, 0, 10 + random.nextInt(700)).getTime();
        calibrationDate = utcDate(2018, 6, 1 + random.nextInt(300), 0);

        // Set 0 is the ongoing one; older sets ended a day before the next one started.
        long hour = 3600 * 1000L;
        long start = (System.currentTimeMillis() + clockOffsetMs) / hour * hour - records * hour;
        for (int s = 0; s < dataSetCount; s++) {
            DalsatiaDataSetMetaData metaData = new DalsatiaDataSetMetaData();
            metaData.getMetaData().set(DalsatiaDeviceDefines.CORDEVICE_UM_TAG_DATASETNAME, ROOMS[random.nextInt(ROOMS.length)] + " " + (dataSetCount - s));
            metaData.getMetaData().set(DalsatiaDeviceDefines.CORDEVICE_UM_TAG_NAME, "Inspector " + (char) ('A' + random.nextInt(26)));
            metaData.getMetaData().set(DalsatiaDeviceDefines.CORDEVICE_UM_TAG_ADDR, "Main Street " + (1 + random.nextInt(200)));
            metaData.getMetaData().set(DalsatiaDeviceDefines.CORDEVICE_UM_TAG_CITY, "Radonville");
            RecordSet set = new RecordSet(new Date(start), 0, records, metaData.getDataFromMetaDataLibrary(), 0, 0, 3);
            generateRecords(set, random);
            dataSets.add(set);
            start -= (records + 24) * hour;
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        radio = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "radio " + name);
            t.setDaemon(true);
            return t;
        });
    }

    private static void generateRecords(RecordSet set, Random random) {
        double level = 30 + random.nextInt(400);
        long sum = 0;
        for (int i = 0; i < set.getLength(); i++) {
            level = Math.max(1, level + random.nextGaussian() * level * 0.15);
            set.radonHour[i] = (int) level;
            sum += set.radonHour[i];
            int from = Math.max(0, i - 23);
            long daySum = 0;
            for (int j = from; j <= i; j++) daySum += set.radonHour[j];
            set.radonDay[i] = (int) (daySum / (i - from + 1));
            set.radonLongTerm[i] = (int) (sum / (i + 1));
            set.temperature[i] = (int) (2000 + 200 * Math.sin(i * Math.PI / 12) + random.nextInt(50));
            set.humidity[i] = 3500 + random.nextInt(2000);
            set.pressure[i] = 1000000 + random.nextInt(30000);
            set.flags[i] = (byte) (random.nextInt(20) == 0 ? 0x80 : 0);
        }
    }

    /**
     * Puts an instrument in range (not yet advertising): name, serial number, dataSetCount data
     * sets of records hourly records each, and all other values drawn from seed.
     */
    public static SimulatedInstrument install(String name, long serialNumber, int dataSetCount, int records, long seed) {
        Object app = RuntimeEnvironment.getApplication();
        if (installedFor != app) {
            removeAll();
            installedFor = app;
        }
        SimulatedInstrument instrument = new SimulatedInstrument(name, serialNumber, dataSetCount, records, seed);
        installed.add(instrument);
        return instrument;
    }

    /** Stops and forgets every installed instrument. */
    public static void removeAll() {
        for (SimulatedInstrument instrument : installed) {
            instrument.stopAdvertising();
            instrument.radio.shutdownNow();
        }
        installed.clear();
    }

    static SimulatedInstrument forAddress(String address) {
        for (SimulatedInstrument instrument : installed) {
            if (instrument.address.equals(address)) return instrument;
        }
        return null;
    }

    /**
     * Runs the main looper (posted UI work, scan results) until condition holds, while the radio
     * threads answer in real time. Returns false after timeoutMs.
     */
    public static boolean idleMainLooperUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    // ---- advertising ----

    /** Starts advertising: every 100 ms a scan result reaches the app's running scans. */
    public SimulatedInstrument advertise() {
        if (advertising) return this;
        advertising = true;
        Handler main = new Handler(Looper.getMainLooper());
        advertiser = new Thread(() -> {
            boolean[] pending = new boolean[1];
            while (advertising) {
                synchronized (pending) {
                    if (!pending[0]) {
                        pending[0] = true;
                        main.post(() -> {
                            synchronized (pending) {
                                pending[0] = false;
                            }
                            deliverScanResult();
                        });
                    }
                }
                try {
                    Thread.sleep(ADVERTISING_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "advertiser " + name);
        advertiser.setDaemon(true);
        advertiser.start();
        return this;
    }

    public void stopAdvertising() {
        advertising = false;
        if (advertiser != null) advertiser.interrupt();
    }

    private void deliverScanResult() {
        if (RuntimeEnvironment.getApplication() != installedFor) {
            // installed by an earlier test
            stopAdvertising();
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!advertising || !adapter.isEnabled() || gatt != null) return;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        // The same rssi, drawn once from the seed, goes out with every scan result in this stub,
        // unlike a radio link, where the signal strength a phone measures varies from one
        // advertisement to the next.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && matches(scan.scanFilters(), result)) {
                callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) return true;
        }
        return false;
    }

    /**
     * Flags, name and manufacturer data all go into one advertising record here, and it is always
     * longer than 31 bytes (at least 33, since the manufacturer structure alone takes 27). Legacy
     * Bluetooth LE advertising caps each advertising packet and each scan response packet at 31
     * bytes. A scanner on a phone therefore gets this data split across two packets, not in one
     * record as this code delivers it.
     */
    byte[] advertisingData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        byte[] nameBytes = name.getBytes();
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        byte[] response = scanResponse();
        out.write(response.length + 3);
        out.write(0xFF);
        out.write(DalsatiaDeviceDefines.CORDEVICE_SCANRESPONSE_DATA_COMPANY_IDENTIFIER & 0xff);
        out.write(DalsatiaDeviceDefines.CORDEVICE_SCANRESPONSE_DATA_COMPANY_IDENTIFIER >> 8);
        out.write(response, 0, response.length);
        return out.toByteArray();
    }

    /** The 23 bytes under company id 0x0334, laid out as DalsatiaDeviceScanData parses them. */
    byte[] scanResponse() {
        RecordSet ongoing = dataSets.isEmpty() ? null : dataSets.get(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(le(serialNumber, 4), 0, 4);
        out.write(le(ongoing == null ? 0 : secondsSince1904(ongoing.baseTime), 4), 0, 4);
        out.write(le(ongoing == null ? 0 : ongoing.getLength(), 2), 0, 2);
        out.write(le(radonLongTerm, 2), 0, 2);
        out.write(le(radonHour, 2), 0, 2);
        out.write(le(radonDay, 2), 0, 2);
        out.write(Math.round((temperature + 5f) / 0.2f));
        out.write(Math.round(humidity * 2));
        out.write(le(Math.round(pressure / 2f), 2), 0, 2);
        out.write(battery);
        out.write(le(0, 2), 0, 2); // instrument flags: neither locked nor in error
        return out.toByteArray();
    }

    // ---- GATT ----

    void radio(Runnable work) {
        radio.execute(work);
    }

    /** The instrument's clock, set by the app's time writes. */
    Date getClock() { return new Date(System.currentTimeMillis() + clockOffsetMs); }

    /** A full UUID; a 4-digit one is a short form on the Bluetooth base UUID. */
    private static UUID uuid(String uuid) {
        return UUID.fromString(uuid.length() == 4 ? "0000" + uuid + "-0000-1000-8000-00805f9b34fb" : uuid);
    }

    private static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        int permissions = ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0 ? BluetoothGattCharacteristic.PERMISSION_READ : 0)
                | ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ? BluetoothGattCharacteristic.PERMISSION_WRITE : 0);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(uuid), properties, permissions);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(DalsatiaDeviceDefines.CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    private static BluetoothGattService service(String uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) service.addCharacteristic(c);
        return service;
    }

    /** The app called connectGatt on this instrument's device. */
    void connected(BluetoothGatt newGatt) {
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        ShadowInstrumentGatt shadow = Shadow.extract(newGatt);
        BluetoothGattCharacteristic asr = characteristic(DalsatiaDeviceDefines.CORDEVICE_ASR_CHAR_UUID, notify);
        BluetoothGattCharacteristic asracp = characteristic(DalsatiaDeviceDefines.CORDEVICE_ASRACP_CHAR_UUID, write | BluetoothGattCharacteristic.PROPERTY_INDICATE);
        BluetoothGattCharacteristic batteryLevel = characteristic(DalsatiaDeviceDefines.CORDEVICE_BAT_LEVEL_CHAR_UUID, read | notify);
        shadow.addDiscoverableService(service(DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_SERVICE_UUID,
                characteristic(DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_RD_ONE_DAY_RA_CHAR_UUID, read),
                characteristic(DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_RD_ONE_HOUR_RA_CHAR_UUID, read),
                characteristic(DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_RD_LONG_TERM_RA_CHAR_UUID, read),
                characteristic(DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_TEMPERATURE_CHAR_UUID, read),
                characteristic(DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_HUMIDITY_CHAR_UUID, read),
                characteristic(DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_PRESSURE_CHAR_UUID, read),
                characteristic(DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_CURRENT_SENSOR_TIME_UUID, read | write),
                asr, asracp));
        shadow.addDiscoverableService(service(DalsatiaDeviceDefines.CORDEVICE_BATTERY_SERVICE_UUID, batteryLevel));
        shadow.addDiscoverableService(service("F000FFC0-0451-4000-B000-000000000000",
                characteristic(DalsatiaDeviceDefines.CORDEVICE_BT_OAD_IMAGE_NOTIFY, write | notify | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE),
                characteristic(DalsatiaDeviceDefines.CORDEVICE_BT_OAD_IMAGE_BLOCK_REQ, write | notify | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)));
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[]{asr, asracp, batteryLevel}) {
            shadow.allowCharacteristicNotification(c);
        }
        gatt = newGatt;
        notifying.clear();
        radio(() -> shadow.notifyConnection(address));
    }

    void disconnected(BluetoothGatt oldGatt) {
        if (gatt == oldGatt) {
            gatt = null;
            notifying.clear();
        }
    }

    private static BluetoothGattCallback callback(BluetoothGatt gatt) {
        return ((ShadowInstrumentGatt) Shadow.extract(gatt)).getGattCallback();
    }

    private static boolean is(BluetoothGattCharacteristic c, String uuid) {
        return c.getUuid().equals(uuid(uuid));
    }

    /** A read request, answered with the current value. */
    void read(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        byte[] value = null;
        if (is(c, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_TEMPERATURE_CHAR_UUID)) value = le(Math.round(temperature * 100), 2);
        else if (is(c, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_HUMIDITY_CHAR_UUID)) value = le(Math.round(humidity * 100), 2);
        else if (is(c, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_PRESSURE_CHAR_UUID)) value = le(Math.round(pressure * 10), 4);
        else if (is(c, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_RD_ONE_HOUR_RA_CHAR_UUID)) value = le(radonHour, 2);
        else if (is(c, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_RD_ONE_DAY_RA_CHAR_UUID)) value = le(radonDay, 2);
        else if (is(c, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_RD_LONG_TERM_RA_CHAR_UUID)) value = le(radonLongTerm, 2);
        else if (is(c, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_CURRENT_SENSOR_TIME_UUID)) value = dateTime(getClock());
        else if (is(c, DalsatiaDeviceDefines.CORDEVICE_BAT_LEVEL_CHAR_UUID)) value = new byte[]{(byte) battery};
        if (value == null) {
            callback(gatt).onCharacteristicRead(gatt, c, new byte[0], BluetoothGatt.GATT_READ_NOT_PERMITTED);
            return;
        }
        c.setValue(value);
        callback(gatt).onCharacteristicRead(gatt, c, value, BluetoothGatt.GATT_SUCCESS);
    }

    /** A write request: acknowledged, then acted on. */
    void write(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
        try {
            Thread.sleep(CONNECTION_INTERVAL_MS);
        } catch (InterruptedException e) {
            return;
        }
        boolean control = is(c, DalsatiaDeviceDefines.CORDEVICE_ASRACP_CHAR_UUID);
        if (control && !notifying.contains(c.getUuid())) {
            callback(gatt).onCharacteristicWrite(gatt, c, CCC_IMPROPERLY_CONFIGURED);
            return;
        }
        if (is(c, DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_CURRENT_SENSOR_TIME_UUID) && value.length >= 7) {
            GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            cal.clear();
            cal.set((value[0] & 0xff) | (value[1] & 0xff) << 8, value[2] - 1, value[3], value[4], value[5], value[6]);
            clockOffsetMs = cal.getTimeInMillis() - System.currentTimeMillis();
        }
        callback(gatt).onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS);
        if (control) controlPoint(gatt, c, value);
    }

    /** The client characteristic configuration of c was written. */
    void descriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor d, byte[] value) {
        UUID uuid = d.getCharacteristic().getUuid();
        notifying.remove(uuid);
        // Any nonzero first byte turns both notifications and indications on in this stub; the
        // second byte and the individual bits are ignored. By the Bluetooth client characteristic
        // configuration rules, bit 0 enables notifications and bit 1 enables indications. A server
        // sends indications on the ASRACP characteristic only when bit 1 is set, so writing the
        // notification value there works here but would not enable indications under those rules.
        if (value.length > 0 && value[0] != 0) notifying.add(uuid);
        callback(gatt).onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS);
    }

    private void send(BluetoothGatt gatt, String uuid, byte[] value) {
        BluetoothGattCharacteristic c = gatt.getService(UUID.fromString(DalsatiaDeviceDefines.CORDEVICE_AIR_SENSOR_SERVICE_UUID)).getCharacteristic(UUID.fromString(uuid));
        if (!notifying.contains(c.getUuid())) return;
        c.setValue(value);
        callback(gatt).onCharacteristicChanged(gatt, c, value);
    }

    private void indicate(BluetoothGatt gatt, byte... value) {
        send(gatt, DalsatiaDeviceDefines.CORDEVICE_ASRACP_CHAR_UUID, value);
    }

    private void notifyRecord(BluetoothGatt gatt, byte[] value) {
        send(gatt, DalsatiaDeviceDefines.CORDEVICE_ASR_CHAR_UUID, value);
    }

    // ---- the ASRACP protocol ----

    void controlPoint(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] cmd) {
        int opcode = cmd.length == 0 ? -1 : cmd[0] & 0xff;
        if (opcode == DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPCODE_COUNT_MEASUREMENTS && cmd.length >= 9) {
            count(gatt, cmd[3], cmd[4] & 0xff);
        } else if (opcode == DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPCODE_REPORT_MEASUREMENTS && cmd.length >= 9) {
            report(gatt, cmd[1], cmd[3], cmd[4] & 0xff, u16(cmd, 5));
        } else if (opcode == DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPCODE_DALSATIA_VEND_SETUP_INST && cmd.length >= 3) {
            indicate(gatt, (byte) 0xf8, (byte) vendor(cmd, u16(cmd, 1)));
        } else {
            indicate(gatt, (byte) 0x03, (byte) OPCODE_NOT_SUPPORTED);
        }
    }

    private void count(BluetoothGatt gatt, byte sensor, int set) {
        int records = set < dataSets.size() ? dataSets.get(set).getLength() : 0;
        byte[] n = le(records, 2);
        indicate(gatt, (byte) 4, (byte) (set < dataSets.size() ? SUCCESS : NO_RECORDS), n[0], n[1], sensor, (byte) set,
                n[0], n[1], (byte) RECORD_SENSORS.length, (byte) dataSets.size());
    }

    private void report(BluetoothGatt gatt, byte operator, byte sensor, int set, int from) {
        int code;
        int sent = 0;
        RecordSet records = set < dataSets.size() ? dataSets.get(set) : null;
        boolean recordSensor = Arrays.binarySearch(RECORD_SENSORS, sensor) >= 0;
        if (operator == DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS && recordSensor && records != null) {
            notifyRecord(gatt, header(sensor, set, records, true, null));
            byte[] data = recordBytes(records, sensor);
            sent = sendPackets(gatt, sensor, sensor == shortSensor ? Arrays.copyOf(data, data.length - sampleSize(sensor)) : data, sampleSize(sensor));
            code = SUCCESS;
        } else if (operator == DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPERATOR_FIRST_RECORD && recordSensor && records != null) {
            boolean empty = records.getLength() == 0;
            notifyRecord(gatt, header(sensor, set, records, empty, empty ? null : records.sample(sensor, 0)));
            sent = empty ? 0 : 1;
            code = empty ? NO_RECORDS : SUCCESS;
        } else if (operator == DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS_WHITIN && sensor == DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_META_DATA) {
            byte[] area = null;
            int offset = 0;
            if (from >= DalsatiaDeviceDefines.CORDEVICE_ASRACP_METADATA_FIRST_LOCATION && records != null) {
                area = records.metaData;
                offset = from - DalsatiaDeviceDefines.CORDEVICE_ASRACP_METADATA_FIRST_LOCATION;
            } else if (from < INFO_AREA_SIZE) {
                area = infoArea();
                offset = from;
            }
            if (area != null && offset < area.length) {
                sent = sendPackets(gatt, sensor, Arrays.copyOfRange(area, offset, Math.min(area.length, offset + SEGMENT)), 1);
                code = SUCCESS;
            } else {
                code = INVALID_OPERAND;
            }
        } else {
            code = records == null ? NO_RECORDS : OPERATOR_NOT_SUPPORTED;
        }
        byte[] n = le(sent, 2);
        indicate(gatt, (byte) 1, (byte) code, n[0], n[1], sensor, (byte) set);
    }

    private static int sampleSize(int sensor) {
        return sensor == 5 ? 4 : sensor == 14 ? 1 : 2;
    }

    private static byte[] recordBytes(RecordSet records, int sensor) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < records.getLength(); i++) {
            byte[] sample = records.sample(sensor, i);
            out.write(sample, 0, sample.length);
        }
        return out.toByteArray();
    }

    /** ASR packets of whole samples, 16 data bytes at most, each with its first record number. */
    private int sendPackets(BluetoothGatt gatt, int sensor, byte[] data, int sampleSize) {
        for (int pos = 0; pos < data.length; pos += PACKET_DATA) {
            byte[] chunk = Arrays.copyOfRange(data, pos, Math.min(data.length, pos + PACKET_DATA));
            byte[] packet = new byte[4 + chunk.length];
            packet[1] = (byte) ((sampleSize << 4) | (sensor & 0x0f));
            System.arraycopy(le(pos / sampleSize, 2), 0, packet, 2, 2);
            System.arraycopy(chunk, 0, packet, 4, chunk.length);
            notifyRecord(gatt, packet);
        }
        return data.length / sampleSize;
    }

    /** A flagged ASR header: base time, data set index and time offset, then sample or no data. */
    private static byte[] header(int sensor, int set, RecordSet records, boolean noData, byte[] sample) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DalsatiaDeviceDefines.CORDEVICE_ASR_NOT_FLAGS_BASE_TIME_PRESENT | DalsatiaDeviceDefines.CORDEVICE_ASR_NOT_FLAGS_DATA_SET_INDEX_PRESENT
                | DalsatiaDeviceDefines.CORDEVICE_ASR_NOT_FLAGS_TIME_OFFSET_FIELD_PRESENT | (noData ? DalsatiaDeviceDefines.CORDEVICE_ASR_NOT_FLAGS_CONTAINS_NO_DATA : 0));
        out.write((sampleSize(sensor) << 4) | (sensor & 0x0f));
        out.write(0);
        out.write(0);
        out.write(dateTime(records.baseTime), 0, 7);
        out.write(set);
        out.write(le(records.timeOffsetSeconds, 4), 0, 4);
        if (sample != null) out.write(sample, 0, sample.length);
        return out.toByteArray();
    }

    /** The instrument's own memory: firmware date code, calibration date, serial, delay, duration. */
    byte[] infoArea() {
        byte[] area = new byte[INFO_AREA_SIZE];
        Calendar fw = new GregorianCalendar();
        fw.setTime(firmwareDate);
        area[FIRMWARE_AREA + DalsatiaDeviceDefines.CORDEVICE_METADATA_FIRMWARE_DATE_POS] = (byte) (((fw.get(Calendar.MONTH) + 1) << 4) | (fw.get(Calendar.YEAR) - 2010));
        area[FIRMWARE_AREA + DalsatiaDeviceDefines.CORDEVICE_METADATA_FIRMWARE_DATE_POS + 1] = (byte) fw.get(Calendar.DAY_OF_MONTH);
        System.arraycopy(le(secondsSince1904(calibrationDate), 4), 0, area, FIRMWARE_AREA + DalsatiaDeviceDefines.CORDEVICE_METADATA_CALIBCERTIFICATE_DATE_POS, 4);
        System.arraycopy(le(serialNumber, 4), 0, area, SERIAL_AREA, 4);
        if (!dataSets.isEmpty()) {
            area[SERIAL_AREA + 4] = (byte) dataSets.get(0).delayCode;
            area[SERIAL_AREA + 5] = (byte) dataSets.get(0).durationCode;
            area[SERIAL_AREA + 6] = (byte) dataSets.get(0).startupFlags;
        }
        return area;
    }

    /** Vendor commands (opcode 0xf8); returns the response code of the status indication. */
    private int vendor(byte[] cmd, int command) {
        if (command == DalsatiaDeviceDefines.CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_DELAY_DURATION_OFF && cmd.length >= 6) {
            startMeasurement(cmd[3] & 0xff, cmd[4] & 0xff, cmd[5] & 0xff);
            return SUCCESS;
        }
        if (command == DalsatiaDeviceDefines.CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_WRITE_BUF15 && cmd.length == 19) {
            int place = cmd[3] & 0xff;
            if ((place & DalsatiaDeviceDefines.CORDEVICE_ASRACP_WRITE_BUF15_OPERATION_COMMIT) != 0) {
                int block = place & 0x7f;
                if (block >= 4) return INVALID_OPERAND;
                System.arraycopy(cmd, 4, writeBuffer, 120, 7);
                System.arraycopy(writeBuffer, 0, pendingMetaData, block * 128, 128);
                Arrays.fill(writeBuffer, (byte) 0);
            } else {
                if (place + 15 > 120) return INVALID_OPERAND;
                System.arraycopy(cmd, 4, writeBuffer, place, 15);
            }
            return SUCCESS;
        }
        if (command == DalsatiaDeviceDefines.CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_FW_UPDATE && cmd.length >= 9) {
            if (cmd[3] == DalsatiaDeviceDefines.CORDEVICE_ASRACP_FW_ACTION_UPDATE_START) {
                firmwarePackets.clear();
                firmwareStartIndex = u16(cmd, 5);
                firmwareNumWrites = u16(cmd, 7);
                firmwareUpdating = true;
                firmwareUpdateEnded = false;
                return SUCCESS;
            }
            if (cmd[3] == DalsatiaDeviceDefines.CORDEVICE_ASRACP_FW_ACTION_UPDATE_END && firmwareUpdating) {
                firmwareUpdating = false;
                firmwareUpdateEnded = firmwarePackets.size() == firmwareNumWrites;
                return firmwareUpdateEnded ? SUCCESS : INVALID_OPERAND;
            }
            return INVALID_OPERAND;
        }
        if (command == DalsatiaDeviceDefines.CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_WRITE_BUF16 && cmd.length == 19) {
            if (!firmwareUpdating) return INVALID_OPERAND;
            firmwarePackets.add(Arrays.copyOfRange(cmd, 3, 19));
            return SUCCESS;
        }
        return OPCODE_NOT_SUPPORTED;
    }

    /**
     * The start command: a new ongoing set (index 0) with the metadata written before it. Without
     * bit 1 of the startup flags the delay counts from the next midnight.
     */
    private void startMeasurement(int delayCode, int durationCode, int startupFlags) {
        int steps = delayCode & 0x7f;
        long delay = steps < 64 ? steps * 15 * 60L : (steps - 64 + 16) * 3600L;
        Date now = new Date((getClock().getTime() / 1000) * 1000);
        if ((startupFlags & 2) == 0) {
            long day = 24 * 3600L;
            delay += day - (now.getTime() / 1000) % day;
        }
        dataSets.add(0, new RecordSet(now, delay, 0, pendingMetaData, delayCode, durationCode, startupFlags));
        pendingMetaData = new byte[512];
    }

    // ---- accessors for tests ----

    public String getName() { return name; }
    public String getAddress() { return address; }
    public long getSerialNumber() { return serialNumber; }
    /** Current values: degrees Celsius, %rH, Pa, radon Bq/m3. */
    public float getTemperature() { return temperature; }
    public void setTemperature(float temperature) { this.temperature = temperature; }
    public float getHumidity() { return humidity; }
    public float getPressure() { return pressure; }
    public int getRadonHour() { return radonHour; }
    public void setRadonHour(int radonHour) { this.radonHour = radonHour; }
    /** Every readout of a set sends the records of sensor one short, as over a lossy link. */
    public void loseLastRecordOf(int sensor) { shortSensor = sensor; }
    public Date getFirmwareDate() { return firmwareDate; }
    public boolean isConnected() { return gatt != null; }
    /** Data sets, index 0 the ongoing one, as the app numbers them. */
    public List<RecordSet> getDataSets() { return Collections.unmodifiableList(new ArrayList<>(dataSets)); }
    /** Metadata written but not yet used by a start command. */
    public byte[] getPendingMetaData() { return pendingMetaData.clone(); }
    /** Firmware update: the 16-byte packets received, in order, and the start command's values. */
    public List<byte[]> getFirmwarePackets() { return new ArrayList<>(firmwarePackets); }
    public int getFirmwareStartIndex() { return firmwareStartIndex; }
    public int getFirmwareNumWrites() { return firmwareNumWrites; }
    public boolean isFirmwareUpdateEnded() { return firmwareUpdateEnded; }

    // ---- encodings ----

    static DalsatiaDataSetMetaData parseMetaData(byte[] raw) {
        ArrayList<Byte> list = new ArrayList<>();
        for (byte b : raw) list.add(b);
        return new DalsatiaDataSetMetaData(list);
    }

    static byte[] le(long value, int bytes) {
        byte[] out = new byte[bytes];
        for (int i = 0; i < bytes; i++) out[i] = (byte) (value >> (8 * i));
        return out;
    }

    static int u16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    /** The 7-byte date layout of DalsatiaDeviceDateTime, UTC. */
    static byte[] dateTime(Date date) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        return new byte[]{(byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    static long secondsSince1904(Date date) {
        GregorianCalendar epoch = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        epoch.clear();
        epoch.set(1904, 0, 1);
        return (date.getTime() - epoch.getTimeInMillis()) / 1000;
    }

    static Date utcDate(int year, int month, int day, int hour) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        return c.getTime();
    }
}
