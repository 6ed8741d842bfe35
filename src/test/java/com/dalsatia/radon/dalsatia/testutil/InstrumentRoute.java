package com.dalsatia.radon.dalsatia.testutil;

import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;
import com.dalsatia.radon.dalsatia.views.DeviceMenuActivity;
import com.dalsatia.radon.dalsatia.views.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The user's way from the scan list to the device menu of a read-out instrument. */
public class InstrumentRoute {

    /** The row of the instrument named name in MainActivity's list, waiting for the scan to list it. */
    public static View row(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.list);
        View[] found = new View[1];
        assertTrue("no row for " + name, idleMainLooperUntil(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.lblDeviceName);
                if (name.equals(label.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /** Taps the instrument's row and waits until the read-out chain starts the next activity. */
    public static Intent tapAndReadOut(MainActivity main, String name) {
        row(main, name).findViewById(R.id.layoutConnect).performClick();
        assertTrue("read-out did not finish", idleMainLooperUntil(
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 60000));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The app started anew (its profile built from the preferences), Bluetooth on, MainActivity
     * scanning, the instrument tapped and read out: its device menu.
     */
    public static DeviceMenuActivity openDeviceMenu(SimulatedInstrument instrument) {
        ReflectionHelpers.setStaticField(UserProfile.class, "instance", null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        instrument.advertise();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = tapAndReadOut(main, instrument.getName());
        assertNotNull(next);
        return Robolectric.buildActivity(DeviceMenuActivity.class, next).setup().get();
    }
}
