/*
 * Tests report storage through DynamoDBMapper: the test report is written, sample-range cleanup
 * removes in-range items but keeps others, the list adapter shows, updates and deletes an item,
 * and an unreachable endpoint makes the write fail with a toast shown to the user. Writes are
 * asynchronous, so the tests poll with idleMainLooperUntil for up to 60 s.
 */
package com.dalsatia.radon.dalsatia.classes.nosql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.aws.mobile.AWSMobileClient;
import com.dalsatia.radon.dalsatia.classes.ReportDatabase;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Report records against the local DynamoDB stand-in (stubs/dynalite/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class ReportRecordsTest {
    /**
     * Hash and range key of the sample item that insertTestReport and insertSampleData write.
     */
    private static final double SAMPLE_SERIAL = 1111000003, SAMPLE_DATE = 1111500000;
    private DynamoDBMapper mapper;

    @Before
    public void setUp() {
        // Each test gets its mapper from the shared mobile client, so it points at whatever
        // endpoint the client was last configured with.
        AWSMobileClient.initializeMobileClientIfNecessary(RuntimeEnvironment.getApplication());
        mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
    }

    private List<ReportsDO> scan() {
        return new ArrayList<>(mapper.scan(ReportsDO.class, new DynamoDBScanExpression()));
    }

    private ReportsDO load(double serial, double date) {
        return mapper.load(ReportsDO.class, serial, date);
    }

    private static ReportsDO item(double serial, double date) {
        ReportsDO item = new ReportsDO();
        item.setSERIALNUMBER(serial);
        item.setDATETIME(date);
        return item;
    }

    @Test
    public void testReportIsStoredAndSampleRangeRemoved() throws Exception {
        mapper.save(item(1111000007, 1111000007)); // two more in the sample range: batch delete
        mapper.save(item(1111999999, 1111999999));
        mapper.save(item(1111000003, 2222000000.0)); // date outside the range: stays

        ReportDatabase.getInstance().insertTestReport();
        assertTrue(idleMainLooperUntil(() -> load(SAMPLE_SERIAL, SAMPLE_DATE) != null, 60000));
        ReportsDO stored = load(SAMPLE_SERIAL, SAMPLE_DATE);
        assertTrue(stored.getTAGCITY().startsWith("TAG_CITY"));
        assertNotNull(stored.getSENSOR14());

        new DemoNoSQLTableReports().removeSampleData();
        assertNull(load(SAMPLE_SERIAL, SAMPLE_DATE));
        assertNull(load(1111000007, 1111000007));
        assertNull(load(1111999999, 1111999999));
        assertNotNull(load(1111000003, 2222000000.0));
        // Removed by hand, since removeSampleData leaves it, so later runs start without it.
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
        // According to these asserts, a column name (index 1 or 17) is followed by its value, and
        // the value at index 18 shows 0.5 as "0".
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
        // Passing the row back in as the reused view must return the same row with its text
        // refreshed.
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
    public void unreachableServerThrowsAndTheUserIsTold() throws Exception {
        int closedPort;
        // Port 0 gets a free port, and closing the socket leaves nothing listening on it, so
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("dynamodb.endpoint", "http://127.0.0.1:" + closedPort);
        try {
            AWSMobileClient.defaultMobileClient().getDynamoDBMapper(); // reads the setting
            DataSetParams params = new DataSetParams();
            params.setLatLon("59.91,10.75");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ReportDatabase.getInstance().insertReportWithDataSetParams(params, 0, "R1", activity);
            // the SDK retries for about 25 s; insertReport rethrows, the activity shows it
            assertTrue(idleMainLooperUntil(() -> "The report could not be stored in the database"
                    .equals(ShadowToast.getTextOfLatestToast()), 60000));
            assertTrue(ShadowLog.getLogsForTag("DemoNoSQLTableReports").stream()
                    .anyMatch(log -> log.throwable instanceof AmazonClientException));
        } finally {
            System.clearProperty("dynamodb.endpoint");
            // Called again once the property is cleared, so the client goes back to its default
            // endpoint for the scan below and for later tests.
            AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
        }
        // The failed write must leave no "R1" report behind.
        assertTrue(scan().stream().noneMatch(r -> "R1".equals(r.getREPORTNO())));
    }
}
