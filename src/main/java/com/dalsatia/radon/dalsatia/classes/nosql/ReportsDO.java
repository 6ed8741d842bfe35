/*
 * Holds one item of a DynamoDB table as a plain bean that the AWS DynamoDB object mapper reads and
 * writes by reflection over its annotated getters and their matching setters. The class annotation
 * names the table, SERIAL_NUMBER is the hash key and DATE_TIME the range key, so that pair
 * identifies one item. Every other getter maps one field to one named attribute: numbers as
 * Double, multi-valued data as List<String>, and tag text as String. No method holds logic: on
 * load the mapper calls the setters, and on save it calls the getters.
 */
package com.dalsatia.radon.dalsatia.classes.nosql;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

/**
 * This class defines the "Reports" object in the "corentiumapp-mobilehub-1568356432-Reports"
 * DynamoDB table. The Reports object refers to a collection of items in that table.
 * The Amazon DynamoDB Object Mapper maps the table structure to this class. Each object is
 * stored as an item with attributes in the table.
 */
@DynamoDBTable(tableName = "corentiumapp-mobilehub-1568356432-Reports")

public class ReportsDO  {
    /**
     * Hash key value. Fields have no initializers, so each one is null until a setter runs or the
     * mapper loads an item that carries the attribute. An attribute missing from the stored item
     * leaves its field null.
     */
    private Double _sERIALNUMBER;
    /**
     * Range key value. Together with the serial number it forms the primary key, so saving a
     * second object with the same serial number and the same DATE_TIME value replaces the stored
     * item instead of adding a new one.
     */
    private Double _dATETIME;
    /**
     * The six CSV lists map to CSV_1 through CSV_6. Each is a separate attribute, so a reader sees
     * only the lists that were set before the item was saved.
     */
    private List<String> _cSV1;
    private List<String> _cSV2;
    private List<String> _cSV3;
    private List<String> _cSV4;
    private List<String> _cSV5;
    private List<String> _cSV6;
    /**
     * Stored as a DynamoDB number because the getter returns Double. A null field means the loaded
     * item had no DELTA_T attribute.
     */
    private Double _dELTAT;
    /**
     * Latitude and longitude are separate numeric attributes, apart from the string tags TAG_GPS
     * and TAG_LATLON further down. Nothing in this class keeps the numeric and string forms in
     * step.
     */
    private Double _gPSLATITUDE;
    private Double _gPSLONGITUDE;
    /**
     * Report number is kept as a String, not as a number like the key fields, so it is stored and
     * compared as text.
     */
    private String _rEPORTNO;
    /**
     * Two list attributes whose names end in _RAW and _CAL. They are stored independently of one
     * another; this class does not derive one from the other.
     */
    private List<String> _rN1DRAW;
    private List<String> _rN1HCAL;
    /**
     * Sensor lists are mapped one-to-one by the number in their attribute names. Adding a sensor
     * needs a new field, an annotated getter and a matching setter.
     */
    private List<String> _sENSOR10;
    private List<String> _sENSOR11;
    private List<String> _sENSOR12;
    private List<String> _sENSOR14;
    private List<String> _sENSOR8;
    private List<String> _sENSOR9;
    /**
     * String tags. Each unsuffixed tag and its _2 counterpart are distinct attributes with no link
     * in code.
     */
    private String _tAGADDR;
    private String _tAGADDR2;
    private String _tAGBUILDINGTYPE;
    private String _tAGBUILDYEAR;
    private String _tAGCELLPHONE;
    private String _tAGCELLPHONE2;
    private String _tAGCITY;
    private String _tAGCITY2;
    private String _tAGCOUNTRY;
    private String _tAGCOUNTRY2;
    private String _tAGCOUNTY;
    private String _tAGCOUNTY2;
    private String _tAGDATASETNAME;
    private String _tAGEMAIL;
    private String _tAGEMAIL2;
    private String _tAGFLOOR;
    private String _tAGGPS;
    private String _tAGGROUND;
    private String _tAGLATLON;
    private String _tAGNAME;
    private String _tAGNAME2;
    private String _tAGPHONE;
    private String _tAGPHONE2;
    private String _tAGREGION;
    private String _tAGREGION2;
    /**
     * Reserved tags map to TAG_RESERVED_1 through TAG_RESERVED_5 and are read and written like
     * every other string tag.
     */
    private String _tAGRESERVED1;
    private String _tAGRESERVED2;
    private String _tAGRESERVED3;
    private String _tAGRESERVED4;
    private String _tAGRESERVED5;
    private String _tAGROOMTYPE;
    private String _tAGVENTILATION;
    private String _tAGZIPALL;
    private String _tAGZIPALL2;
    private String _tAGZIPCODE;
    private String _tAGZIPCODE2;
    private String _tAGZIPPLACE;
    private String _tAGZIPPLACE2;

    /**
     * The mapper takes the key and attribute mapping from annotations on the getter. Changing
     * attributeName here makes existing items unreadable under the new key name, while renaming
     * the Java method alone leaves stored data untouched.
     */
    @DynamoDBAttribute(attributeName = "SERIAL_NUMBER")
    @DynamoDBHashKey(attributeName = "SERIAL_NUMBER")
    public Double getSERIALNUMBER() {
        return _sERIALNUMBER;
    }

    /**
     * The mapper pairs this setter with getSERIALNUMBER by name, so renaming one without the other
     * breaks loading. The hash key must be non-null before the object is saved or used as a load
     * key.
     */
    public void setSERIALNUMBER(final Double _sERIALNUMBER) {
        this._sERIALNUMBER = _sERIALNUMBER;
    }
    /**
     * Range key. For a lookup by primary key, both this value and the serial number must be set on
     * the object passed to the mapper.
     */
    @DynamoDBAttribute(attributeName = "DATE_TIME")
    @DynamoDBRangeKey(attributeName = "DATE_TIME")
    public Double getDATETIME() {
        return _dATETIME;
    }

    /**
     * Stores the Double as given, with no range check. The same applies to every setter here.
     */
    public void setDATETIME(final Double _dATETIME) {
        this._dATETIME = _dATETIME;
    }
    /**
     * Returns the stored list reference itself, so changes a caller makes to it change this object
     * and reach the table on the next save.
     */
    @DynamoDBAttribute(attributeName = "CSV_1")
    public List<String> getCSV1() {
        return _cSV1;
    }

    /**
     * Keeps the caller's list reference without copying it. A list changed by the caller after
     * this call is what the mapper later writes.
     */
    public void setCSV1(final List<String> _cSV1) {
        this._cSV1 = _cSV1;
    }
    @DynamoDBAttribute(attributeName = "CSV_2")
    public List<String> getCSV2() {
        return _cSV2;
    }

    public void setCSV2(final List<String> _cSV2) {
        this._cSV2 = _cSV2;
    }
    @DynamoDBAttribute(attributeName = "CSV_3")
    public List<String> getCSV3() {
        return _cSV3;
    }

    public void setCSV3(final List<String> _cSV3) {
        this._cSV3 = _cSV3;
    }
    @DynamoDBAttribute(attributeName = "CSV_4")
    public List<String> getCSV4() {
        return _cSV4;
    }

    public void setCSV4(final List<String> _cSV4) {
        this._cSV4 = _cSV4;
    }
    @DynamoDBAttribute(attributeName = "CSV_5")
    public List<String> getCSV5() {
        return _cSV5;
    }

    public void setCSV5(final List<String> _cSV5) {
        this._cSV5 = _cSV5;
    }
    @DynamoDBAttribute(attributeName = "CSV_6")
    public List<String> getCSV6() {
        return _cSV6;
    }

    public void setCSV6(final List<String> _cSV6) {
        this._cSV6 = _cSV6;
    }
    /**
     * Each getter from here on follows the same pattern: one annotation names the stored
     * attribute, and the body returns the field unchanged.
     */
    @DynamoDBAttribute(attributeName = "DELTA_T")
    public Double getDELTAT() {
        return _dELTAT;
    }

    public void setDELTAT(final Double _dELTAT) {
        this._dELTAT = _dELTAT;
    }
    /**
     * Returns a boxed Double, so a caller that unboxes a latitude absent from the item gets a
     * NullPointerException.
     */
    @DynamoDBAttribute(attributeName = "GPS_LATITUDE")
    public Double getGPSLATITUDE() {
        return _gPSLATITUDE;
    }

    public void setGPSLATITUDE(final Double _gPSLATITUDE) {
        this._gPSLATITUDE = _gPSLATITUDE;
    }
    @DynamoDBAttribute(attributeName = "GPS_LONGITUDE")
    public Double getGPSLONGITUDE() {
        return _gPSLONGITUDE;
    }

    public void setGPSLONGITUDE(final Double _gPSLONGITUDE) {
        this._gPSLONGITUDE = _gPSLONGITUDE;
    }
    /**
     * Attribute names use underscores, for example REPORT_NO, while the Java getter name drops
     * them. Queries and expressions written elsewhere must use the attribute name shown in the
     * annotation.
     */
    @DynamoDBAttribute(attributeName = "REPORT_NO")
    public String getREPORTNO() {
        return _rEPORTNO;
    }

    public void setREPORTNO(final String _rEPORTNO) {
        this._rEPORTNO = _rEPORTNO;
    }
    /**
     * List attribute; the same reference-sharing rule as the CSV lists applies to this getter and
     * its setter.
     */
    @DynamoDBAttribute(attributeName = "RN1D_RAW")
    public List<String> getRN1DRAW() {
        return _rN1DRAW;
    }

    public void setRN1DRAW(final List<String> _rN1DRAW) {
        this._rN1DRAW = _rN1DRAW;
    }
    @DynamoDBAttribute(attributeName = "RN1H_CAL")
    public List<String> getRN1HCAL() {
        return _rN1HCAL;
    }

    public void setRN1HCAL(final List<String> _rN1HCAL) {
        this._rN1HCAL = _rN1HCAL;
    }
    /**
     * Sensor getters are annotated in the order 10, 11, 12, 14, 8, 9. Attribute order has no
     * effect on mapping.
     */
    @DynamoDBAttribute(attributeName = "SENSOR_10")
    public List<String> getSENSOR10() {
        return _sENSOR10;
    }

    public void setSENSOR10(final List<String> _sENSOR10) {
        this._sENSOR10 = _sENSOR10;
    }
    @DynamoDBAttribute(attributeName = "SENSOR_11")
    public List<String> getSENSOR11() {
        return _sENSOR11;
    }

    public void setSENSOR11(final List<String> _sENSOR11) {
        this._sENSOR11 = _sENSOR11;
    }
    @DynamoDBAttribute(attributeName = "SENSOR_12")
    public List<String> getSENSOR12() {
        return _sENSOR12;
    }

    public void setSENSOR12(final List<String> _sENSOR12) {
        this._sENSOR12 = _sENSOR12;
    }
    @DynamoDBAttribute(attributeName = "SENSOR_14")
    public List<String> getSENSOR14() {
        return _sENSOR14;
    }

    public void setSENSOR14(final List<String> _sENSOR14) {
        this._sENSOR14 = _sENSOR14;
    }
    @DynamoDBAttribute(attributeName = "SENSOR_8")
    public List<String> getSENSOR8() {
        return _sENSOR8;
    }

    public void setSENSOR8(final List<String> _sENSOR8) {
        this._sENSOR8 = _sENSOR8;
    }
    @DynamoDBAttribute(attributeName = "SENSOR_9")
    public List<String> getSENSOR9() {
        return _sENSOR9;
    }

    public void setSENSOR9(final List<String> _sENSOR9) {
        this._sENSOR9 = _sENSOR9;
    }
    /**
     * Tag getters return the stored String unchanged; an empty string and null are kept apart, and
     * only null means the attribute was absent.
     */
    @DynamoDBAttribute(attributeName = "TAG_ADDR")
    public String getTAGADDR() {
        return _tAGADDR;
    }

    public void setTAGADDR(final String _tAGADDR) {
        this._tAGADDR = _tAGADDR;
    }
    /**
     * The _2 variant is a separate attribute. Setting TAG_ADDR does not fill TAG_ADDR_2.
     */
    @DynamoDBAttribute(attributeName = "TAG_ADDR_2")
    public String getTAGADDR2() {
        return _tAGADDR2;
    }

    public void setTAGADDR2(final String _tAGADDR2) {
        this._tAGADDR2 = _tAGADDR2;
    }
    @DynamoDBAttribute(attributeName = "TAG_BUILDINGTYPE")
    public String getTAGBUILDINGTYPE() {
        return _tAGBUILDINGTYPE;
    }

    public void setTAGBUILDINGTYPE(final String _tAGBUILDINGTYPE) {
        this._tAGBUILDINGTYPE = _tAGBUILDINGTYPE;
    }
    @DynamoDBAttribute(attributeName = "TAG_BUILDYEAR")
    public String getTAGBUILDYEAR() {
        return _tAGBUILDYEAR;
    }

    public void setTAGBUILDYEAR(final String _tAGBUILDYEAR) {
        this._tAGBUILDYEAR = _tAGBUILDYEAR;
    }
    @DynamoDBAttribute(attributeName = "TAG_CELLPHONE")
    public String getTAGCELLPHONE() {
        return _tAGCELLPHONE;
    }

    public void setTAGCELLPHONE(final String _tAGCELLPHONE) {
        this._tAGCELLPHONE = _tAGCELLPHONE;
    }
    @DynamoDBAttribute(attributeName = "TAG_CELLPHONE_2")
    public String getTAGCELLPHONE2() {
        return _tAGCELLPHONE2;
    }

    public void setTAGCELLPHONE2(final String _tAGCELLPHONE2) {
        this._tAGCELLPHONE2 = _tAGCELLPHONE2;
    }
    @DynamoDBAttribute(attributeName = "TAG_CITY")
    public String getTAGCITY() {
        return _tAGCITY;
    }

    public void setTAGCITY(final String _tAGCITY) {
        this._tAGCITY = _tAGCITY;
    }
    @DynamoDBAttribute(attributeName = "TAG_CITY_2")
    public String getTAGCITY2() {
        return _tAGCITY2;
    }

    public void setTAGCITY2(final String _tAGCITY2) {
        this._tAGCITY2 = _tAGCITY2;
    }
    @DynamoDBAttribute(attributeName = "TAG_COUNTRY")
    public String getTAGCOUNTRY() {
        return _tAGCOUNTRY;
    }

    public void setTAGCOUNTRY(final String _tAGCOUNTRY) {
        this._tAGCOUNTRY = _tAGCOUNTRY;
    }
    @DynamoDBAttribute(attributeName = "TAG_COUNTRY_2")
    public String getTAGCOUNTRY2() {
        return _tAGCOUNTRY2;
    }

    public void setTAGCOUNTRY2(final String _tAGCOUNTRY2) {
        this._tAGCOUNTRY2 = _tAGCOUNTRY2;
    }
    @DynamoDBAttribute(attributeName = "TAG_COUNTY")
    public String getTAGCOUNTY() {
        return _tAGCOUNTY;
    }

    public void setTAGCOUNTY(final String _tAGCOUNTY) {
        this._tAGCOUNTY = _tAGCOUNTY;
    }
    @DynamoDBAttribute(attributeName = "TAG_COUNTY_2")
    public String getTAGCOUNTY2() {
        return _tAGCOUNTY2;
    }

    public void setTAGCOUNTY2(final String _tAGCOUNTY2) {
        this._tAGCOUNTY2 = _tAGCOUNTY2;
    }
    /**
     * Single attribute with no _2 counterpart, unlike the address, contact and place tags around
     * it.
     */
    @DynamoDBAttribute(attributeName = "TAG_DATASETNAME")
    public String getTAGDATASETNAME() {
        return _tAGDATASETNAME;
    }

    public void setTAGDATASETNAME(final String _tAGDATASETNAME) {
        this._tAGDATASETNAME = _tAGDATASETNAME;
    }
    @DynamoDBAttribute(attributeName = "TAG_EMAIL")
    public String getTAGEMAIL() {
        return _tAGEMAIL;
    }

    public void setTAGEMAIL(final String _tAGEMAIL) {
        this._tAGEMAIL = _tAGEMAIL;
    }
    @DynamoDBAttribute(attributeName = "TAG_EMAIL_2")
    public String getTAGEMAIL2() {
        return _tAGEMAIL2;
    }

    public void setTAGEMAIL2(final String _tAGEMAIL2) {
        this._tAGEMAIL2 = _tAGEMAIL2;
    }
    @DynamoDBAttribute(attributeName = "TAG_FLOOR")
    public String getTAGFLOOR() {
        return _tAGFLOOR;
    }

    public void setTAGFLOOR(final String _tAGFLOOR) {
        this._tAGFLOOR = _tAGFLOOR;
    }
    @DynamoDBAttribute(attributeName = "TAG_GPS")
    public String getTAGGPS() {
        return _tAGGPS;
    }

    public void setTAGGPS(final String _tAGGPS) {
        this._tAGGPS = _tAGGPS;
    }
    @DynamoDBAttribute(attributeName = "TAG_GROUND")
    public String getTAGGROUND() {
        return _tAGGROUND;
    }

    public void setTAGGROUND(final String _tAGGROUND) {
        this._tAGGROUND = _tAGGROUND;
    }
    /**
     * TAG_LATLON is text and independent of the numeric GPS_LATITUDE and GPS_LONGITUDE attributes.
     */
    @DynamoDBAttribute(attributeName = "TAG_LATLON")
    public String getTAGLATLON() {
        return _tAGLATLON;
    }

    public void setTAGLATLON(final String _tAGLATLON) {
        this._tAGLATLON = _tAGLATLON;
    }
    @DynamoDBAttribute(attributeName = "TAG_NAME")
    public String getTAGNAME() {
        return _tAGNAME;
    }

    public void setTAGNAME(final String _tAGNAME) {
        this._tAGNAME = _tAGNAME;
    }
    @DynamoDBAttribute(attributeName = "TAG_NAME_2")
    public String getTAGNAME2() {
        return _tAGNAME2;
    }

    public void setTAGNAME2(final String _tAGNAME2) {
        this._tAGNAME2 = _tAGNAME2;
    }
    @DynamoDBAttribute(attributeName = "TAG_PHONE")
    public String getTAGPHONE() {
        return _tAGPHONE;
    }

    public void setTAGPHONE(final String _tAGPHONE) {
        this._tAGPHONE = _tAGPHONE;
    }
    @DynamoDBAttribute(attributeName = "TAG_PHONE_2")
    public String getTAGPHONE2() {
        return _tAGPHONE2;
    }

    public void setTAGPHONE2(final String _tAGPHONE2) {
        this._tAGPHONE2 = _tAGPHONE2;
    }
    @DynamoDBAttribute(attributeName = "TAG_REGION")
    public String getTAGREGION() {
        return _tAGREGION;
    }

    public void setTAGREGION(final String _tAGREGION) {
        this._tAGREGION = _tAGREGION;
    }
    @DynamoDBAttribute(attributeName = "TAG_REGION_2")
    public String getTAGREGION2() {
        return _tAGREGION2;
    }

    public void setTAGREGION2(final String _tAGREGION2) {
        this._tAGREGION2 = _tAGREGION2;
    }
    /**
     * Reserved tags map like any other string tag, so a value set on them is saved and loaded the
     * same way.
     */
    @DynamoDBAttribute(attributeName = "TAG_RESERVED_1")
    public String getTAGRESERVED1() {
        return _tAGRESERVED1;
    }

    public void setTAGRESERVED1(final String _tAGRESERVED1) {
        this._tAGRESERVED1 = _tAGRESERVED1;
    }
    @DynamoDBAttribute(attributeName = "TAG_RESERVED_2")
    public String getTAGRESERVED2() {
        return _tAGRESERVED2;
    }

    public void setTAGRESERVED2(final String _tAGRESERVED2) {
        this._tAGRESERVED2 = _tAGRESERVED2;
    }
    @DynamoDBAttribute(attributeName = "TAG_RESERVED_3")
    public String getTAGRESERVED3() {
        return _tAGRESERVED3;
    }

    public void setTAGRESERVED3(final String _tAGRESERVED3) {
        this._tAGRESERVED3 = _tAGRESERVED3;
    }
    @DynamoDBAttribute(attributeName = "TAG_RESERVED_4")
    public String getTAGRESERVED4() {
        return _tAGRESERVED4;
    }

    public void setTAGRESERVED4(final String _tAGRESERVED4) {
        this._tAGRESERVED4 = _tAGRESERVED4;
    }
    @DynamoDBAttribute(attributeName = "TAG_RESERVED_5")
    public String getTAGRESERVED5() {
        return _tAGRESERVED5;
    }

    public void setTAGRESERVED5(final String _tAGRESERVED5) {
        this._tAGRESERVED5 = _tAGRESERVED5;
    }
    @DynamoDBAttribute(attributeName = "TAG_ROOMTYPE")
    public String getTAGROOMTYPE() {
        return _tAGROOMTYPE;
    }

    public void setTAGROOMTYPE(final String _tAGROOMTYPE) {
        this._tAGROOMTYPE = _tAGROOMTYPE;
    }
    @DynamoDBAttribute(attributeName = "TAG_VENTILATION")
    public String getTAGVENTILATION() {
        return _tAGVENTILATION;
    }

    public void setTAGVENTILATION(final String _tAGVENTILATION) {
        this._tAGVENTILATION = _tAGVENTILATION;
    }
    /**
     * The ZIPALL, ZIPCODE and ZIPPLACE tags are three separate attributes. Nothing here builds one
     * from the other two.
     */
    @DynamoDBAttribute(attributeName = "TAG_ZIPALL")
    public String getTAGZIPALL() {
        return _tAGZIPALL;
    }

    public void setTAGZIPALL(final String _tAGZIPALL) {
        this._tAGZIPALL = _tAGZIPALL;
    }
    @DynamoDBAttribute(attributeName = "TAG_ZIPALL_2")
    public String getTAGZIPALL2() {
        return _tAGZIPALL2;
    }

    public void setTAGZIPALL2(final String _tAGZIPALL2) {
        this._tAGZIPALL2 = _tAGZIPALL2;
    }
    /**
     * Postal code kept as a String, so leading zeros and letters survive a round trip through the
     * table.
     */
    @DynamoDBAttribute(attributeName = "TAG_ZIPCODE")
    public String getTAGZIPCODE() {
        return _tAGZIPCODE;
    }

    public void setTAGZIPCODE(final String _tAGZIPCODE) {
        this._tAGZIPCODE = _tAGZIPCODE;
    }
    @DynamoDBAttribute(attributeName = "TAG_ZIPCODE_2")
    public String getTAGZIPCODE2() {
        return _tAGZIPCODE2;
    }

    public void setTAGZIPCODE2(final String _tAGZIPCODE2) {
        this._tAGZIPCODE2 = _tAGZIPCODE2;
    }
    @DynamoDBAttribute(attributeName = "TAG_ZIPPLACE")
    public String getTAGZIPPLACE() {
        return _tAGZIPPLACE;
    }

    public void setTAGZIPPLACE(final String _tAGZIPPLACE) {
        this._tAGZIPPLACE = _tAGZIPPLACE;
    }
    @DynamoDBAttribute(attributeName = "TAG_ZIPPLACE_2")
    public String getTAGZIPPLACE2() {
        return _tAGZIPPLACE2;
    }

    /**
     * Last setter of the class. Like every other setter, it must keep the set-prefixed name
     * matching its getter so the mapper can fill TAG_ZIPPLACE_2 on load.
     */
    public void setTAGZIPPLACE2(final String _tAGZIPPLACE2) {
        this._tAGZIPPLACE2 = _tAGZIPPLACE2;
    }

}
