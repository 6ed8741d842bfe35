/*
 * Tests the device menu reached through a read-out of a SimulatedInstrument: its labels, the
 * screen each button starts with its intent extras, and a firmware update carried to its end. The
 * firmware test checks the progress dialog and the final toast. It then compares what the
 * instrument received with the image MSPImageLoader loads for the same context. Last, it sends a
 * 40-packet image straight through the menu's device.
 */
package com.dalsatia.radon.dalsatia.views;

import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.MSPImageLoader;
import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;
import com.dalsatia.radon.dalsatia.testutil.InstrumentRoute;
import com.dalsatia.radon.dalsatia.views.scheduleactivityclasses.ScheduleActivity;
import com.qualerex.DalsatiaDeviceDataTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceMenuActivityTest {

    /**
     * Clicks a menu button and returns the intent it recorded, or null if it started nothing.
     */
    private static Intent click(DeviceMenuActivity menu, int button) {
        menu.findViewById(button).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The menu shows the instrument and opens the browser (charts, reports), the schedule and the device view. */
    @Test
    public void menuOpensItsScreens() {
        SimulatedInstrument instrument = SimulatedInstrument.install("Radon 204", 20400204L, 2, 30, 3);
        DeviceMenuActivity menu = InstrumentRoute.openDeviceMenu(instrument);
        assertEquals("Radon 204", ((TextView) menu.findViewById(R.id.deviceMenuName)).getText().toString());
        assertEquals("S/N 20400204", ((TextView) menu.findViewById(R.id.deviceMenuSerial)).getText().toString());

        Intent charts = click(menu, R.id.btnDeviceMenuCharts);
        assertEquals(DatasetBrowserActivity.class.getName(), charts.getComponent().getClassName());
        // Charts and Reports open the same browser and differ only in the NextActivity extra,
        // which changes the browser's minimum length rule.
        assertEquals("ChartActivity", charts.getStringExtra("NextActivity"));
        assertEquals("ReportActivity", click(menu, R.id.btnDeviceMenuReports).getStringExtra("NextActivity"));
        assertEquals(ScheduleActivity.class.getName(), click(menu, R.id.btnDeviceMenuSchedule).getComponent().getClassName());

        Intent device = click(menu, R.id.btnDeviceMenuDevice);
        assertEquals("Radon 204", device.getStringExtra("DEVICE"));
        // The device screen is built from the recorded intent, whose DEVICE extra is the
        // instrument name, and must stay open with lblConcLongValue shown.
        DeviceActivity view = Robolectric.buildActivity(DeviceActivity.class, device).setup().get();
        assertFalse(view.isFinishing());
        assertTrue(view.findViewById(R.id.lblConcLongValue).isShown());
    }

    /** The firmware entry sends the image with progress and the instrument keeps its packets in order; an image of fewer than 100 packets runs to the end too. */
    @Test
    public void firmwareUpdateRunsToTheEnd() {
        SimulatedInstrument instrument = SimulatedInstrument.install("Radon 204", 20400204L, 1, 30, 4);
        DeviceMenuActivity menu = InstrumentRoute.openDeviceMenu(instrument);

        menu.findViewById(R.id.btnDeviceMenuFirmware).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Pumps the looper for up to 60000 ms until the finish toast appears; String.valueOf turns
        // a missing toast into "null" instead of throwing.
        assertTrue(idleMainLooperUntil(() -> "Firmware update finished".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 60000));
        assertFalse(progress.isShowing());
        assertEquals(99, progress.getProgress());

        // Loads the image that was sent; both loads must succeed before the start index, write
        // count and packets can be compared.
        MSPImageLoader image = new MSPImageLoader(menu);
        assertTrue(image.loadFirmwareMetadata() && image.loadFirmwareData());
        assertEquals((int) image.getStartIdx(), instrument.getFirmwareStartIndex());
        assertEquals((int) image.getNumWrites(), instrument.getFirmwareNumWrites());
        List<byte[]> packets = instrument.getFirmwarePackets();
        assertEquals(image.getFirmwareImageData().size(), packets.size());
        // Sent packet i must equal image packet i byte for byte, which checks order as well as
        // content.
        for (int i = 0; i < packets.size(); i++) assertArrayEquals(image.getFirmwareImageData().get(i), packets.get(i));
        assertTrue(instrument.isFirmwareUpdateEnded());

        // Clears the first update's toast, so the wait below can only end on the second update's
        // toast.
        ShadowToast.reset();
        // The first 40 packets, a write count of 40 and the image's start index go straight to the
        // menu's device; an image of fewer than 100 packets must still end the update.
        menu.device.startFirmwareUpdate(new DalsatiaDeviceDataTypes.DalsatiaFirmwareDataset(
                new ArrayList<>(image.getFirmwareImageData().subList(0, 40)), 40, image.getStartIdx()));
        assertTrue(idleMainLooperUntil(() -> "Firmware update finished".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 30000));
        assertEquals(40, instrument.getFirmwarePackets().size());
        assertTrue(instrument.isFirmwareUpdateEnded());
    }
}
