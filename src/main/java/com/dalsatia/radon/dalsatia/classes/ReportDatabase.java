/*
 * Writes report records to a NoSQL table through one shared instance.
 * insertReportWithDataSetParams builds a ReportsDO on a new background thread, fills it through
 * insertMetaDataFields and hands it to DemoNoSQLTableReports. Both the instance and the table
 * object are static fields, created when the class is initialised and shared by every caller and
 * thread. The insert methods return as soon as their thread starts. Failures show only in the log
 * and, for reports, in a toast on the given activity.
 */
package com.dalsatia.radon.dalsatia.classes;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetParams;
import com.dalsatia.radon.dalsatia.classes.nosql.DemoNoSQLTableReports;
import com.dalsatia.radon.dalsatia.classes.nosql.ReportsDO;

// the interface to the database
public class ReportDatabase {

    private static final String TAG = "ReportDatabase";
    /**
     * Built once during class initialisation, so getInstance needs no locking.
     */
    private static ReportDatabase ourInstance = new ReportDatabase();
    private static DemoNoSQLTableReports demoTable = new DemoNoSQLTableReports(); // the database itself

    /**
     * Private, so ourInstance is the only object of this class.
     */
    private ReportDatabase() {
    }

    public static ReportDatabase getInstance() {
        return ourInstance;
    }

    // insert the DataSetParams and datasetindex; a failure is shown as a toast on the activity
    public void insertReportWithDataSetParams(final DataSetParams dsParams, final int datasetindex, final String reportNo, final Activity activity){

        // Each call starts its own thread with no join. Several inserts can therefore be running
        // against demoTable at the same time, and the caller gets no result.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ReportsDO reportsDO = new ReportsDO();

                // placeholder values for the serial number and date
                reportsDO.setSERIALNUMBER(111111.0);
                reportsDO.setDATETIME(222222.0);
                reportsDO.setREPORTNO(reportNo);

                // Fills the customer, building, inspector and GPS fields from dsParams before the
                // record is sent.
                insertMetaDataFields(reportsDO, dsParams);
                reportsDO.setDELTAT(3600.0);

                try {
                    Log.d(TAG, "Attempting to send data to database");
                    // Only AmazonClientException is caught; it is logged and shown to the user.
                    demoTable.insertReport(reportsDO);
                } catch (AmazonClientException ex) {
                    // Any exception other than AmazonClientException ends this thread without a
                    // log line or toast.
                    Log.d(TAG, "Failed to insert data into DataBase: " + ex.getLocalizedMessage());
                    // Toasts must be shown from the UI thread
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The captured activity serves as the toast's context.
                            Toast.makeText(activity, "The report could not be stored in the database", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        thread.start();
    }

    public void insertTestReport() {
        // Same thread pattern as the report insert, but a failure is only logged and nothing
        // reaches the user.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Attempting to send test data to DB");
                    demoTable.insertSampleData();
                } catch (AmazonClientException ex) {
                    Log.d(TAG, "Failed to insert test data into DataBase");
                }
            }
        });

        thread.start();
    }

    // Take the DataSetParams and insert them into the database
    public void insertMetaDataFields(final ReportsDO reportsDO, final DataSetParams dsParams) {
        // Writes into the caller's reportsDO and returns nothing, so the caller creates the object
        // and sends it. Values are copied as given.
        reportsDO.setTAGDATASETNAME(dsParams.getDataSetName());

        // Pass on customer information
        reportsDO.setTAGNAME(dsParams.getCustomerName());
        reportsDO.setTAGADDR(dsParams.getCustomerAddress());
        reportsDO.setTAGZIPCODE(dsParams.getCustomerZipCode());
        reportsDO.setTAGZIPPLACE(dsParams.getCustomerZipPlace());
        reportsDO.setTAGZIPALL(dsParams.getCustomerZipAll());
        reportsDO.setTAGCOUNTY(dsParams.getCustomerCounty());
        reportsDO.setTAGREGION(dsParams.getCustomerRegion());
        reportsDO.setTAGCITY(dsParams.getCustomerCity());
        reportsDO.setTAGCOUNTRY(dsParams.getCustomerCountry());
        reportsDO.setTAGEMAIL(dsParams.getCustomerEmail());
        reportsDO.setTAGPHONE(dsParams.getCustomerCellPhone());
        reportsDO.setTAGCELLPHONE(dsParams.getCustomerCellPhone());

        // Pass on building information
        reportsDO.setTAGBUILDINGTYPE(dsParams.getBuildingType());
        reportsDO.setTAGBUILDYEAR(dsParams.getBuildingYear());
        reportsDO.setTAGROOMTYPE(dsParams.getRoomType());
        reportsDO.setTAGFLOOR(dsParams.getFloor());
        reportsDO.setTAGGROUND(dsParams.getFloor());
        reportsDO.setTAGVENTILATION(dsParams.getVentilation());

        // Pass on inspector information
        reportsDO.setTAGNAME2(dsParams.getInspectorName());
        reportsDO.setTAGADDR2(dsParams.getInspectorAddress());
        reportsDO.setTAGZIPCODE2(dsParams.getInspectorZipCode());
        reportsDO.setTAGZIPPLACE2(dsParams.getInspectorZipPlace());
        reportsDO.setTAGZIPALL2(dsParams.getInspectorZipAll());
        reportsDO.setTAGCOUNTY2(dsParams.getInspectorCounty());
        reportsDO.setTAGREGION2(dsParams.getInspectorRegion());
        reportsDO.setTAGCITY2(dsParams.getInspectorCity());
        reportsDO.setTAGCOUNTRY2(dsParams.getInspectorCountry());
        reportsDO.setTAGEMAIL2(dsParams.getInspectorEmail());
        reportsDO.setTAGPHONE2(dsParams.getInspectorCellPhone());
        reportsDO.setTAGCELLPHONE2(dsParams.getInspectorCellPhone());

        // Pass on GPS information
        reportsDO.setTAGLATLON(dsParams.getLatLon());
        reportsDO.setTAGGPS(dsParams.getGpsPosition());

        // Store latitude and longitude as separate numbers
        reportsDO.setGPSLATITUDE(0.0);
        reportsDO.setGPSLONGITUDE(0.0);

        if (dsParams.getLatLon() != null) {
            // Separate result string by ','
            String[] separated = dsParams.getLatLon().split(",");
            // For example "59.9,10.7" gives 59.9 and 10.7, while "59.9,10.7,5" gives three parts
            // and leaves 0.0. parseDouble trims spaces, so " 10.7" still parses, but a non-numeric
            // part throws NumberFormatException.
            if(separated.length == 2) {
                reportsDO.setGPSLATITUDE(Double.parseDouble(separated[0]));
                reportsDO.setGPSLONGITUDE(Double.parseDouble(separated[1]));
            }
        }
    }
}
