// Stand-in for the phone's GATT client link to the radon instrument: a Robolectric shadow of
// BluetoothGatt that hands the app's requests on a SimulatedInstrument's connection to that
// instrument, which answers later on its radio thread (the stock shadow answers inside the call
// and has no hook for writes). Connections to other devices keep the stock behaviour.
package com.dalsatia.radon.dalsatia.standins;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowInstrumentGatt extends ShadowBluetoothGatt {
    @RealObject BluetoothGatt realGatt;

    private SimulatedInstrument instrument() {
        return realGatt.getDevice() == null ? null : SimulatedInstrument.forAddress(realGatt.getDevice().getAddress());
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        SimulatedInstrument instrument = instrument();
        if (instrument == null) return super.discoverServices();
        instrument.radio(() -> super.discoverServices());
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        SimulatedInstrument instrument = instrument();
        if (instrument == null) return super.readCharacteristic(characteristic);
        // The platform BluetoothGatt also returns false while an earlier request on the link is
        // still waiting for its answer. This shadow has no such busy check, here or in the writes
        // below, so overlapping requests are all accepted and queued.
        if (!isConnected() || characteristic.getService() == null
                || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        instrument.radio(() -> instrument.read(realGatt, characteristic));
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        SimulatedInstrument instrument = instrument();
        if (instrument == null) return super.writeCharacteristic(characteristic);
        if (!isConnected() || characteristic.getService() == null || (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            return false;
        }
        byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
        instrument.radio(() -> instrument.write(realGatt, characteristic, value));
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        SimulatedInstrument instrument = instrument();
        if (instrument == null) return super.writeDescriptor(descriptor);
        if (!isConnected() || descriptor.getCharacteristic() == null) return false;
        byte[] value = descriptor.getValue() == null ? new byte[0] : descriptor.getValue().clone();
        instrument.radio(() -> instrument.descriptorWritten(realGatt, descriptor, value));
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        SimulatedInstrument instrument = instrument();
        if (instrument == null) {
            super.disconnect();
            return;
        }
        instrument.radio(() -> {
            instrument.disconnected(realGatt);
            notifyDisconnection(instrument.getAddress());
        });
    }
}
