/*
 * Drives the chart screen against a SimulatedInstrument. The device menu opens the data set
 * browser, and a tapped row starts ChartActivity with the set index. The screen reads the set
 * under a progress dialog, then shows averages, units, date footers and a drawn line. The first
 * test switches sensor and interval, taps the chart and reopens the screen to show the set comes
 * back without a second read. The second test removes the instrument during the read-out and
 * cancels it. The first test changes the process-wide default time zone, so the original zone is
 * put back after every test.
 */
package com.dalsatia.radon.dalsatia.views;

import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.MyDatasetBrowserAdapter;
import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;
import com.dalsatia.radon.dalsatia.testutil.InstrumentRoute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {
    /**
     * Captured when the test instance is created, before any test body changes the default, so
     * restoreTimeZone has the original zone to put back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs after each test, pass or fail, so a zone chosen in one test cannot shift dates
     * formatted in later tests.
     */
    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Reads a label's current text as a string; the cast fails for any view that is not a
     * TextView.
     */
    private static String text(ChartActivity chart, int id) {
        return ((TextView) chart.findViewById(id)).getText().toString();
    }

    /**
     * Parses the average shown in the value label; Float.parseFloat throws while the label is
     * still empty.
     */
    private static float value(ChartActivity chart) {
        return Float.parseFloat(text(chart, R.id.informationLabelValue));
    }

    /** Pixels of the data colour in a drawing of the chart. */
    private static int dataPixels(ChartActivity chart) {
        View v = chart.mChart;
        // Draws the chart at its laid-out size into an off-screen bitmap; createBitmap throws on a
        // zero width or height, so the chart must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int n = 0, color = chart.getColor(R.color.airthings_color_blue_2);
        // Only exact colour matches count, so edge pixels blended with the background are missed;
        // any count above zero means some data was drawn.
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == color) n++;
        return n;
    }

    /** Browser, read-out with progress, chart per sensor and interval in US units, then the cache. */
    @Test
    public void setFromTheBrowserIsReadChartedAndThenCached() {
        // The test reads data sets 0 to 2 and hours 0 to 199 of set 1.
        SimulatedInstrument instrument = SimulatedInstrument.install("Radon 204", 20400204L, 3, 200, 5);
        SimulatedInstrument.RecordSet set = instrument.getDataSets().get(1);
        // a time zone in which the set starts at 23:00, so its first hour falls on the next day
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(set.getStart());
        // The offset is (59 - h) mod 24 - 12 for the UTC start hour h, which stays between GMT-12
        // and GMT+11; for h = 10, 49 mod 24 = 1, minus 12 gives GMT-11, and 10:00 UTC is 23:00
        // there.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", (59 - utc.get(Calendar.HOUR_OF_DAY)) % 24 - 12)));
        // Robolectric only records started activities, so each next screen is built by hand from
        // the intent the previous one recorded.
        DeviceMenuActivity menu = InstrumentRoute.openDeviceMenu(instrument);
        menu.findViewById(R.id.btnDeviceMenuCharts).performClick();
        DatasetBrowserActivity browser = Robolectric.buildActivity(DatasetBrowserActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        RecyclerView list = browser.findViewById(R.id.dataset_recycler_view);
        // Lays the list out at a fixed 480 by 2000 pixels so all five rows get view holders;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Positions 0 and 2 are group headers, whose text sits in mDetailHeader, while the data
        // rows are checked by their name view.
        String[] expected = {"Ongoing", instrument.getDataSets().get(0).getMetaDataTag(0), "Named", set.getMetaDataTag(0), instrument.getDataSets().get(2).getMetaDataTag(0)};
        for (int i = 0; i < expected.length; i++) {
            MyDatasetBrowserAdapter.ViewHolder row = (MyDatasetBrowserAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
            assertEquals(expected[i], (i == 0 || i == 2 ? row.mDetailHeader : row.mDatasetNameTextView).getText().toString());
        }
        TextView details = ((MyDatasetBrowserAdapter.ViewHolder) list.findViewHolderForAdapterPosition(3)).mDetailTextView;
        // 200 hours read as 8 days.
        assertTrue(details.getText().toString().startsWith("Length: 8 days, Start date: "));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent open = shadowOf(browser).getNextStartedActivity();
        // List position 3 maps back to set index 1 in the intent that opens the chart.
        assertEquals(1, open.getIntExtra("DatasetIndex", -1));

        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, open).setup().get();
        // The dialog is taken right after setup, while the read-out is running, and its message
        // names the set by its first meta-data tag.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading Data Set " + set.getMetaDataTag(0) + " (1)", shadowOf(progress).getMessage().toString());
        // Pumps the main looper for up to 60000 ms until the dialog has closed and the value label
        // has text; the progress bar must have moved by then.
        assertTrue(idleMainLooperUntil(() -> !progress.isShowing() && !text(chart, R.id.informationLabelValue).isEmpty(), 60000));
        assertTrue(progress.getProgress() > 0);

        // Radon: the plain mean of the last 168 hours, converted from Bq/m3 to pCi/L.
        float sum = 0;
        // Hours 32 to 199 are the last 168 of the 200; each is divided by 37 (37 Bq/m3 make 1
        // pCi/L), and the mean is formatted to one decimal in the default locale, as the label is.
        for (int i = 32; i < 200; i++) sum += (set.getRadonHour(i) / 37f) * 1.0f;
        String radon = String.format(Locale.getDefault(), "%.1f", sum / 168f);
        assertEquals(radon, text(chart, R.id.informationLabelValue));
        assertEquals("pCi/L", text(chart, R.id.informationLabelUnit));
        assertEquals("Average for 168 Hours", text(chart, R.id.informationLabelTitle));
        DateFormat dates = android.text.format.DateFormat.getDateFormat(chart), times = android.text.format.DateFormat.getTimeFormat(chart);
        // The right footer is 167 hours after the set's start, the 168th hourly point counted from
        // the first.
        Date first = set.getStart(), last = new Date(set.getStart().getTime() + 167 * 3600000L);
        assertEquals(dates.format(first) + " " + times.format(first), text(chart, R.id.footerViewLeft));
        assertEquals(dates.format(last) + " " + times.format(last), text(chart, R.id.footerViewRight));
        assertTrue(dataPixels(chart) > 0);

        // Temperature in Fahrenheit, hourly and then per day (all 200 hours fall within 30 days).
        chart.switchSensorType.check(R.id.buttonTemp);
        float hours = 0, all = 0;
        for (int i = 0; i < 200; i++) {
            float f = set.getTemperature(i) * 1.8f + 32;
            all += f;
            if (i >= 32) hours += f;
        }
        // The value is read straight after check(), so the switch must update the labels
        // synchronously; 0.1 covers the one-decimal display.
        assertEquals(hours / 168, value(chart), 0.1);
        assertEquals("\u2109", text(chart, R.id.informationLabelUnit));
        chart.switchTimeInterval.check(R.id.buttonDay);
        // Per day every one of the 200 hours counts, so the mean runs over all hours and not just
        // the last 168.
        assertEquals(all / 200, value(chart), 0.1);
        assertEquals("Average for 9 Days", text(chart, R.id.informationLabelTitle)); // 8 whole days and 8 hours
        assertTrue(dataPixels(chart) > 0);

        // A tap highlights the nearest day and the header shows it.
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the chart's centre form a tap that selects a value.
        float x = chart.mChart.getWidth() / 2f, y = chart.mChart.getHeight() / 2f;
        chart.mChart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.mChart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(text(chart, R.id.informationLabelTitle).startsWith("Average value for "));
        // The label must match the highlighted entry's y value within 0.051, which allows for
        // rounding to one decimal (up to 0.05).
        assertEquals(chart.mChart.getHighlighted()[0].getY(), value(chart), 0.051);

        // Per week the footers name weeks.
        chart.switchTimeInterval.check(R.id.buttonWeek);
        assertTrue(text(chart, R.id.footerViewLeft).startsWith("W "));

        // Opened again, the set comes from the cache: no read, the same values at once.
        ShadowDialog.reset();
        // The recorded dialogs were cleared just before, so a null latest dialog shows the
        // reopened screen read nothing and still showed the same radon average straight after
        // setup.
        ChartActivity again = Robolectric.buildActivity(ChartActivity.class, open).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(radon, text(again, R.id.informationLabelValue));
        assertEquals("pCi/L", text(again, R.id.informationLabelUnit));
    }

    /** The instrument leaves range during the read-out; the user cancels it and taps Day. */
    @Test
    public void intervalTappedAfterACancelledReadOutKeepsTheScreen() {
        // Two data sets of 30 hours each; position 3 in the browser is a data row.
        DeviceMenuActivity menu = InstrumentRoute.openDeviceMenu(SimulatedInstrument.install("Radon 206", 20600206L, 2, 30, 7));
        menu.findViewById(R.id.btnDeviceMenuCharts).performClick();
        DatasetBrowserActivity browser = Robolectric.buildActivity(DatasetBrowserActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView list = browser.findViewById(R.id.dataset_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Every instrument is removed after the row is tapped but before the chart starts, so the
        // read-out has no instrument to talk to.
        SimulatedInstrument.removeAll();
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();

        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button cancels the read-out, the interval and sensor switches run
        // with no data; the screen must stay open and show no value.
        chart.switchTimeInterval.check(R.id.buttonDay);
        chart.switchSensorType.check(R.id.buttonTemp);
        assertFalse(chart.isFinishing());
        assertEquals("", text(chart, R.id.informationLabelValue));
    }
}
