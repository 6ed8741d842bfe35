package com.qualerex;

import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: the IO test screen connects the instrument whose name holds "204" and reads it out. */
@RunWith(RobolectricTestRunner.class)
public class QualeRexTestTest {

    @Test
    public void connectsThe204InstrumentAndReadsOutToItsSerialNumber() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UserProfile.create(RuntimeEnvironment.getApplication());
        SimulatedInstrument.install("Radon 117", 11700117L, 2, 30, 1).advertise();
        SimulatedInstrument target = SimulatedInstrument.install("Radon 204", 20400204L, 3, 40, 2).advertise();

        QualeRexTest screen = Robolectric.buildActivity(QualeRexTest.class).setup().get();

        assertTrue(idleMainLooperUntil(() -> screen.connectedDevice != null
                && screen.connectedDevice.getFullSNDelayDurationData() != null
                && screen.connectedDevice.getFullSNDelayDurationData().size() >= 4, 30000));
        DalsatiaDevice device = screen.connectedDevice;
        assertEquals("Radon 204", device.getmDevice().getName());
        assertEquals(3, device.getMetaDataArray().size());
        assertEquals(target.getDataSets().get(1).getMetaDataTag(0),
                new DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData(device.getMetaDataArray().get(1)).getMetaData().get(0));
        byte[] serial = DalsatiaDeviceUtility.convertListToByteArray(device.getFullSNDelayDurationData().subList(0, 4));
        assertEquals(target.getSerialNumber(), DalsatiaDeviceDefines.BUILD_UINT32(serial[3], serial[2], serial[1], serial[0]));
    }
}
