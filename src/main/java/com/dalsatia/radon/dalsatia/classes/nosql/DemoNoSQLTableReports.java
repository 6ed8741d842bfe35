/*
 * Reads and writes items of the Reports DynamoDB table through the DynamoDBMapper taken from the
 * default AWSMobileClient when the object is built. insertReport saves a caller-built ReportsDO.
 * insertSampleData saves one generated item with fixed key values. removeSampleData scans for
 * items whose keys fall in the same numeric range and deletes them. The write methods log each
 * AmazonClientException, carry on with any remaining calls, and rethrow the last one at the end.
 * The key getters return the same attribute names that the scan filter uses.
 */
package com.dalsatia.radon.dalsatia.classes.nosql;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.aws.mobile.AWSMobileClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DemoNoSQLTableReports extends DemoNoSQLTableBase {
    private static final String LOG_TAG = "DemoNoSQLTableReports";

    // The maximum number of items per batch delete call
    private static final int MAX_BATCH_SIZE_FOR_DELETE = 50;

    // The max number of rows to return in each group of results
    private static final int RESULTS_PER_RESULT_GROUP = 40;

    /**
     * Shared by every method; all saves, scans and deletes go through this one mapper instance.
     */
    private final DynamoDBMapper mapper;

    public DemoNoSQLTableReports() {
        mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
    }

    /**
     * Return the next group of results as a list
     *
     * @param iterator the iterator containing the objects to be grouped
     * @return the next RESULTS_PER_RESULT_GROUP results from the iterator, or null if there are none
     */
    private static List<DemoNoSQLResult> getNextResultsGroupFromIterator(
            final Iterator<ReportsDO> iterator) {
        // Returns null rather than an empty list once the iterator is exhausted, so a caller can
        // loop until null.
        if (!iterator.hasNext()) {
            return null;
        }

        final List<DemoNoSQLResult> results = new LinkedList<>();
        int i = 0;

        // The do-while always takes one item, and ++i stops the loop after
        // RESULTS_PER_RESULT_GROUP items. For example, 95 remaining items come out as groups of
        // 40, 40 and 15, then null on the next call.
        do {
            final ReportsDO item = iterator.next();
            // Each ReportsDO is wrapped in a DemoNoSQLReportsResult so it can be shown through the
            // DemoNoSQLResult interface.
            results.add(new DemoNoSQLReportsResult(item));
        } while (++i < RESULTS_PER_RESULT_GROUP && iterator.hasNext());

        return results;
    }

    /**
     * Saves one report with a single mapper call. A failure is logged with its message and stack
     * trace, then rethrown to the caller unchanged.
     */
    public void insertReport(final ReportsDO itemToInsert) throws AmazonClientException {
        Log.d(LOG_TAG, "Inserting report");
        AmazonClientException lastException = null;
        try {
            mapper.save(itemToInsert);
        } catch (final AmazonClientException ex) {
            Log.e(LOG_TAG, "Failed saving item : " + ex.getMessage(), ex);
            lastException = ex;
        }

        if (lastException != null) {
            // Re-throw the last exception encountered to alert the user.
            throw lastException;
        }
    }

    @Override
    public void insertSampleData() throws AmazonClientException {
        Log.d(LOG_TAG, "Inserting Sample data.");

        // The hash key 1111000003 and sort key 1111500000 both lie inside 1111000000 to
        // 1111999999, the range removeSampleData filters on, so that method finds and deletes this
        // item.
        final ReportsDO itemToInsert = new ReportsDO();
        // this is the hash key in the database
        itemToInsert.setSERIALNUMBER((double) 1111000003); // hash key

        itemToInsert.setDATETIME((double) 1111500000); // sort key

        // Every list and number field below is filled from DemoSampleDataGenerator. Each string
        // field gets a random sample string requested with its own attribute label.
        itemToInsert.setCSV1(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setCSV2(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setCSV3(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setCSV4(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setCSV5(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setCSV6(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setDELTAT(DemoSampleDataGenerator.getRandomSampleNumber());

        itemToInsert.setGPSLATITUDE(DemoSampleDataGenerator.getRandomSampleNumber());
        itemToInsert.setGPSLONGITUDE(DemoSampleDataGenerator.getRandomSampleNumber());
        itemToInsert.setREPORTNO(DemoSampleDataGenerator.getRandomSampleString("REPORT_NO"));
        itemToInsert.setRN1DRAW(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setRN1HCAL(DemoSampleDataGenerator.getSampleList());

        itemToInsert.setSENSOR10(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setSENSOR11(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setSENSOR12(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setSENSOR14(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setSENSOR8(DemoSampleDataGenerator.getSampleList());
        itemToInsert.setSENSOR9(DemoSampleDataGenerator.getSampleList());


        itemToInsert.setTAGADDR(DemoSampleDataGenerator.getRandomSampleString("TAG_ADDR"));
        itemToInsert.setTAGADDR2(DemoSampleDataGenerator.getRandomSampleString("TAG_ADDR_2"));
        itemToInsert.setTAGBUILDINGTYPE(DemoSampleDataGenerator.getRandomSampleString("TAG_BUILDINGTYPE"));
        itemToInsert.setTAGBUILDYEAR(DemoSampleDataGenerator.getRandomSampleString("TAG_BUILDYEAR"));
        itemToInsert.setTAGCELLPHONE(DemoSampleDataGenerator.getRandomSampleString("TAG_CELLPHONE"));
        itemToInsert.setTAGCELLPHONE2(DemoSampleDataGenerator.getRandomSampleString("TAG_CELLPHONE_2"));
        itemToInsert.setTAGCITY(DemoSampleDataGenerator.getRandomSampleString("TAG_CITY"));
        itemToInsert.setTAGCITY2(DemoSampleDataGenerator.getRandomSampleString("TAG_CITY_2"));
        itemToInsert.setTAGCOUNTRY(DemoSampleDataGenerator.getRandomSampleString("TAG_COUNTRY"));
        itemToInsert.setTAGCOUNTRY2(DemoSampleDataGenerator.getRandomSampleString("TAG_COUNTRY_2"));
        itemToInsert.setTAGCOUNTY(DemoSampleDataGenerator.getRandomSampleString("TAG_COUNTY"));
        itemToInsert.setTAGCOUNTY2(DemoSampleDataGenerator.getRandomSampleString("TAG_COUNTY_2"));
        itemToInsert.setTAGDATASETNAME(DemoSampleDataGenerator.getRandomSampleString("TAG_DATASETNAME"));
        itemToInsert.setTAGEMAIL(DemoSampleDataGenerator.getRandomSampleString("TAG_EMAIL"));
        itemToInsert.setTAGEMAIL2(DemoSampleDataGenerator.getRandomSampleString("TAG_EMAIL_2"));
        itemToInsert.setTAGFLOOR(DemoSampleDataGenerator.getRandomSampleString("TAG_FLOOR"));
        itemToInsert.setTAGGPS(DemoSampleDataGenerator.getRandomSampleString("TAG_GPS"));
        itemToInsert.setTAGGROUND(DemoSampleDataGenerator.getRandomSampleString("TAG_GROUND"));
        itemToInsert.setTAGLATLON(DemoSampleDataGenerator.getRandomSampleString("TAG_LATLON"));
        itemToInsert.setTAGNAME(DemoSampleDataGenerator.getRandomSampleString("TAG_NAME"));
        itemToInsert.setTAGNAME2(DemoSampleDataGenerator.getRandomSampleString("TAG_NAME_2"));
        itemToInsert.setTAGPHONE(DemoSampleDataGenerator.getRandomSampleString("TAG_PHONE"));
        itemToInsert.setTAGPHONE2(DemoSampleDataGenerator.getRandomSampleString("TAG_PHONE_2"));
        itemToInsert.setTAGREGION(DemoSampleDataGenerator.getRandomSampleString("TAG_REGION"));
        itemToInsert.setTAGREGION2(DemoSampleDataGenerator.getRandomSampleString("TAG_REGION_2"));
        itemToInsert.setTAGRESERVED1(DemoSampleDataGenerator.getRandomSampleString("TAG_RESERVED_1"));
        itemToInsert.setTAGRESERVED2(DemoSampleDataGenerator.getRandomSampleString("TAG_RESERVED_2"));
        itemToInsert.setTAGRESERVED3(DemoSampleDataGenerator.getRandomSampleString("TAG_RESERVED_3"));
        itemToInsert.setTAGRESERVED4(DemoSampleDataGenerator.getRandomSampleString("TAG_RESERVED_4"));
        itemToInsert.setTAGRESERVED5(DemoSampleDataGenerator.getRandomSampleString("TAG_RESERVED_5"));
        itemToInsert.setTAGROOMTYPE(DemoSampleDataGenerator.getRandomSampleString("TAG_ROOMTYPE"));
        itemToInsert.setTAGVENTILATION(DemoSampleDataGenerator.getRandomSampleString("TAG_VENTILATION"));
        itemToInsert.setTAGZIPALL(DemoSampleDataGenerator.getRandomSampleString("TAG_ZIPALL"));
        itemToInsert.setTAGZIPALL2(DemoSampleDataGenerator.getRandomSampleString("TAG_ZIPALL_2"));
        itemToInsert.setTAGZIPCODE(DemoSampleDataGenerator.getRandomSampleString("TAG_ZIPCODE"));
        itemToInsert.setTAGZIPCODE2(DemoSampleDataGenerator.getRandomSampleString("TAG_ZIPCODE_2"));
        itemToInsert.setTAGZIPPLACE(DemoSampleDataGenerator.getRandomSampleString("TAG_ZIPPLACE"));
        itemToInsert.setTAGZIPPLACE2(DemoSampleDataGenerator.getRandomSampleString("TAG_ZIPPLACE_2"));

        // Use the high level APIs for writing events to give users a simpler sample
        // However, for higher throughput and efficiency consider handling batch save/delete failures

        AmazonClientException lastException = null;
        // The save error is kept rather than thrown, so the batch call below still runs.
        try {
            mapper.save(itemToInsert);
        } catch (final AmazonClientException ex) {
            Log.e(LOG_TAG, "Failed saving item : " + ex.getMessage(), ex);
            lastException = ex;
        }
        final ReportsDO[] batchItems = new ReportsDO[0];
        try {
            mapper.batchSave(Arrays.asList(batchItems));
        } catch (final AmazonClientException ex) {
            Log.e(LOG_TAG, "Failed saving item batch : " + ex.getMessage(), ex);
            // If both this call and the single save fail, lastException holds only this batch
            // exception; the earlier one survives only in the log.
            lastException = ex;
        }

        if (lastException != null) {
            // Re-throw the last exception encountered to alert the user.
            throw lastException;
        }
    }

    @Override
    public void removeSampleData() throws AmazonClientException {
        // Holds the latest failure, so every delete is attempted before anything is thrown.
        AmazonClientException lastException = null;

        // hash - serial and range - datetime
        Map<String, String> attrNameAlias = new HashMap<>();
        // The placeholders stand for the key attribute names, which must match getPartitionKeyName
        // and getSortKeyName.
        attrNameAlias.put("#hashAttribute", "SERIAL_NUMBER");

                // Create an expression to match any item with an hash value from 1111000000 to 1111999999
        Map<String, AttributeValue> eav = new HashMap<>();
        eav.put(":startVal", new AttributeValue().withN("1111000000"));
        eav.put(":endVal", new AttributeValue().withN("1111999999"));

        attrNameAlias.put("#rangeAttribute", "DATE_TIME");
        eav.put(":startVal", new AttributeValue().withN("1111000000"));
        eav.put(":endVal", new AttributeValue().withN("1111999999"));

        // Both keys are tested against the same bounds, so an item matches only if its serial
        // number and its date-time each lie between 1111000000 and 1111999999. For example,
        // 1111000003 with 1111500000 matches, while the same serial with a date-time of 1112000000
        // does not.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()

                .withFilterExpression("#hashAttribute BETWEEN :startVal AND :endVal " +
                        "and #rangeAttribute BETWEEN :startVal AND :endVal")
                .withExpressionAttributeNames(attrNameAlias)
                .withExpressionAttributeValues(eav);

        // A scan reads the whole table and applies the filter to what it reads, so its cost grows
        // with table size, not with the number of matches.
        List<ReportsDO> scanResult = mapper.scan(ReportsDO.class, scanExpression);

        final Iterator<ReportsDO> iterator = scanResult.iterator();
        // The first item is deleted on its own, the rest in batches
        if (iterator.hasNext()) {

            final ReportsDO scan0ResultItem = iterator.next();

            try {
                // A failure here is recorded, and the batch deletes below still run.
                mapper.delete(scan0ResultItem);
            } catch (final AmazonClientException ex) {
                Log.e(LOG_TAG, "Failed deleting item : " + ex.getMessage(), ex);
                lastException = ex;
            }
        }

        // One list is reused for every batch. It is cleared after each batchDelete, whether that
        // call failed or not, so no item is sent twice.
        final List<ReportsDO> userResultsToDelete = new LinkedList<>();

        // Loop to process a group at a time
        while (iterator.hasNext()) {
            // Perform a batch delete on groups of items
            for (int i = 0; i < MAX_BATCH_SIZE_FOR_DELETE && iterator.hasNext(); i++) {
                // For example, 121 matches give one single delete, then batches of 50, 50 and 20.
                final ReportsDO userResult = iterator.next();
                userResultsToDelete.add(userResult);
            }

            // Submit the current batch for deletion
            try {
                // A failed batch does not stop the loop. Later batches are still submitted, and
                // only the last failure is rethrown.
                mapper.batchDelete(userResultsToDelete);
            } catch (final AmazonClientException ex) {
                Log.e(LOG_TAG, "Failed deleting item batch : " + ex.getMessage(), ex);
                lastException = ex;
            }
            userResultsToDelete.clear();
        }

        if (lastException != null) {
            // Re-throw the last exception encountered to alert the user.
            throw lastException;
        }
    }

    @Override
    public String getTableName() {
        // The table and key names here are the same strings used in the removeSampleData filter,
        // so changing one without the other breaks the scan.
        return "Reports";
    }

    @Override
    public String getPartitionKeyName() {
        return "SERIAL_NUMBER";
    }

    @Override
    public String getPartitionKeyType() {
        return "Number";
    }

    @Override
    public String getSortKeyName() {
        return "DATE_TIME";
    }

    @Override
    public String getSortKeyType() {
        return "Number";
    }

    @Override
    public int getNumIndexes() {
        // Returns 0, describing the table by its partition and sort keys alone, with no Local
        // Secondary Indexes.
        return 0;
    }
}
