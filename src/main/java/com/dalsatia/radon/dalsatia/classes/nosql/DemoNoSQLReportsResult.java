/*
 * Shows one stored report record as a list row and lets the caller rewrite or delete that record
 * through the DynamoDB mapper obtained from AWSMobileClient. getView either builds a vertical
 * LinearLayout or refills a recycled one; the layout holds a centred row number followed by one
 * label/value TextView pair per record attribute, styled by the private helpers with dp turning
 * margins into pixels. The wrapped record is the only state, and all three interface methods share
 * it: updateItem changes DELTA_T on it in place before saving, so a later getView shows the new
 * value only if the save went through. Two static helpers turn a byte array, or a set of byte
 * arrays, into spaced upper-case hex text.
 */
package com.dalsatia.radon.dalsatia.classes.nosql;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.aws.mobile.AWSMobileClient;

import java.util.Locale;
import java.util.Set;

/**
 * Keeps one record reference for its whole life. getView only reads it, updateItem writes one
 * attribute of it, and deleteItem removes the stored copy but leaves this object and its fields
 * untouched, so getView can still draw the row after a delete.
 */
public class DemoNoSQLReportsResult implements DemoNoSQLResult {
    /**
     * Colour for the label TextViews in Android's ARGB int layout: alpha 0xFF makes it fully
     * opaque, and equal red, green and blue of 0x33 make it a dark grey. Value TextViews get no
     * colour call and keep their default.
     */
    private static final int KEY_TEXT_COLOR = 0xFF333333;
    /**
     * Set once by the constructor and never replaced, so every method acts on the same object. The
     * constructor has no null check, and each method dereferences this field, so a null here fails
     * on first use.
     */
    private final ReportsDO result;

    /**
     * Package-private, so only code in this package can wrap a record. The reference is stored as
     * given, so changes made here (updateItem's new DELTA_T) are visible to whoever else holds the
     * same record.
     */
    DemoNoSQLReportsResult(final ReportsDO result) {
        this.result = result;
    }

    /**
     * Formats each byte as two upper-case hex digits, with one space between bytes and none before
     * the first or after the last. For example, {10, -1} gives "0A FF", because %X treats a
     * negative byte as unsigned and adds 256, turning -1 into 255. The array must hold at least
     * one byte: an empty array throws ArrayIndexOutOfBoundsException on the first access, before
     * the loop starts.
     */
    private static String bytesToHexString(final byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        // The first byte is written without the leading space so that the loop below can prepend "
        // " to every later byte. This gives separators only between bytes without trimming
        // afterwards.
        builder.append(String.format("%02X", bytes[0]));
        for (int ii=1; ii < bytes.length; ++ii) {
            builder.append(String.format(" %02X", bytes[ii]));
        }
        return builder.toString();
    }

    /**
     * Renders a set of byte arrays as numbered lines such as "1: 0A FF" and "2: 01", joined by
     * newlines. Numbering follows the set's own iteration order, so with an unordered set the same
     * contents may be numbered differently from call to call. An empty set skips the loop and
     * returns "". Each array still needs at least one byte, because bytesToHexString reads index
     * 0.
     */
    private static String byteSetsToHexStrings(final Set<byte[]> byteSet) {
        final StringBuilder builder = new StringBuilder();
        int count = 0;
        for (final byte[] userBytes : byteSet) {
            // The pre-increment makes numbering start at 1. It also leaves count equal to the
            // number of entries written so far, which the newline check below relies on.
            builder.append(String.format(Locale.getDefault(), "%d: ", ++count));
            builder.append(bytesToHexString(userBytes));
            // A newline is added only while more entries remain, so the result never ends with a
            // line break. For a set of three arrays, count is 1 and 2 for the first two entries,
            // which get a newline, and 3 for the last, which does not.
            if (count < byteSet.size()) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Replaces DELTA_T with a new random sample and writes the whole record back through the
     * mapper. The change is made on the shared record object first and undone only if the save
     * throws AmazonClientException, so the in-memory value matches what the mapper accepted. No
     * other attribute is touched.
     */
    @Override
    public void updateItem() {
        final DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient()
                .getDynamoDBMapper();
        // Captured before the setter runs, so the catch block can put the value back. The local is
        // a primitive double, so the getter's result is unboxed here.
        final double oldSample = result.getDELTAT();
        result.setDELTAT(DemoSampleDataGenerator.getRandomSampleNumber());
        try {
            // The mapper is given the whole object, so all attributes currently on the record are
            // written, not just DELTA_T.
            mapper.save(result);
        } catch (final AmazonClientException e) {
            // Restore the old data and rethrow
            result.setDELTAT(oldSample);
            // After the restore, the same exception goes on to the caller, which must handle the
            // failed network or service call. Only AmazonClientException is caught, so any other
            // exception thrown by save skips the restore and leaves the new sample on the record.
            throw e;
        }
    }

    /**
     * Asks the mapper to remove the stored item identified by this record. Nothing local changes,
     * so any list that still holds this result keeps showing it until the caller drops it; a
     * failing delete throws straight to the caller.
     */
    @Override
    public void deleteItem() {
        final DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient()
                .getDynamoDBMapper();
        mapper.delete(result);
    }

    /**
     * Label style: dark grey text, natural width and the parent's full height, with 5 dp on both
     * sides and 2 dp above. The params are LinearLayout ones because every TextView goes into the
     * vertical LinearLayout built in getView; params of another type would not match that parent.
     */
    private void setKeyTextViewStyle(final TextView keyTextView) {
        keyTextView.setTextColor(KEY_TEXT_COLOR);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins are given left, top, right, bottom. At 480 dpi this is 15 px on each side, 6 px
        // on top and nothing below, so a label sits just above its value.
        layoutParams.setMargins(dp(5), dp(2), dp(5), 0);
        keyTextView.setLayoutParams(layoutParams);
    }

    private int dp(int i) {
        // The scale factor is the system's densityDpi divided by 160. For example, 480 / 160 = 3,
        // so dp(5) returns 15 pixels, and 240 / 160 = 1.5 gives 7. The metrics come from
        // Resources.getSystem(), not from the Context passed to getView.
        return (int) (i * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Value style: same size rules as a label but 15 dp on each side and 2 dp below, with no top
     * margin. At 480 dpi the value text starts 45 px from the left edge against the label's 15 px,
     * so values appear indented 30 px under their labels.
     */
    private void setValueTextViewStyle(final TextView valueTextView) {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(dp(15), 0, dp(15), dp(2));
        valueTextView.setLayoutParams(layoutParams);
    }

    /**
     * Applies both styles in one call so each key/value pair in getView is styled alike. It is
     * called only when views are first created; recycled views keep the params they were given
     * then.
     */
    private void setKeyAndValueTextViewStyles(final TextView keyTextView,
                                              final TextView valueTextView) {
        setKeyTextViewStyle(keyTextView);
        setValueTextViewStyle(valueTextView);
    }

    /**
     * Returns a row for list position position, reusing convertView when it is non-null. A new row
     * has 117 children: the row number at index 0, then 58 label/value pairs, where pair k
     * (counting from 1) has its label at 2k-1 and its value at 2k. The reuse branch finds children
     * purely by these indices, so a pair added, removed or moved in the build branch must be
     * matched in both branches, and all later indices shifted.
     */
    @Override
    public View getView(final Context context, final View convertView, final int position) {
        // Every local is final and assigned exactly once in each branch. Java requires a final
        // local to be definitely assigned on every path before it is read, so leaving a new view
        // out of either branch is a compile error rather than a silent gap.
        final LinearLayout resultView;
        final TextView resultNumberTextView;
        final TextView serialNumberKey;
        final TextView serialNumberValue;
        final TextView dateTimeKey;
        final TextView dateTimeValue;
        final TextView csv1Key;
        final TextView csv1Value;
        final TextView csv2Key;
        final TextView csv2Value;
        final TextView csv3Key;
        final TextView csv3Value;
        final TextView csv4Key;
        final TextView csv4Value;
        final TextView csv5Key;
        final TextView csv5Value;
        final TextView csv6Key;
        final TextView csv6Value;
        final TextView deltaTKey;
        final TextView deltaTValue;
        final TextView gpsLatitudeKey;
        final TextView gpsLatitudeValue;
        final TextView gpsLongitudeKey;
        final TextView gpsLongitudeValue;
        final TextView reportNoKey;
        final TextView reportNoValue;
        final TextView rn1dRawKey;
        final TextView rn1dRawValue;
        final TextView rn1hCalKey;
        final TextView rn1hCalValue;
        final TextView sensor10Key;
        final TextView sensor10Value;
        final TextView sensor11Key;
        final TextView sensor11Value;
        final TextView sensor12Key;
        final TextView sensor12Value;
        final TextView sensor14Key;
        final TextView sensor14Value;
        final TextView sensor8Key;
        final TextView sensor8Value;
        final TextView sensor9Key;
        final TextView sensor9Value;
        final TextView tagAddrKey;
        final TextView tagAddrValue;
        final TextView tagAddr2Key;
        final TextView tagAddr2Value;
        final TextView tagBuildingTypeKey;
        final TextView tagBuildingTypeValue;
        final TextView tagBuildYearKey;
        final TextView tagBuildYearValue;
        final TextView tagCellphoneKey;
        final TextView tagCellphoneValue;
        final TextView tagCellphone2Key;
        final TextView tagCellphone2Value;
        final TextView tagCityKey;
        final TextView tagCityValue;
        final TextView tagCity2Key;
        final TextView tagCity2Value;
        final TextView tagCountryKey;
        final TextView tagCountryValue;
        final TextView tagCountry2Key;
        final TextView tagCountry2Value;
        final TextView tagCountyKey;
        final TextView tagCountyValue;
        final TextView tagCounty2Key;
        final TextView tagCounty2Value;
        final TextView tagDatasetNameKey;
        final TextView tagDatasetNameValue;
        final TextView tagEmailKey;
        final TextView tagEmailValue;
        final TextView tagEmail2Key;
        final TextView tagEmail2Value;
        final TextView tagFloorKey;
        final TextView tagFloorValue;
        final TextView tagGpsKey;
        final TextView tagGpsValue;
        final TextView tagGroundKey;
        final TextView tagGroundValue;
        final TextView tagLatLonKey;
        final TextView tagLatLonValue;
        final TextView tagNameKey;
        final TextView tagNameValue;
        final TextView tagName2Key;
        final TextView tagName2Value;
        final TextView tagPhoneKey;
        final TextView tagPhoneValue;
        final TextView tagPhone2Key;
        final TextView tagPhone2Value;
        final TextView tagRegionKey;
        final TextView tagRegionValue;
        final TextView tagRegion2Key;
        final TextView tagRegion2Value;
        final TextView tagReserved1Key;
        final TextView tagReserved1Value;
        final TextView tagReserved2Key;
        final TextView tagReserved2Value;
        final TextView tagReserved3Key;
        final TextView tagReserved3Value;
        final TextView tagReserved4Key;
        final TextView tagReserved4Value;
        final TextView tagReserved5Key;
        final TextView tagReserved5Value;
        final TextView tagRoomTypeKey;
        final TextView tagRoomTypeValue;
        final TextView tagVentilationKey;
        final TextView tagVentilationValue;
        final TextView tagZipAllKey;
        final TextView tagZipAllValue;
        final TextView tagZipAll2Key;
        final TextView tagZipAll2Value;
        final TextView tagZipCodeKey;
        final TextView tagZipCodeValue;
        final TextView tagZipCode2Key;
        final TextView tagZipCode2Value;
        final TextView tagZipPlaceKey;
        final TextView tagZipPlaceValue;
        final TextView tagZipPlace2Key;
        final TextView tagZipPlace2Value;

        // Build branch, taken when there is no view to recycle. Views are created, styled and
        // added in the exact order the reuse branch reads them back; text is not set here because
        // both branches fall through to the single setText section below.
        if (convertView == null) {
            resultView = new LinearLayout(context);
            resultView.setOrientation(LinearLayout.VERTICAL);

            // Added first, so it becomes child index 0. It is centred horizontally and gets no
            // key/value style, which sets it apart from the pairs below.
            resultNumberTextView = new TextView(context);
            resultNumberTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            resultView.addView(resultNumberTextView);

            // Each pair follows the same four steps: create label and value, style both, then add
            // label before value. Adding the label first is what puts labels at odd indices and
            // values at even ones.
            serialNumberKey = new TextView(context);
            serialNumberValue = new TextView(context);
            setKeyAndValueTextViewStyles(serialNumberKey, serialNumberValue);
            resultView.addView(serialNumberKey);
            resultView.addView(serialNumberValue);

            dateTimeKey = new TextView(context);
            dateTimeValue = new TextView(context);
            setKeyAndValueTextViewStyles(dateTimeKey, dateTimeValue);
            resultView.addView(dateTimeKey);
            resultView.addView(dateTimeValue);

            // CSV_1 is the third pair, so its label is child 5 and its value child 6 (2×3-1 and
            // 2×3), matching the indices read back in the reuse branch.
            csv1Key = new TextView(context);
            csv1Value = new TextView(context);
            setKeyAndValueTextViewStyles(csv1Key, csv1Value);
            resultView.addView(csv1Key);
            resultView.addView(csv1Value);

            csv2Key = new TextView(context);
            csv2Value = new TextView(context);
            setKeyAndValueTextViewStyles(csv2Key, csv2Value);
            resultView.addView(csv2Key);
            resultView.addView(csv2Value);

            csv3Key = new TextView(context);
            csv3Value = new TextView(context);
            setKeyAndValueTextViewStyles(csv3Key, csv3Value);
            resultView.addView(csv3Key);
            resultView.addView(csv3Value);

            csv4Key = new TextView(context);
            csv4Value = new TextView(context);
            setKeyAndValueTextViewStyles(csv4Key, csv4Value);
            resultView.addView(csv4Key);
            resultView.addView(csv4Value);

            csv5Key = new TextView(context);
            csv5Value = new TextView(context);
            setKeyAndValueTextViewStyles(csv5Key, csv5Value);
            resultView.addView(csv5Key);
            resultView.addView(csv5Value);

            csv6Key = new TextView(context);
            csv6Value = new TextView(context);
            setKeyAndValueTextViewStyles(csv6Key, csv6Value);
            resultView.addView(csv6Key);
            resultView.addView(csv6Value);

            // This pair shows the one attribute that updateItem rewrites, so it is the row that
            // changes after a successful update once the list redraws.
            deltaTKey = new TextView(context);
            deltaTValue = new TextView(context);
            setKeyAndValueTextViewStyles(deltaTKey, deltaTValue);
            resultView.addView(deltaTKey);
            resultView.addView(deltaTValue);

            // Latitude and longitude pairs come next, as pairs 10 and 11, at children 19–20 and
            // 21–22.
            gpsLatitudeKey = new TextView(context);
            gpsLatitudeValue = new TextView(context);
            setKeyAndValueTextViewStyles(gpsLatitudeKey, gpsLatitudeValue);
            resultView.addView(gpsLatitudeKey);
            resultView.addView(gpsLatitudeValue);

            gpsLongitudeKey = new TextView(context);
            gpsLongitudeValue = new TextView(context);
            setKeyAndValueTextViewStyles(gpsLongitudeKey, gpsLongitudeValue);
            resultView.addView(gpsLongitudeKey);
            resultView.addView(gpsLongitudeValue);

            // REPORT_NO sits here as pair 12 (children 23–24), among the number fields rather than
            // in alphabetical order, so any new pair's place must be chosen to keep the index
            // mapping in step.
            reportNoKey = new TextView(context);
            reportNoValue = new TextView(context);
            setKeyAndValueTextViewStyles(reportNoKey, reportNoValue);
            resultView.addView(reportNoKey);
            resultView.addView(reportNoValue);

            rn1dRawKey = new TextView(context);
            rn1dRawValue = new TextView(context);
            setKeyAndValueTextViewStyles(rn1dRawKey, rn1dRawValue);
            resultView.addView(rn1dRawKey);
            resultView.addView(rn1dRawValue);

            rn1hCalKey = new TextView(context);
            rn1hCalValue = new TextView(context);
            setKeyAndValueTextViewStyles(rn1hCalKey, rn1hCalValue);
            resultView.addView(rn1hCalKey);
            resultView.addView(rn1hCalValue);

            // Sensors are added in the order 10, 11, 12, 14, 8, 9, not in numeric order. The reuse
            // branch reads SENSOR_8 at child 37 and SENSOR_9 at 39 to match, so reordering these
            // blocks means changing those indices too.
            sensor10Key = new TextView(context);
            sensor10Value = new TextView(context);
            setKeyAndValueTextViewStyles(sensor10Key, sensor10Value);
            resultView.addView(sensor10Key);
            resultView.addView(sensor10Value);

            sensor11Key = new TextView(context);
            sensor11Value = new TextView(context);
            setKeyAndValueTextViewStyles(sensor11Key, sensor11Value);
            resultView.addView(sensor11Key);
            resultView.addView(sensor11Value);

            sensor12Key = new TextView(context);
            sensor12Value = new TextView(context);
            setKeyAndValueTextViewStyles(sensor12Key, sensor12Value);
            resultView.addView(sensor12Key);
            resultView.addView(sensor12Value);

            sensor14Key = new TextView(context);
            sensor14Value = new TextView(context);
            setKeyAndValueTextViewStyles(sensor14Key, sensor14Value);
            resultView.addView(sensor14Key);
            resultView.addView(sensor14Value);

            sensor8Key = new TextView(context);
            sensor8Value = new TextView(context);
            setKeyAndValueTextViewStyles(sensor8Key, sensor8Value);
            resultView.addView(sensor8Key);
            resultView.addView(sensor8Value);

            sensor9Key = new TextView(context);
            sensor9Value = new TextView(context);
            setKeyAndValueTextViewStyles(sensor9Key, sensor9Value);
            resultView.addView(sensor9Key);
            resultView.addView(sensor9Value);

            // The TAG_ attribute pairs begin here with pair 21, at children 41–42, and run to the
            // end of the layout. Each primary tag is followed right away by its "2" variant where
            // one exists.
            tagAddrKey = new TextView(context);
            tagAddrValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagAddrKey, tagAddrValue);
            resultView.addView(tagAddrKey);
            resultView.addView(tagAddrValue);

            tagAddr2Key = new TextView(context);
            tagAddr2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagAddr2Key, tagAddr2Value);
            resultView.addView(tagAddr2Key);
            resultView.addView(tagAddr2Value);

            tagBuildingTypeKey = new TextView(context);
            tagBuildingTypeValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagBuildingTypeKey, tagBuildingTypeValue);
            resultView.addView(tagBuildingTypeKey);
            resultView.addView(tagBuildingTypeValue);

            tagBuildYearKey = new TextView(context);
            tagBuildYearValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagBuildYearKey, tagBuildYearValue);
            resultView.addView(tagBuildYearKey);
            resultView.addView(tagBuildYearValue);

            tagCellphoneKey = new TextView(context);
            tagCellphoneValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagCellphoneKey, tagCellphoneValue);
            resultView.addView(tagCellphoneKey);
            resultView.addView(tagCellphoneValue);

            tagCellphone2Key = new TextView(context);
            tagCellphone2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagCellphone2Key, tagCellphone2Value);
            resultView.addView(tagCellphone2Key);
            resultView.addView(tagCellphone2Value);

            tagCityKey = new TextView(context);
            tagCityValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagCityKey, tagCityValue);
            resultView.addView(tagCityKey);
            resultView.addView(tagCityValue);

            tagCity2Key = new TextView(context);
            tagCity2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagCity2Key, tagCity2Value);
            resultView.addView(tagCity2Key);
            resultView.addView(tagCity2Value);

            tagCountryKey = new TextView(context);
            tagCountryValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagCountryKey, tagCountryValue);
            resultView.addView(tagCountryKey);
            resultView.addView(tagCountryValue);

            tagCountry2Key = new TextView(context);
            tagCountry2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagCountry2Key, tagCountry2Value);
            resultView.addView(tagCountry2Key);
            resultView.addView(tagCountry2Value);

            tagCountyKey = new TextView(context);
            tagCountyValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagCountyKey, tagCountyValue);
            resultView.addView(tagCountyKey);
            resultView.addView(tagCountyValue);

            tagCounty2Key = new TextView(context);
            tagCounty2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagCounty2Key, tagCounty2Value);
            resultView.addView(tagCounty2Key);
            resultView.addView(tagCounty2Value);

            tagDatasetNameKey = new TextView(context);
            tagDatasetNameValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagDatasetNameKey, tagDatasetNameValue);
            resultView.addView(tagDatasetNameKey);
            resultView.addView(tagDatasetNameValue);

            tagEmailKey = new TextView(context);
            tagEmailValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagEmailKey, tagEmailValue);
            resultView.addView(tagEmailKey);
            resultView.addView(tagEmailValue);

            tagEmail2Key = new TextView(context);
            tagEmail2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagEmail2Key, tagEmail2Value);
            resultView.addView(tagEmail2Key);
            resultView.addView(tagEmail2Value);

            tagFloorKey = new TextView(context);
            tagFloorValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagFloorKey, tagFloorValue);
            resultView.addView(tagFloorKey);
            resultView.addView(tagFloorValue);

            tagGpsKey = new TextView(context);
            tagGpsValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagGpsKey, tagGpsValue);
            resultView.addView(tagGpsKey);
            resultView.addView(tagGpsValue);

            tagGroundKey = new TextView(context);
            tagGroundValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagGroundKey, tagGroundValue);
            resultView.addView(tagGroundKey);
            resultView.addView(tagGroundValue);

            tagLatLonKey = new TextView(context);
            tagLatLonValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagLatLonKey, tagLatLonValue);
            resultView.addView(tagLatLonKey);
            resultView.addView(tagLatLonValue);

            tagNameKey = new TextView(context);
            tagNameValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagNameKey, tagNameValue);
            resultView.addView(tagNameKey);
            resultView.addView(tagNameValue);

            tagName2Key = new TextView(context);
            tagName2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagName2Key, tagName2Value);
            resultView.addView(tagName2Key);
            resultView.addView(tagName2Value);

            tagPhoneKey = new TextView(context);
            tagPhoneValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagPhoneKey, tagPhoneValue);
            resultView.addView(tagPhoneKey);
            resultView.addView(tagPhoneValue);

            tagPhone2Key = new TextView(context);
            tagPhone2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagPhone2Key, tagPhone2Value);
            resultView.addView(tagPhone2Key);
            resultView.addView(tagPhone2Value);

            tagRegionKey = new TextView(context);
            tagRegionValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagRegionKey, tagRegionValue);
            resultView.addView(tagRegionKey);
            resultView.addView(tagRegionValue);

            tagRegion2Key = new TextView(context);
            tagRegion2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagRegion2Key, tagRegion2Value);
            resultView.addView(tagRegion2Key);
            resultView.addView(tagRegion2Value);

            // Five reserved-tag pairs follow, as pairs 46 to 50, at children 91 to 100. They are
            // laid out like any other pair.
            tagReserved1Key = new TextView(context);
            tagReserved1Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagReserved1Key, tagReserved1Value);
            resultView.addView(tagReserved1Key);
            resultView.addView(tagReserved1Value);

            tagReserved2Key = new TextView(context);
            tagReserved2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagReserved2Key, tagReserved2Value);
            resultView.addView(tagReserved2Key);
            resultView.addView(tagReserved2Value);

            tagReserved3Key = new TextView(context);
            tagReserved3Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagReserved3Key, tagReserved3Value);
            resultView.addView(tagReserved3Key);
            resultView.addView(tagReserved3Value);

            tagReserved4Key = new TextView(context);
            tagReserved4Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagReserved4Key, tagReserved4Value);
            resultView.addView(tagReserved4Key);
            resultView.addView(tagReserved4Value);

            tagReserved5Key = new TextView(context);
            tagReserved5Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagReserved5Key, tagReserved5Value);
            resultView.addView(tagReserved5Key);
            resultView.addView(tagReserved5Value);

            tagRoomTypeKey = new TextView(context);
            tagRoomTypeValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagRoomTypeKey, tagRoomTypeValue);
            resultView.addView(tagRoomTypeKey);
            resultView.addView(tagRoomTypeValue);

            tagVentilationKey = new TextView(context);
            tagVentilationValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagVentilationKey, tagVentilationValue);
            resultView.addView(tagVentilationKey);
            resultView.addView(tagVentilationValue);

            // Zip pairs, each followed by its "2" variant: ZIPALL, ZIPCODE, ZIPPLACE, as pairs 53
            // to 58.
            tagZipAllKey = new TextView(context);
            tagZipAllValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagZipAllKey, tagZipAllValue);
            resultView.addView(tagZipAllKey);
            resultView.addView(tagZipAllValue);

            tagZipAll2Key = new TextView(context);
            tagZipAll2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagZipAll2Key, tagZipAll2Value);
            resultView.addView(tagZipAll2Key);
            resultView.addView(tagZipAll2Value);

            tagZipCodeKey = new TextView(context);
            tagZipCodeValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagZipCodeKey, tagZipCodeValue);
            resultView.addView(tagZipCodeKey);
            resultView.addView(tagZipCodeValue);

            tagZipCode2Key = new TextView(context);
            tagZipCode2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagZipCode2Key, tagZipCode2Value);
            resultView.addView(tagZipCode2Key);
            resultView.addView(tagZipCode2Value);

            tagZipPlaceKey = new TextView(context);
            tagZipPlaceValue = new TextView(context);
            setKeyAndValueTextViewStyles(tagZipPlaceKey, tagZipPlaceValue);
            resultView.addView(tagZipPlaceKey);
            resultView.addView(tagZipPlaceValue);

            // Last pair, number 58, so its label is child 115 and its value child 116. This makes
            // 117 children in all, which is the highest index the reuse branch reads.
            tagZipPlace2Key = new TextView(context);
            tagZipPlace2Value = new TextView(context);
            setKeyAndValueTextViewStyles(tagZipPlace2Key, tagZipPlace2Value);
            resultView.addView(tagZipPlace2Key);
            resultView.addView(tagZipPlace2Value);

        } else {
            // Reuse branch. The cast expects a LinearLayout built by the branch above; a view of
            // another type throws ClassCastException here, and a layout with fewer children makes
            // getChildAt return null, which fails later at setText.
            resultView = (LinearLayout) convertView;
            // Index 0 is the row-number view, then pairs follow at 2k-1 and 2k. Retyping these
            // constants by hand is where an off-by-one slips in when pairs change.
            resultNumberTextView = (TextView) resultView.getChildAt(0);
            serialNumberKey = (TextView) resultView.getChildAt(1);
            serialNumberValue = (TextView) resultView.getChildAt(2);
            dateTimeKey = (TextView) resultView.getChildAt(3);
            dateTimeValue = (TextView) resultView.getChildAt(4);
            csv1Key = (TextView) resultView.getChildAt(5);
            csv1Value = (TextView) resultView.getChildAt(6);
            csv2Key = (TextView) resultView.getChildAt(7);
            csv2Value = (TextView) resultView.getChildAt(8);
            csv3Key = (TextView) resultView.getChildAt(9);
            csv3Value = (TextView) resultView.getChildAt(10);
            csv4Key = (TextView) resultView.getChildAt(11);
            csv4Value = (TextView) resultView.getChildAt(12);
            csv5Key = (TextView) resultView.getChildAt(13);
            csv5Value = (TextView) resultView.getChildAt(14);
            csv6Key = (TextView) resultView.getChildAt(15);
            csv6Value = (TextView) resultView.getChildAt(16);
            deltaTKey = (TextView) resultView.getChildAt(17);
            deltaTValue = (TextView) resultView.getChildAt(18);
            gpsLatitudeKey = (TextView) resultView.getChildAt(19);
            gpsLatitudeValue = (TextView) resultView.getChildAt(20);
            gpsLongitudeKey = (TextView) resultView.getChildAt(21);
            gpsLongitudeValue = (TextView) resultView.getChildAt(22);
            reportNoKey = (TextView) resultView.getChildAt(23);
            reportNoValue = (TextView) resultView.getChildAt(24);
            rn1dRawKey = (TextView) resultView.getChildAt(25);
            rn1dRawValue = (TextView) resultView.getChildAt(26);
            rn1hCalKey = (TextView) resultView.getChildAt(27);
            rn1hCalValue = (TextView) resultView.getChildAt(28);
            sensor10Key = (TextView) resultView.getChildAt(29);
            sensor10Value = (TextView) resultView.getChildAt(30);
            sensor11Key = (TextView) resultView.getChildAt(31);
            sensor11Value = (TextView) resultView.getChildAt(32);
            sensor12Key = (TextView) resultView.getChildAt(33);
            sensor12Value = (TextView) resultView.getChildAt(34);
            sensor14Key = (TextView) resultView.getChildAt(35);
            sensor14Value = (TextView) resultView.getChildAt(36);
            // SENSOR_8 is the fifth sensor pair added, pair 19, so its label is child 37 even
            // though the other sensors come first numerically.
            sensor8Key = (TextView) resultView.getChildAt(37);
            sensor8Value = (TextView) resultView.getChildAt(38);
            sensor9Key = (TextView) resultView.getChildAt(39);
            sensor9Value = (TextView) resultView.getChildAt(40);
            tagAddrKey = (TextView) resultView.getChildAt(41);
            tagAddrValue = (TextView) resultView.getChildAt(42);
            tagAddr2Key = (TextView) resultView.getChildAt(43);
            tagAddr2Value = (TextView) resultView.getChildAt(44);
            tagBuildingTypeKey = (TextView) resultView.getChildAt(45);
            tagBuildingTypeValue = (TextView) resultView.getChildAt(46);
            tagBuildYearKey = (TextView) resultView.getChildAt(47);
            tagBuildYearValue = (TextView) resultView.getChildAt(48);
            tagCellphoneKey = (TextView) resultView.getChildAt(49);
            tagCellphoneValue = (TextView) resultView.getChildAt(50);
            tagCellphone2Key = (TextView) resultView.getChildAt(51);
            tagCellphone2Value = (TextView) resultView.getChildAt(52);
            tagCityKey = (TextView) resultView.getChildAt(53);
            tagCityValue = (TextView) resultView.getChildAt(54);
            tagCity2Key = (TextView) resultView.getChildAt(55);
            tagCity2Value = (TextView) resultView.getChildAt(56);
            tagCountryKey = (TextView) resultView.getChildAt(57);
            tagCountryValue = (TextView) resultView.getChildAt(58);
            tagCountry2Key = (TextView) resultView.getChildAt(59);
            tagCountry2Value = (TextView) resultView.getChildAt(60);
            tagCountyKey = (TextView) resultView.getChildAt(61);
            tagCountyValue = (TextView) resultView.getChildAt(62);
            tagCounty2Key = (TextView) resultView.getChildAt(63);
            tagCounty2Value = (TextView) resultView.getChildAt(64);
            tagDatasetNameKey = (TextView) resultView.getChildAt(65);
            tagDatasetNameValue = (TextView) resultView.getChildAt(66);
            tagEmailKey = (TextView) resultView.getChildAt(67);
            tagEmailValue = (TextView) resultView.getChildAt(68);
            tagEmail2Key = (TextView) resultView.getChildAt(69);
            tagEmail2Value = (TextView) resultView.getChildAt(70);
            tagFloorKey = (TextView) resultView.getChildAt(71);
            tagFloorValue = (TextView) resultView.getChildAt(72);
            tagGpsKey = (TextView) resultView.getChildAt(73);
            tagGpsValue = (TextView) resultView.getChildAt(74);
            tagGroundKey = (TextView) resultView.getChildAt(75);
            tagGroundValue = (TextView) resultView.getChildAt(76);
            tagLatLonKey = (TextView) resultView.getChildAt(77);
            tagLatLonValue = (TextView) resultView.getChildAt(78);
            tagNameKey = (TextView) resultView.getChildAt(79);
            tagNameValue = (TextView) resultView.getChildAt(80);
            tagName2Key = (TextView) resultView.getChildAt(81);
            tagName2Value = (TextView) resultView.getChildAt(82);
            tagPhoneKey = (TextView) resultView.getChildAt(83);
            tagPhoneValue = (TextView) resultView.getChildAt(84);
            tagPhone2Key = (TextView) resultView.getChildAt(85);
            tagPhone2Value = (TextView) resultView.getChildAt(86);
            tagRegionKey = (TextView) resultView.getChildAt(87);
            tagRegionValue = (TextView) resultView.getChildAt(88);
            tagRegion2Key = (TextView) resultView.getChildAt(89);
            tagRegion2Value = (TextView) resultView.getChildAt(90);
            tagReserved1Key = (TextView) resultView.getChildAt(91);
            tagReserved1Value = (TextView) resultView.getChildAt(92);
            tagReserved2Key = (TextView) resultView.getChildAt(93);
            tagReserved2Value = (TextView) resultView.getChildAt(94);
            tagReserved3Key = (TextView) resultView.getChildAt(95);
            tagReserved3Value = (TextView) resultView.getChildAt(96);
            tagReserved4Key = (TextView) resultView.getChildAt(97);
            tagReserved4Value = (TextView) resultView.getChildAt(98);
            tagReserved5Key = (TextView) resultView.getChildAt(99);
            tagReserved5Value = (TextView) resultView.getChildAt(100);
            tagRoomTypeKey = (TextView) resultView.getChildAt(101);
            tagRoomTypeValue = (TextView) resultView.getChildAt(102);
            tagVentilationKey = (TextView) resultView.getChildAt(103);
            tagVentilationValue = (TextView) resultView.getChildAt(104);
            tagZipAllKey = (TextView) resultView.getChildAt(105);
            tagZipAllValue = (TextView) resultView.getChildAt(106);
            tagZipAll2Key = (TextView) resultView.getChildAt(107);
            tagZipAll2Value = (TextView) resultView.getChildAt(108);
            tagZipCodeKey = (TextView) resultView.getChildAt(109);
            tagZipCodeValue = (TextView) resultView.getChildAt(110);
            tagZipCode2Key = (TextView) resultView.getChildAt(111);
            tagZipCode2Value = (TextView) resultView.getChildAt(112);
            tagZipPlaceKey = (TextView) resultView.getChildAt(113);
            tagZipPlaceValue = (TextView) resultView.getChildAt(114);
            // The final reads, 115 and 116, must stay at the last pair created; if the build
            // branch grows, the indices here grow with it.
            tagZipPlace2Key = (TextView) resultView.getChildAt(115);
            tagZipPlace2Value = (TextView) resultView.getChildAt(116);
        }

        // Positions are zero-based, so position 0 shows "#1" and position 9 shows "#10". The
        // default locale chooses the digit characters.
        resultNumberTextView.setText(String.format(Locale.getDefault(), "#%d",
                position + 1));
        // Labels are rewritten on every call, including for recycled views, so they are set in one
        // place for both branches.
        serialNumberKey.setText("SERIAL_NUMBER");
        // Numeric attributes are shown through longValue, which drops any fractional part, and are
        // prefixed with "" to make a String. A value of 12345.9 shows as 12345, and a null
        // attribute throws NullPointerException at the longValue call.
        serialNumberValue.setText("" + result.getSERIALNUMBER().longValue());
        dateTimeKey.setText("DATE_TIME");
        dateTimeValue.setText("" + result.getDATETIME().longValue());
        csv1Key.setText("CSV_1");
        // Non-string attributes are shown through toString, so their text depends on their own
        // type's formatting. A null attribute throws NullPointerException here and no row is
        // returned.
        csv1Value.setText(result.getCSV1().toString());
        csv2Key.setText("CSV_2");
        csv2Value.setText(result.getCSV2().toString());
        csv3Key.setText("CSV_3");
        csv3Value.setText(result.getCSV3().toString());
        csv4Key.setText("CSV_4");
        csv4Value.setText(result.getCSV4().toString());
        csv5Key.setText("CSV_5");
        csv5Value.setText(result.getCSV5().toString());
        csv6Key.setText("CSV_6");
        csv6Value.setText(result.getCSV6().toString());
        deltaTKey.setText("DELTA_T");
        // DELTA_T goes through longValue, so a sample set by updateItem with a fraction, such as
        // 3.75, shows as 3 even though the stored value keeps the fraction.
        deltaTValue.setText("" + result.getDELTAT().longValue());
        gpsLatitudeKey.setText("GPS_LATITUDE");
        // The same truncation applies to coordinates: a latitude of 59.91 shows as 59 and -10.7 as
        // -10, since the fraction is cut toward zero rather than rounded.
        gpsLatitudeValue.setText("" + result.getGPSLATITUDE().longValue());
        gpsLongitudeKey.setText("GPS_LONGITUDE");
        gpsLongitudeValue.setText("" + result.getGPSLONGITUDE().longValue());
        reportNoKey.setText("REPORT_NO");
        // String attributes go straight to setText without conversion. TextView shows a null as
        // empty text, so unlike the numeric fields a missing string just leaves a blank value
        // line.
        reportNoValue.setText(result.getREPORTNO());
        rn1dRawKey.setText("RN1D_RAW");
        rn1dRawValue.setText(result.getRN1DRAW().toString());
        rn1hCalKey.setText("RN1H_CAL");
        rn1hCalValue.setText(result.getRN1HCAL().toString());
        sensor10Key.setText("SENSOR_10");
        sensor10Value.setText(result.getSENSOR10().toString());
        sensor11Key.setText("SENSOR_11");
        sensor11Value.setText(result.getSENSOR11().toString());
        sensor12Key.setText("SENSOR_12");
        sensor12Value.setText(result.getSENSOR12().toString());
        sensor14Key.setText("SENSOR_14");
        sensor14Value.setText(result.getSENSOR14().toString());
        sensor8Key.setText("SENSOR_8");
        sensor8Value.setText(result.getSENSOR8().toString());
        sensor9Key.setText("SENSOR_9");
        sensor9Value.setText(result.getSENSOR9().toString());
        tagAddrKey.setText("TAG_ADDR");
        // From here to the end, every tag value is a direct string setText, so a missing tag
        // leaves its label above an empty value line instead of throwing.
        tagAddrValue.setText(result.getTAGADDR());
        tagAddr2Key.setText("TAG_ADDR_2");
        tagAddr2Value.setText(result.getTAGADDR2());
        tagBuildingTypeKey.setText("TAG_BUILDINGTYPE");
        tagBuildingTypeValue.setText(result.getTAGBUILDINGTYPE());
        tagBuildYearKey.setText("TAG_BUILDYEAR");
        tagBuildYearValue.setText(result.getTAGBUILDYEAR());
        tagCellphoneKey.setText("TAG_CELLPHONE");
        tagCellphoneValue.setText(result.getTAGCELLPHONE());
        tagCellphone2Key.setText("TAG_CELLPHONE_2");
        tagCellphone2Value.setText(result.getTAGCELLPHONE2());
        tagCityKey.setText("TAG_CITY");
        tagCityValue.setText(result.getTAGCITY());
        tagCity2Key.setText("TAG_CITY_2");
        tagCity2Value.setText(result.getTAGCITY2());
        tagCountryKey.setText("TAG_COUNTRY");
        tagCountryValue.setText(result.getTAGCOUNTRY());
        tagCountry2Key.setText("TAG_COUNTRY_2");
        tagCountry2Value.setText(result.getTAGCOUNTRY2());
        tagCountyKey.setText("TAG_COUNTY");
        tagCountyValue.setText(result.getTAGCOUNTY());
        tagCounty2Key.setText("TAG_COUNTY_2");
        tagCounty2Value.setText(result.getTAGCOUNTY2());
        tagDatasetNameKey.setText("TAG_DATASETNAME");
        tagDatasetNameValue.setText(result.getTAGDATASETNAME());
        tagEmailKey.setText("TAG_EMAIL");
        tagEmailValue.setText(result.getTAGEMAIL());
        tagEmail2Key.setText("TAG_EMAIL_2");
        tagEmail2Value.setText(result.getTAGEMAIL2());
        tagFloorKey.setText("TAG_FLOOR");
        tagFloorValue.setText(result.getTAGFLOOR());
        tagGpsKey.setText("TAG_GPS");
        tagGpsValue.setText(result.getTAGGPS());
        tagGroundKey.setText("TAG_GROUND");
        tagGroundValue.setText(result.getTAGGROUND());
        tagLatLonKey.setText("TAG_LATLON");
        tagLatLonValue.setText(result.getTAGLATLON());
        tagNameKey.setText("TAG_NAME");
        tagNameValue.setText(result.getTAGNAME());
        tagName2Key.setText("TAG_NAME_2");
        tagName2Value.setText(result.getTAGNAME2());
        tagPhoneKey.setText("TAG_PHONE");
        tagPhoneValue.setText(result.getTAGPHONE());
        tagPhone2Key.setText("TAG_PHONE_2");
        tagPhone2Value.setText(result.getTAGPHONE2());
        tagRegionKey.setText("TAG_REGION");
        tagRegionValue.setText(result.getTAGREGION());
        tagRegion2Key.setText("TAG_REGION_2");
        tagRegion2Value.setText(result.getTAGREGION2());
        tagReserved1Key.setText("TAG_RESERVED_1");
        tagReserved1Value.setText(result.getTAGRESERVED1());
        tagReserved2Key.setText("TAG_RESERVED_2");
        tagReserved2Value.setText(result.getTAGRESERVED2());
        tagReserved3Key.setText("TAG_RESERVED_3");
        tagReserved3Value.setText(result.getTAGRESERVED3());
        tagReserved4Key.setText("TAG_RESERVED_4");
        tagReserved4Value.setText(result.getTAGRESERVED4());
        tagReserved5Key.setText("TAG_RESERVED_5");
        tagReserved5Value.setText(result.getTAGRESERVED5());
        tagRoomTypeKey.setText("TAG_ROOMTYPE");
        tagRoomTypeValue.setText(result.getTAGROOMTYPE());
        tagVentilationKey.setText("TAG_VENTILATION");
        tagVentilationValue.setText(result.getTAGVENTILATION());
        tagZipAllKey.setText("TAG_ZIPALL");
        tagZipAllValue.setText(result.getTAGZIPALL());
        tagZipAll2Key.setText("TAG_ZIPALL_2");
        tagZipAll2Value.setText(result.getTAGZIPALL2());
        tagZipCodeKey.setText("TAG_ZIPCODE");
        tagZipCodeValue.setText(result.getTAGZIPCODE());
        tagZipCode2Key.setText("TAG_ZIPCODE_2");
        tagZipCode2Value.setText(result.getTAGZIPCODE2());
        tagZipPlaceKey.setText("TAG_ZIPPLACE");
        tagZipPlaceValue.setText(result.getTAGZIPPLACE());
        tagZipPlace2Key.setText("TAG_ZIPPLACE_2");
        tagZipPlace2Value.setText(result.getTAGZIPPLACE2());

        // The same LinearLayout that was built or recycled is returned, now holding this record's
        // values. The caller can pass it back as convertView for a later position, which then
        // follows the reuse branch.
        return resultView;
    }
}
