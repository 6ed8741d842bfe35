/*
 * Tests the return value of DalsatiaDeviceManager.readValueOfCharacteristic against an advertising
 * SimulatedInstrument. The manager scans, connects the first device it found and waits for
 * enabledNotifications, while a Proxy records the name of every callback into events. The read is
 * then tried on curTemperature while connected, on ASRChar, and on curTemperature again after the
 * disconnect.
 */
package com.qualerex;

import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DalsatiaDeviceManagerTest {

    /** A read is true only when the instrument answered it: a notify-only value or a lost link gives false. */
    @Test
    public void readReportsWhetherTheInstrumentAnswered() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SimulatedInstrument instrument = SimulatedInstrument.install("Radon 204", 20400204L, 1, 5, 3).advertise();
        DalsatiaDeviceManager manager = new DalsatiaDeviceManager(RuntimeEnvironment.getApplication());
        List<String> events = new CopyOnWriteArrayList<>();
        // The Proxy turns every callback into one entry holding the method's name. The
        // CopyOnWriteArrayList lets callbacks add entries while the waiting loops read the list.
        manager.mDalsatiaDeviceManagerCallback = (DalsatiaDeviceManagerCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DalsatiaDeviceManagerCallBack.class}, (proxy, method, args) -> events.add(method.getName()));
        manager.startScanning();
        assertTrue(idleMainLooperUntil(() -> events.contains("didDetectNewDalsatiaDevice"), 10000));
        manager.stopScanning();
        // One instrument was installed, so the device at index 0 is that instrument.
        manager.connectDalsatiaDevice(manager.getDalsatiaDeviceList().get(0));
        assertTrue(idleMainLooperUntil(() -> events.contains("enabledNotifications"), 10000));
        DalsatiaDevice device = manager.getCurrentDevice();

        assertTrue(manager.readValueOfCharacteristic(device.curTemperature, device.mBtGatt));
        byte[] value = device.curTemperature.getValue();
        // The raw value is expected in hundredths of a degree, so a raw 2500 would be 25.00. The
        // tolerance is 0.01.
        assertEquals(instrument.getTemperature(), DalsatiaDeviceDefines.BUILD_INT16(value[1], value[0]) / 100f, 0.01);
        assertFalse(manager.readValueOfCharacteristic(device.ASRChar, device.mBtGatt));

        manager.disconnectDalsatiaDevice(device);
        assertTrue(idleMainLooperUntil(() -> events.contains("gotDisconnected"), 10000));
        // The same characteristic and gatt object as before are used, now on a closed link.
        assertFalse(manager.readValueOfCharacteristic(device.curTemperature, device.mBtGatt));
    }
}
