/*
 * Follows the QualeRexTest screen through the DalsatiaDevice it exposes as connectedDevice. The
 * first test starts it with two advertising instruments, waits until the first four entries of
 * getFullSNDelayDurationData exist, and compares the name, metadata, serial and temperature with
 * the target's. readSetOne waits for the idle state, swaps in a Proxy callback that records method
 * names, and requests data set 1. The last two tests check the record values read from that set
 * and the failure that ends a set that keeps failing verification.
 */
package com.qualerex;

import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;
import com.qualerex.DalsatiaDeviceDataTypes.DalsatiaDataSet;
import com.qualerex.DalsatiaDeviceDataTypes.DalsatiaDeviceCurrentSensorDataPro;
import com.qualerex.DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The IO test screen connects the instrument whose name holds "204" and reads it out. */
@RunWith(RobolectricTestRunner.class)
public class QualeRexTestTest {

    @Test
    public void connectsThe204InstrumentAndReadsOutToItsSerialNumber() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UserProfile.create(RuntimeEnvironment.getApplication());
        // A second instrument, Radon 117, also advertises, so the name check below shows which one
        // the screen picked.
        SimulatedInstrument.install("Radon 117", 11700117L, 2, 30, 1).advertise();
        SimulatedInstrument target = SimulatedInstrument.install("Radon 204", 20400204L, 3, 40, 2).advertise();
        // The temperature is negative so the final conversion has to keep the sign; −2.5 is
        // expected back within 0.01.
        target.setTemperature(-2.5f);

        QualeRexTest screen = Robolectric.buildActivity(QualeRexTest.class).setup().get();

        // Idles for up to 30000 ms until the screen has connected and collected at least the four
        // serial-number entries at the start of that list.
        assertTrue(idleMainLooperUntil(() -> screen.connectedDevice != null
                && screen.connectedDevice.getFullSNDelayDurationData() != null
                && screen.connectedDevice.getFullSNDelayDurationData().size() >= 4, 30000));
        DalsatiaDevice device = screen.connectedDevice;
        assertEquals("Radon 204", device.getmDevice().getName());
        // The target was installed with 3 as its third argument, and three metadata entries are
        // expected. Entry 1 must decode to tag 0 of the target's set 1.
        assertEquals(3, device.getMetaDataArray().size());
        assertEquals(target.getDataSets().get(1).getMetaDataTag(0),
                new DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData(device.getMetaDataArray().get(1)).getMetaData().get(0));
        // The first four entries are the serial bytes, passed to BUILD_UINT32 in reverse index
        // order.
        byte[] serial = DalsatiaDeviceUtility.convertListToByteArray(device.getFullSNDelayDurationData().subList(0, 4));
        assertEquals(target.getSerialNumber(), DalsatiaDeviceDefines.BUILD_UINT32(serial[3], serial[2], serial[1], serial[0]));
        // A fresh DalsatiaDeviceCurrentSensorDataPro is built from the connected device, and its
        // temperatureRAW is converted back to degrees.
        assertEquals(-2.5f, DalsatiaDeviceCurrentSensorDataPro.temperatureFromCurrentSensorData(new DalsatiaDeviceCurrentSensorDataPro(device).temperatureRAW), 0.01);
    }

    /** The screen reads target out; then set 1 is requested, the names of the device callbacks going to events. */
    private static DalsatiaDevice readSetOne(SimulatedInstrument target, List<String> events) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UserProfile.create(RuntimeEnvironment.getApplication());
        target.advertise();
        QualeRexTest screen = Robolectric.buildActivity(QualeRexTest.class).setup().get();
        // This waits for the state idle rather than for four serial entries, so the data-set
        // request below starts only after the screen's own readout has settled.
        assertTrue(idleMainLooperUntil(() -> screen.connectedDevice != null && screen.connectedDevice.getFullSNDelayDurationData() != null
                && screen.connectedDevice.state == DalsatiaDeviceDefines.dalsatiaDeviceState.idle, 30000));
        // The callback is replaced only after that wait, so events holds only the names raised by
        // the data-set request.
        screen.connectedDevice.setDeviceCallBack((DalsatiaDeviceCallBack) Proxy.newProxyInstance(QualeRexTestTest.class.getClassLoader(),
                new Class<?>[]{DalsatiaDeviceCallBack.class}, (proxy, method, args) -> events.add(method.getName())));
        // Set 1 is the second of the target's sets; the callers compare against
        // target.getDataSets().get(1).
        screen.connectedDevice.retrieveRecordsForDataSet((byte) 1);
        return screen.connectedDevice;
    }

    /** A set read out holds the one-day radon of each record, dated an hour apart from the set's start. */
    @Test
    public void aDataSetReadOutHoldsItsDailyRadonAndHourlyDates() {
        SimulatedInstrument target = SimulatedInstrument.install("Radon 204", 20400204L, 3, 40, 2);
        List<String> events = new CopyOnWriteArrayList<>();
        DalsatiaDevice device = readSetOne(target, events);
        assertTrue(idleMainLooperUntil(() -> events.contains("didReadDataSet"), 30000));
        DalsatiaDataSet set = device.dataSetArray.get(1);
        SimulatedInstrument.RecordSet records = target.getDataSets().get(1);
        // Selector 0 is expected to give one value per record: 40, matching the 40 the target was
        // installed with as its fourth argument.
        List<Float> radonDay = DalsatiaDeviceSensorDataPro.getArrayListFromDataSet((byte) 0, set);
        assertEquals(40, radonDay.size());
        for (int i = 0; i < 40; i++) assertEquals(records.getRadonDay(i), radonDay.get(i), 0.01);
        // The first field of the first CSV row must be the same first value. The next check
        // expects record 39 to be dated 39 × 3600000 = 140400000 ms after the start, within 1000
        // ms.
        assertEquals(records.getRadonDay(0), Float.parseFloat(DalsatiaDeviceSensorDataPro.getCSVVectorFromDataSet(set)[0].split(",")[0]), 0.01);
        // the base time is read to the second
        assertEquals(records.getStart().getTime() + 39 * 3600000L, new DalsatiaDeviceSensorDataPro(set, 39).measurementDate.getTime(), 1000);
    }

    /** A set that keeps failing verification is read again a few times, then the readout reports a failure. */
    @Test
    public void aDataSetThatKeepsFailingVerificationEndsInAFailure() {
        SimulatedInstrument target = SimulatedInstrument.install("Radon 204", 20400204L, 3, 40, 2);
        // The target is changed by loseLastRecordOf(3) before anything is advertised or read.
        target.loseLastRecordOf(3);
        List<String> events = new CopyOnWriteArrayList<>();
        readSetOne(target, events);
        assertTrue(idleMainLooperUntil(() -> events.contains("failedToRetrieveMetaDataForDataSet"), 30000));
        // This is checked after the failure event, so no successful read was reported before it.
        assertFalse(events.contains("didReadDataSet"));
    }
}
