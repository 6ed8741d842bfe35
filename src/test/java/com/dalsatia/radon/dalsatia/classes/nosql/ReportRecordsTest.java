package com.dalsatia.radon.dalsatia.classes.nosql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.aws.mobile.AWSMobileClient;
import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.ReportDatabase;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetParams;
import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;
import com.dalsatia.radon.dalsatia.testutil.InstrumentRoute;
import com.dalsatia.radon.dalsatia.views.DatasetBrowserActivity;
import com.dalsatia.radon.dalsatia.views.DeviceMenuActivity;
import com.dalsatia.radon.dalsatia.views.reportactivityclasses.ReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J8 against the local DynamoDB stand-in (stubs/dynalite/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class ReportRecordsTest {
    private static final double SAMPLE_SERIAL = 1111000003, SAMPLE_DATE = 1111500000;
    private DynamoDBMapper mapper;

    @Before
    public void setUp() {
        AWSMobileClient.initializeMobileClientIfNecessary(RuntimeEnvironment.getApplication());
        mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
    }

    private List<ReportsDO> scan() {
        return new ArrayList<>(mapper.scan(ReportsDO.class, new DynamoDBScanExpression()));
    }

    private ReportsDO load(double serial, double date) {
        return mapper.load(ReportsDO.class, serial, date);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static ReportsDO item(double serial, double date) {
        ReportsDO item = new ReportsDO();
        item.setSERIALNUMBER(serial);
        item.setDATETIME(date);
        return item;
    }

    @Test
    public void sendingAReportStoresTheFormValues() {
        mapper.delete(item(111111, 222222));
        DeviceMenuActivity menu = InstrumentRoute.openDeviceMenu(
                SimulatedInstrument.install("Radon 204", 20400204L, 2, 30, 3L));
        menu.findViewById(R.id.btnDeviceMenuReports).performClick();
        DatasetBrowserActivity browser = Robolectric.buildActivity(DatasetBrowserActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView sets = browser.findViewById(R.id.dataset_recycler_view);
        layout(sets);
        for (int i = sets.getChildCount() - 1; i >= 0; i--) {
            if (sets.getChildAt(i).isClickable()) {
                sets.getChildAt(i).performClick();
                break;
            }
        }
        Intent report = shadowOf(browser).getNextStartedActivity();
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        assertTrue(idleMainLooperUntil(() -> ShadowDialog.getShownDialogs().stream() // records read
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 60000));
        ExpandableListView form = activity.findViewById(R.id.exp_list);
        layout(form);
        form.performItemClick(form.getChildAt(1), 1, 1); // the location section
        layout(form);
        ((EditText) activity.findViewById(R.id.address_editText)).setText("Storgata 1");
        ((EditText) activity.findViewById(R.id.city_editText)).setText("Oslo");
        form.expandGroup(2); // the premises section
        layout(form);
        ((Spinner) activity.findViewById(R.id.room_spinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.building_spinner)).setSelection(1);

        activity.findViewById(R.id.btnSendReport).performClick();
        assertTrue(idleMainLooperUntil(() -> load(111111, 222222) != null, 30000));
        ReportsDO stored = load(111111, 222222);
        assertEquals("Storgata 1", stored.getTAGADDR());
        assertEquals("Oslo", stored.getTAGCITY());
        assertEquals(activity.getResources().getStringArray(R.array.room_array)[2], stored.getTAGROOMTYPE());
        assertEquals("1234ReportNo", stored.getREPORTNO());
        assertEquals(1, scan().stream().filter(r -> "1234ReportNo".equals(r.getREPORTNO())).count());
    }

    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    @Test
    public void testReportIsStoredAndSampleRangeRemoved() throws Exception {
        mapper.save(item(1111000007, 1111000007)); // two more in the sample range: batch delete
        mapper.save(item(1111999999, 1111999999));
        mapper.save(item(1111000003, 2222000000.0)); // date outside the range: stays

        ReportDatabase.getInstance().insertTestReport();
        waitFor(() -> load(SAMPLE_SERIAL, SAMPLE_DATE) != null);
        ReportsDO stored = load(SAMPLE_SERIAL, SAMPLE_DATE);
        assertTrue(stored.getTAGCITY().startsWith("TAG_CITY"));
        assertNotNull(stored.getSENSOR14());

        new DemoNoSQLTableReports().removeSampleData();
        assertNull(load(SAMPLE_SERIAL, SAMPLE_DATE));
        assertNull(load(1111000007, 1111000007));
        assertNull(load(1111999999, 1111999999));
        assertNotNull(load(1111000003, 2222000000.0));
        mapper.delete(item(1111000003, 2222000000.0));
    }

    @Test
    public void resultRowShowsItemAndUpdatesAndDeletesIt() {
        new DemoNoSQLTableReports().insertSampleData();
        ReportsDO stored = load(SAMPLE_SERIAL, SAMPLE_DATE);
        stored.setDELTAT(0.5); // the generator gives whole numbers only
        mapper.save(stored);

        Context context = RuntimeEnvironment.getApplication();
        DemoNoSQLResultListAdapter adapter = new DemoNoSQLResultListAdapter(context);
        DemoNoSQLReportsResult result = new DemoNoSQLReportsResult(stored);
        adapter.add(result);
        FrameLayout parent = new FrameLayout(context);
        LinearLayout row = (LinearLayout) adapter.getView(0, null, parent);
        assertEquals("SERIAL_NUMBER", text(row, 1));
        assertEquals("1111000003", text(row, 2));
        assertEquals("1111500000", text(row, 4));
        assertEquals(stored.getCSV1().toString(), text(row, 6));
        assertEquals("DELTA_T", text(row, 17));
        assertEquals("0", text(row, 18));
        assertTrue(rowTexts(row).contains(stored.getTAGZIPPLACE2()));

        result.updateItem();
        double deltaT = load(SAMPLE_SERIAL, SAMPLE_DATE).getDELTAT();
        assertNotEquals(0.5, deltaT, 0);
        assertEquals(stored.getDELTAT(), deltaT, 0);
        assertEquals(row, adapter.getView(0, row, parent)); // a reused row shows the new value
        assertEquals("" + (long) deltaT, text(row, 18));

        result.deleteItem();
        assertNull(load(SAMPLE_SERIAL, SAMPLE_DATE));
    }

    private static String text(LinearLayout row, int child) {
        return ((TextView) row.getChildAt(child)).getText().toString();
    }

    private static List<String> rowTexts(LinearLayout row) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.add(text(row, i));
        }
        return texts;
    }

    @Test
    public void unreachableServerThrowsAndTheAppOnlyLogsIt() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("dynamodb.endpoint", "http://127.0.0.1:" + closedPort);
        try {
            AWSMobileClient.defaultMobileClient().getDynamoDBMapper(); // reads the setting
            DataSetParams params = new DataSetParams();
            params.setLatLon("59.91,10.75");
            ReportDatabase.getInstance().insertReportWithDataSetParams(params, 0, "R1");
            // the SDK retries for about 25 s; insertReport rethrows, the app only logs it
            waitFor(() -> ShadowLog.getLogsForTag("ReportDatabase").stream()
                    .anyMatch(log -> log.msg.startsWith("Failed to insert data into DataBase")));
            assertTrue(ShadowLog.getLogsForTag("DemoNoSQLTableReports").stream()
                    .anyMatch(log -> log.throwable instanceof AmazonClientException));
        } finally {
            System.clearProperty("dynamodb.endpoint");
            AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
        }
        assertTrue(scan().stream().noneMatch(r -> "R1".equals(r.getREPORTNO())));
    }
}
