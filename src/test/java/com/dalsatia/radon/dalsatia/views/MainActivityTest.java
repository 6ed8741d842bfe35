/*
 * Tests the scan screen against advertising SimulatedInstruments. Rows show each instrument's
 * values as DataSetFormat formats them, an advertisement from a known instrument updates its row,
 * and the scan stops after 5 seconds of main-looper time. Other tests cover Bluetooth switched
 * off, a scan that finds nothing, and a row tap that runs the read-out chain into the device menu.
 * That last test also checks the data left in the DalsatiaDeviceManager's current device.
 */
package com.dalsatia.radon.dalsatia.views;

import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetFormat;
import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;
import com.dalsatia.radon.dalsatia.testutil.InstrumentRoute;
import com.qualerex.DalsatiaDevice;
import com.qualerex.DalsatiaDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the expected strings from the instrument's raw values with the app's formatter,
     * passing false as the screen is expected to; pressure is divided by 1000 before formatting.
     */
    private static void assertRowShows(View row, SimulatedInstrument instrument) {
        DataSetFormat format = new DataSetFormat();
        assertEquals(format.formattedRadon(instrument.getRadonHour(), false), text(row, R.id.lblRadonLevelTitle));
        assertEquals(format.formattedTemperature(instrument.getTemperature(), false), text(row, R.id.lblTemperature));
        assertEquals(format.formattedHumidity(instrument.getHumidity(), false), text(row, R.id.lblHumidity));
        assertEquals(format.formattedPressure(instrument.getPressure() / 1000f, false), text(row, R.id.lblPressure));
    }

    /** The scan lists each instrument once with its values, updates them and stops after 5 s. */
    @Test
    public void scanListsInstrumentsWithTheirValues() {
        // The adapter is switched on before MainActivity is built, so the scan is already running
        // after setup and the button reads Stop scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SimulatedInstrument first = SimulatedInstrument.install("Radon 117", 11700117L, 1, 10, 1).advertise();
        SimulatedInstrument second = SimulatedInstrument.install("Radon 204", 20400204L, 1, 10, 2).advertise();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button toggle = main.findViewById(R.id.btnToggleScan);
        ListView list = main.findViewById(R.id.list);
        assertEquals("Stop scan", toggle.getText().toString());

        assertRowShows(InstrumentRoute.row(main, "Radon 117"), first);
        assertRowShows(InstrumentRoute.row(main, "Radon 204"), second);

        // later advertisements refresh the known row instead of adding one
        second.setRadonHour(second.getRadonHour() + 100);
        // Raises the advertised radon value by 100 and waits up to 5000 ms for the row to show the
        // new formatted value.
        String expected = new DataSetFormat().formattedRadon(second.getRadonHour(), false);
        assertTrue(idleMainLooperUntil(() -> expected.equals(text(InstrumentRoute.row(main, "Radon 204"), R.id.lblRadonLevelTitle)), 5000));
        assertEquals(2, list.getAdapter().getCount());

        // Advancing the looper clock by 5 seconds runs the scan's time limit; a click then starts
        // a new scan, which lists the first instrument again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Start scan", toggle.getText().toString());
        toggle.performClick();
        assertEquals("Stop scan", toggle.getText().toString());
        assertRowShows(InstrumentRoute.row(main, "Radon 117"), first);
    }

    /** Bluetooth off gives a toast; a scan that finds nothing offers a restart, then scans again. */
    @Test
    public void bluetoothOffAndEmptyScan() {
        // Bluetooth is off before setup, so the first click is refused with only a toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button toggle = main.findViewById(R.id.btnToggleScan);
        toggle.performClick();
        assertEquals("Bluetooth must be enabled to scan for instruments", ShadowToast.getTextOfLatestToast());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth on, the click starts a scan that finds nothing, since no instrument is
        // installed; after 5 seconds of looper time an alert offers a restart.
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());

        // The instrument is installed before the restart is accepted, so the new scan can find it;
        // the toast confirms the restart and the button shows the scan running.
        SimulatedInstrument.install("Radon 204", 20400204L, 1, 10, 2).advertise();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleMainLooperUntil(() -> "Bluetooth has been restarted".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("Stop scan", toggle.getText().toString());
        // Finding Radon 204's row shows that the restarted scan listed it.
        InstrumentRoute.row(main, "Radon 204");
    }

    /** A tap on a row runs the whole read-out chain and opens the device menu. */
    @Test
    public void tapOnRowReadsOutInstrumentAndOpensDeviceMenu() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Two instruments advertise, so the tap must pick the right row; Radon 204 has three sets
        // of 48 hours, which the checks below expect.
        SimulatedInstrument.install("Radon 117", 11700117L, 2, 30, 1).advertise();
        SimulatedInstrument instrument = SimulatedInstrument.install("Radon 204", 20400204L, 3, 48, 2).advertise();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Taps the row, runs the read-out and returns the intent the chain ended with.
        Intent next = InstrumentRoute.tapAndReadOut(main, "Radon 204");

        assertEquals(DeviceMenuActivity.class.getName(), next.getComponent().getClassName());
        // Idles the looper so the dialog's dismissal is processed before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        DalsatiaDevice device = DalsatiaDeviceManager.getInstance(main).getCurrentDevice();
        assertEquals(instrument.getFirmwareDate(), device.getFirmwareDate());
        for (int i = 0; i < 3; i++) {
            assertEquals(48, (int) device.getDataSetLengthArray().get(i));
            // Start times are compared in whole seconds, with milliseconds divided by 1000, so any
            // sub-second part of the start does not count.
            assertEquals(instrument.getDataSets().get(i).getStart().getTime() / 1000, device.getDataSetDateArray().get(i).getStartDateOfDataSet().getTime() / 1000);
        }
    }
}
