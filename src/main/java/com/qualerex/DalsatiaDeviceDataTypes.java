/*
 * Decodes the byte layouts of a radon and climate sensor reached over Bluetooth LE, and encodes
 * the values the app writes back to it. Incoming data moves through two stages.
 * DalsatiaASRNotification parses one notification. DalsatiaDataSet carries the header fields and
 * per-sensor byte lists for a whole data set, and its verify() fixes the sample count.
 * DalsatiaDeviceSensorDataPro then decodes one hourly sample at a time into scaled floats.
 * Scan-response bytes, control-point indications, clock characteristics and tag/value user
 * metadata get their own parsers. Metadata is also encoded back into segment-sized write packets.
 */
package com.qualerex;

import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.Nullable;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_COUNT_IC;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_DELETE_IA;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_REPORT_IA;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_STATUS_IB;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_IND_FORMAT_IA_LEN;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_IND_FORMAT_IB_LEN;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_IND_FORMAT_IC_LEN;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_METADATA_SIZE;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPCODE_DALSATIA_VEND_SETUP_INST;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_WRITE_BUF15;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASRACP_WRITE_BUF15_OPERATION_COMMIT;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASR_NOT_FLAGS_BASE_TIME_PRESENT;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASR_NOT_FLAGS_CONTAINS_NO_DATA;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASR_NOT_FLAGS_DATA_SET_INDEX_PRESENT;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASR_NOT_FLAGS_SENSOR_STATUS_PRESENT;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_ASR_NOT_FLAGS_TIME_OFFSET_FIELD_PRESENT;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_INST_FLAG_ERROR_SET;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_INST_FLAG_LOCK_SET;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_METADATA_FIRMWARE_DATE_POS;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_THR_EIGHT;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_THR_FOUR;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_THR_ONE;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_THR_TWO;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_UP_TO_12_HRS;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_UP_TO_18_HRS;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_UP_TO_24_HRS;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_UP_TO_6_HRS;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SCANRESPONSE_DATA_LEN;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_BARO_HOURLY;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_HUM_HOURLY;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_INSTRUMENT_FLAG;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_MAX_SENSORS;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_RD_LONG_TERM_RA;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_RD_ONE_DAY_RA;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_RD_ONE_HOUR_RA;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_TMP_HOURLY;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_UM_SIZE;
import static com.qualerex.DalsatiaDeviceDefines.CORDEVICE_UM_TAG_MAX;
import static com.qualerex.DalsatiaDeviceDefines.LENGTH_OF_LAST_PART_METADATA;
import static com.qualerex.DalsatiaDeviceDefines.LENGTH_OF_PARTS_METADATA;
import static com.qualerex.DalsatiaDeviceDefines.NUM_PARTS_IN_SEGMENT_METADATA;
import static com.qualerex.DalsatiaDeviceDefines.NUM_SEGMENTS_METADATA;
import static com.qualerex.DalsatiaDeviceDefines.BUILD_INT16;
import static com.qualerex.DalsatiaDeviceDefines.BUILD_UINT16;
import static com.qualerex.DalsatiaDeviceDefines.BUILD_UINT32;
import static com.qualerex.DalsatiaDeviceUtility.convertListToByteArray;

/**
 * Serves only as a namespace: every type inside is a static nested class and the outer class keeps
 * no state of its own.
 */
public class DalsatiaDeviceDataTypes {



    /**
     * Holds a firmware image already split into write-sized chunks, plus a progress index that
     * starts at zero. The constructor stores the caller's list reference, so later changes to that
     * list are visible here.
     */
    public static class DalsatiaFirmwareDataset {
        ArrayList<byte[]> imageData;
        int numWrites;
        int startIdx;
        int currentIndex;

        public DalsatiaFirmwareDataset(ArrayList<byte[]> imageData, int numWrites, int startIdx) {
                this.imageData = imageData;
                this.numWrites = numWrites;
                this.startIdx = startIdx;
                this.currentIndex = 0;
        }
    }

    /**
     * Returns null when fewer than 8 metadata bytes are present. Otherwise it reads the two bytes
     * at CORDEVICE_METADATA_FIRMWARE_DATE_POS as one packed 16-bit value and returns midnight of
     * that day in the default time zone.
     */
    public static Date firmwareDateFromFirmwareMetaData(ArrayList<Byte> metadata) {
        if ( metadata.size() < 8 ) return null;

        Byte lowByte = metadata.get(CORDEVICE_METADATA_FIRMWARE_DATE_POS);
        Byte highByte = metadata.get(CORDEVICE_METADATA_FIRMWARE_DATE_POS + 1);

        int packedDate = DalsatiaDeviceDefines.BUILD_UINT16( highByte, lowByte );

        // Packed layout: bits 0-3 are years after 2010, bits 4-7 the 1-based month, and bits 8-15
        // the day. For example, 0x0F53 gives base year + 3, month 5 (Calendar month 4) and day 15.
        int year = (packedDate&0xf) + 2010;
        int month = ((packedDate>>4)&0xf) - 1;
        int day = ((packedDate>>8)&0xff);
        GregorianCalendar cal = new GregorianCalendar(year, month, day);
        return cal.getTime();
    }

    /**
     * Decodes one hourly sample of a verified data set. It fills the inherited raw integer fields
     * and the scaled float fields side by side. The static helpers build per-sensor columns by
     * constructing one instance per sample.
     */
    public static class DalsatiaDeviceSensorDataPro extends DalsatiaDeviceCurrentSensorDataPro {
        byte instrumentFlags;
        Date measurementDate;
        boolean tampering;
        float dewPointF;
        float radonConcHourF;
        float radonConcOneDayF;
        float radonConcLongTermF;
        float temperatureF;
        float humidityF;
        float pressureF;

        /**
         * Builds one float per sample for the chosen sensor, or an empty list when the sensor's
         * bytes convert to null. An index that matches none of the six value branches still runs
         * the loop but adds nothing, so it also returns an empty list.
         */
        public static ArrayList<Float> getArrayListFromDataSet(byte sensorIndex, DalsatiaDataSet dataSet) {

            byte[] sensorData = DalsatiaDeviceUtility.convertListToByteArray(dataSet.sensorDataArrays.get(sensorIndex));

            ArrayList<Float> floatData;

            if ( sensorData != null ) {
                // Data is present
                floatData = new ArrayList();

                // Runs dataSet.samples times, so verify() must already have set the count. Before
                // verify the count is 0 and nothing is added, and after a failed verify it is -1.
                // Each iteration decodes every sensor of the sample, so any sensor list shorter
                // than the count makes subList throw.
                for (int packetCount = 0; packetCount < dataSet.samples; packetCount++) {
                    DalsatiaDeviceSensorDataPro pro = new DalsatiaDeviceSensorDataPro(dataSet, packetCount);

                    if (sensorIndex==CORDEVICE_SENSOR_INDEX_RD_ONE_HOUR_RA) {
                        floatData.add(new Float(pro.radonConcHourF));
                    } else if (sensorIndex==CORDEVICE_SENSOR_INDEX_RD_ONE_DAY_RA) {
                        floatData.add(new Float(pro.radonConcOneDayF));
                    } else if (sensorIndex==CORDEVICE_SENSOR_INDEX_RD_LONG_TERM_RA) {
                        floatData.add(new Float(pro.radonConcLongTermF));
                    } else if ( sensorIndex == CORDEVICE_SENSOR_INDEX_TMP_HOURLY ) {
                        floatData.add(new Float(pro.temperatureF));
                    } else if ( sensorIndex == CORDEVICE_SENSOR_INDEX_HUM_HOURLY ) {
                        floatData.add(new Float(pro.humidityF));
                    } else if ( sensorIndex == CORDEVICE_SENSOR_INDEX_BARO_HOURLY ) {
                        floatData.add(new Float(pro.pressureF));
                    }
                }

            } else {
                floatData = new ArrayList<Float>();
            }
            return floatData;
        }

        /**
         * Reads the instrument-flag list at index 14 directly. It yields one tamper flag per
         * sample, or an empty list when that list converts to null.
         */
        public static ArrayList<Boolean> getTamperArrayListFromDataSet(DalsatiaDataSet dataSet) {
            byte[] sensorData = DalsatiaDeviceUtility.convertListToByteArray(dataSet.sensorDataArrays.get(14));
            ArrayList<Boolean> tamperData = new ArrayList();

            if ( sensorData != null ) {

                for (int packetCount = 0; packetCount < dataSet.samples; packetCount++) {
                    DalsatiaDeviceSensorDataPro pro = new DalsatiaDeviceSensorDataPro(dataSet, packetCount);
                    tamperData.add(new Boolean( pro.tampering ));
                }
            }
            return tamperData;
        }

        /**
         * Divides by 37, the standard factor between Bq/m³ and pCi/L. For example, 370 becomes 10.
         */
        public static float bqm3ToPcil( float bqm3Value ) {
            return bqm3Value/37.0f;
        }

        /**
         * Linear Celsius-to-Fahrenheit conversion. For example, 20 becomes 32 + 36 = 68.
         */
        public static float celciusToFahrenheit( float c ) {
            return 32.0f + c * 1.8f;
        }

        /**
         * For example, 101325 Pa becomes 101.325 kPa.
         */
        public static float pascalTokPascal( float pascalValue ) {
            return pascalValue / 1000.0f;
        }


        /**
         * Returns one string per sensor index, each holding that sensor's samples joined by
         * commas. Sensors whose bytes convert to null get an empty string.
         */
        static public String[] getCSVVectorFromDataSet(DalsatiaDataSet dataSet) {
           String[] vArray = new String[CORDEVICE_SENSOR_INDEX_MAX_SENSORS];

            for ( int i = 0 ; i < CORDEVICE_SENSOR_INDEX_MAX_SENSORS ; i++ ) {
                byte[] sensorData = DalsatiaDeviceUtility.convertListToByteArray(dataSet.sensorDataArrays.get(i));

                if ( sensorData == null ) {
                    vArray[i] = "";
                    continue;
                }

                String sensorDataLine = "";

                // Values are formatted with %f, which gives six decimals, or %d for the flag byte.
                // A sensor index with data but no matching branch still gets its separators, so
                // three samples give ",,".
                for ( int packetCount = 0; packetCount < dataSet.samples; packetCount++) {
                    DalsatiaDeviceSensorDataPro pro = new DalsatiaDeviceSensorDataPro( dataSet, packetCount);

                    if ( i == CORDEVICE_SENSOR_INDEX_RD_ONE_HOUR_RA ) {
                        sensorDataLine += String.format("%f", pro.radonConcHourF );
                    } else if ( i == CORDEVICE_SENSOR_INDEX_RD_ONE_DAY_RA ) {
                        sensorDataLine += String.format("%f", pro.radonConcOneDayF );
                    } else if ( i == CORDEVICE_SENSOR_INDEX_RD_LONG_TERM_RA ) {
                        sensorDataLine += String.format("%f", pro.radonConcLongTermF );
                    } else if ( i == CORDEVICE_SENSOR_INDEX_TMP_HOURLY ) {
                        sensorDataLine += String.format("%f", pro.temperatureF );
                    } else if ( i == CORDEVICE_SENSOR_INDEX_HUM_HOURLY ) {
                        sensorDataLine += String.format("%f", pro.humidityF );
                    } else if ( i == CORDEVICE_SENSOR_INDEX_BARO_HOURLY ) {
                        sensorDataLine += String.format("%f", pro.pressureF );
                    } else if ( i == CORDEVICE_SENSOR_INDEX_INSTRUMENT_FLAG ) {
                        sensorDataLine += String.format("%d", pro.instrumentFlags );
                    }

                    // Adds a separator after every sample except the last, so there is no trailing
                    // comma; samples a, b and c become "a,b,c".
                    if (packetCount<(dataSet.samples-1)) sensorDataLine+=",";

                }

                vArray[i]=sensorDataLine;
            }
            return vArray;
        }



        /**
         * A sample index at or beyond dataSet.samples leaves every field at its default: zero,
         * false or a null date. Sensor lists 0-5 and 14 are hard-wired. Index 5 (pressure) uses 4
         * bytes per sample, index 14 (flags) uses 1, and the rest use 2.
         */
        public DalsatiaDeviceSensorDataPro(DalsatiaDataSet dataSet, long sample) {
            if (sample < dataSet.samples ) {
                // Create a Java calendar object for handling date
                Calendar cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                cal.setTime(dataSet.baseTime);

                // The measurement time is baseTime plus the data set's millisecond offset plus one
                // hour per sample index. For example, with a one-hour offset, sample 3 falls four
                // hours after baseTime. Both additions run in a GMT calendar.
                cal.add(Calendar.MILLISECOND, (int) (dataSet.timeoffset));
                cal.add(Calendar.HOUR_OF_DAY, (int) sample);

                measurementDate = cal.getTime();

                // Update internal data
                // Radon concentration last one day
                List<Byte> rawRadonOneDay = dataSet.sensorDataArrays.get(0).subList((int) (sample * 2), (int) (sample * 2 + 2));
                // Sample n occupies bytes 2n and 2n+1. The higher-offset byte is passed first, the
                // same order used for every multi-byte field in this file. The raw 16-bit code
                // then goes through the piecewise radon decoding.
                radonConcOneDayRAW = (BUILD_UINT16(rawRadonOneDay.get(1), (rawRadonOneDay.get(0))));
                radonConcOneDayF = DalsatiaDeviceScanData.getRadonLevelFromScanRspDataBq(radonConcOneDayRAW);

                // Radon concentration last hour
                List<Byte> rawRadonShortTerm = dataSet.sensorDataArrays.get(1).subList((int) (sample * 2), (int) (sample * 2 + 2));
                radonConcHourRAW = (BUILD_UINT16(rawRadonShortTerm.get(1), (rawRadonShortTerm.get(0))));
                radonConcHourF = DalsatiaDeviceScanData.getRadonLevelFromScanRspDataBq(radonConcHourRAW);

                // Radon concentration long term
                List<Byte> rawRadonLongTerm = dataSet.sensorDataArrays.get(2).subList((int) (sample * 2), (int) (sample * 2 + 2));
                radonConcLongTermRAW = (BUILD_UINT16(rawRadonLongTerm.get(1), (rawRadonLongTerm.get(0))));
                radonConcLongTermF = DalsatiaDeviceScanData.getRadonLevelFromScanRspDataBq(radonConcLongTermRAW);

                // Temperature
                List<Byte> rawTemperature = dataSet.sensorDataArrays.get(3).subList((int) (sample * 2), (int) (sample * 2 + 2));
                // Temperature is built as a signed 16-bit value so that readings below zero keep
                // their sign before the division by 100.
                temperatureRAW = (BUILD_INT16(rawTemperature.get(1), (rawTemperature.get(0))));
                temperatureF = DalsatiaDeviceScanData.getTemperatureFromDataSetData(temperatureRAW);

                // Humidity
                List<Byte> rawHumidity = dataSet.sensorDataArrays.get(4).subList((int) (sample * 2), (int) (sample * 2 + 2));
                humidityRAW = (BUILD_UINT16(rawHumidity.get(1), rawHumidity.get(0)));
                humidityF = DalsatiaDeviceScanData.getHumidityFromDataSetData(humidityRAW);

                // Pressure
                List<Byte> rawPressure = dataSet.sensorDataArrays.get(5).subList((int) (sample * 4), (int) (sample * 4 + 4));
                // Pressure samples are 4 bytes wide, so sample 3 reads bytes 12 to 15, with byte
                // 15 passed first.
                pressureRAW= (BUILD_UINT32(rawPressure.get(3), rawPressure.get(2), rawPressure.get(1), rawPressure.get(0)));
                pressureF = DalsatiaDeviceScanData.getPressureFromDataSetData(pressureRAW);

                // Instrument flags
                List<Byte> rawInstrumentFlags = dataSet.sensorDataArrays.get(14).subList((int) (sample * 1), (int) (sample * 1 + 1));
                instrumentFlags = rawInstrumentFlags.get(0);

                // Only bit 7 of the flag byte marks tampering; for example, 0x81 sets it and 0x01
                // does not.
                if ((instrumentFlags & (byte)0x80) == (byte)0x80) {
                    tampering = true;
                } else {
                    tampering = false;
                }
            }
        }
    }

    /**
     * Parses one raw notification. The fixed 4-byte header is followed by optional fields in a
     * fixed order, each present only when its flag bit is set, and then the sample bytes. Fields
     * of sections that were never reached keep their zero or null defaults.
     */
    public  static class DalsatiaASRNotification {
        public final String TAG = "DalsatiaASRNotific:";
        byte flags;
        byte sensorIndex;
        byte numSensorBytes;
        int recordSequenceNumber;
        int year;
        byte month;
        byte day;
        byte hour;
        byte minute;
        byte seconds;
        byte dataSetIndex;
        long timeOffset;
        int sensorStatus;
        byte[] sensorSamples;


        public void print() {
            Log.d(TAG,String.format("Flags : 0x%x",flags));
            Log.d(TAG,String.format("Sensor Index : %d(0x%x)",sensorIndex, sensorIndex));
            Log.d(TAG,String.format("Num Sensor Bytes : %d(0x%x)",numSensorBytes,numSensorBytes));

            if  ( (flags &CORDEVICE_ASR_NOT_FLAGS_BASE_TIME_PRESENT)== CORDEVICE_ASR_NOT_FLAGS_BASE_TIME_PRESENT       ) {
                try {
                    GregorianCalendar cal = new GregorianCalendar();
                    // Calendar months are zero-based, so the wire month is reduced by one. Unlike
                    // DalsatiaDataSet, this calendar uses the device's default time zone, so the
                    // logged time can differ from the stored base time.
                    cal.set(year, month - 1, day, hour, minute, seconds);

                    Date basetime = cal.getTime();
                    Log.d(TAG, "Base Time present and has value : " + basetime.toString());
                } catch (Exception e){
                    Log.d(TAG, "Basetime was not of correct format ...");
                }
            }
            if ( (flags &CORDEVICE_ASR_NOT_FLAGS_DATA_SET_INDEX_PRESENT)==CORDEVICE_ASR_NOT_FLAGS_DATA_SET_INDEX_PRESENT) {
                Log.d(TAG,"Data set index present and has value : "+dataSetIndex);
            }
            if ( (flags &CORDEVICE_ASR_NOT_FLAGS_TIME_OFFSET_FIELD_PRESENT)==CORDEVICE_ASR_NOT_FLAGS_TIME_OFFSET_FIELD_PRESENT) {
                Log.d(TAG,"Time offset present and has value :  "+timeOffset);
            }
            if ( (flags &CORDEVICE_ASR_NOT_FLAGS_SENSOR_STATUS_PRESENT)==CORDEVICE_ASR_NOT_FLAGS_SENSOR_STATUS_PRESENT) {
                Log.d(TAG,"Sensor Status is present and has value "+String.format("0x%x",sensorStatus));
            }
            if (  (flags &CORDEVICE_ASR_NOT_FLAGS_CONTAINS_NO_DATA)!=CORDEVICE_ASR_NOT_FLAGS_CONTAINS_NO_DATA) {
                Log.d(TAG,"Data packet with data : "+DalsatiaDeviceUtility.getStringFromByteVector(sensorSamples));
            }
        }

        /**
         * Reports, and logs, whether reading count more bytes starting at posDataIndex would run
         * past the end of the buffer.
         */
        private boolean isTruncated(byte rawData[], int posDataIndex, int count) {
            if ( posDataIndex + count > rawData.length ) {
                Log.d(TAG, "ASR notification too short (" + rawData.length + " bytes) !");
                return true;
            }
            return false;
        }

        /**
         * Parses the buffer in one left-to-right pass. Each optional section is length-checked
         * before it is read, and the parse stops silently at the first section that does not fit.
         * Because every check guarantees posDataIndex stays within the buffer length, the final
         * sample copy never has a negative length.
         */
        public DalsatiaASRNotification(byte rawData[] ) {
            int posDataIndex=0;
            // The header byte at offset 1 holds two nibbles: the low nibble is the sensor index
            // and the high nibble is the sample byte count. For example, 0x2A gives sensor 10 and
            // 2 bytes. The mask after the shift removes the sign extension of the byte.
            if ( isTruncated(rawData, posDataIndex, 4) ) return;
            // flags
            flags = rawData[posDataIndex++];
            // Sensor Index
            sensorIndex = (byte)(rawData[posDataIndex] & 0x0f);
            // Num Sensor Data Bytes
            numSensorBytes = (byte)((rawData[posDataIndex++]>>4)&0x0f);
            // Record Sequence Number
            recordSequenceNumber = BUILD_UINT16(rawData[posDataIndex+1],rawData[posDataIndex]);
            posDataIndex+=2;

            // The base time takes 7 bytes: a 2-byte year followed by single bytes for month, day,
            // hour, minute and second. The month stays 1-based here.
            if  ( (flags &CORDEVICE_ASR_NOT_FLAGS_BASE_TIME_PRESENT)==CORDEVICE_ASR_NOT_FLAGS_BASE_TIME_PRESENT       ) {
                if ( isTruncated(rawData, posDataIndex, 7) ) return;
                year = BUILD_UINT16(rawData[posDataIndex+1],rawData[posDataIndex]);
                posDataIndex+=2;
                month  = (rawData[posDataIndex++]);
                day    = (rawData[posDataIndex++]);
                hour   = (rawData[posDataIndex++]);
                minute = (rawData[posDataIndex++]);
                seconds= (rawData[posDataIndex++]);
            }
            if ( (flags &CORDEVICE_ASR_NOT_FLAGS_DATA_SET_INDEX_PRESENT)==CORDEVICE_ASR_NOT_FLAGS_DATA_SET_INDEX_PRESENT) {
                if ( isTruncated(rawData, posDataIndex, 1) ) return;
                dataSetIndex = rawData[posDataIndex++];
            }
            if ( (flags &CORDEVICE_ASR_NOT_FLAGS_TIME_OFFSET_FIELD_PRESENT)==CORDEVICE_ASR_NOT_FLAGS_TIME_OFFSET_FIELD_PRESENT) {
                if ( isTruncated(rawData, posDataIndex, 4) ) return;
                // The time offset is an unsigned 32-bit value in seconds; DalsatiaDataSet later
                // multiplies it by 1000.
                timeOffset = BUILD_UINT32(rawData[posDataIndex+3],rawData[posDataIndex+2],rawData[posDataIndex+1],rawData[posDataIndex]);

                posDataIndex+=4;

            }
            if ( (flags &CORDEVICE_ASR_NOT_FLAGS_SENSOR_STATUS_PRESENT)==CORDEVICE_ASR_NOT_FLAGS_SENSOR_STATUS_PRESENT) {
                if ( isTruncated(rawData, posDataIndex, 2) ) return;
                sensorStatus = BUILD_UINT16(rawData[posDataIndex+1],rawData[posDataIndex]);
                posDataIndex+=2;
            }
            // Everything after the last parsed optional field is sample data. For example, with
            // base time and data set index present, samples start at offset 4 + 7 + 1 = 12. If
            // nothing remains, the array is empty rather than null.
            if (  (flags &CORDEVICE_ASR_NOT_FLAGS_CONTAINS_NO_DATA)!=CORDEVICE_ASR_NOT_FLAGS_CONTAINS_NO_DATA) {
                sensorSamples = new byte[rawData.length-posDataIndex];
                System.arraycopy(rawData, posDataIndex, sensorSamples, 0, rawData.length-posDataIndex);
            }
        }
    }

    /**
     * Decodes a control-point indication. The first byte is an opcode, and it decides how many of
     * the later fields are filled. Fields a format does not carry, or that a too-short buffer cut
     * off, stay zero.
     */
    public static class DalsatiaASRACPIndication {
        public final String TAG = "DalsatiaASRACPInd:";
        byte opcode;
        byte responseCode;
        int  numRecords;
        byte sensorIndex;
        byte dataSetIndex;
        int  totalNumRec;
        byte totalNumSensors;
        byte totalNumSets;

        public void printFormatA() {
            Log.d(TAG,"ASRACP Response :");
            Log.d(TAG,"Opcode : "+opcode);
            Log.d(TAG,"Response : "+responseCode);
            Log.d(TAG,"Number of records : "+numRecords );
            Log.d(TAG,"Sensor Index : " + sensorIndex);
            Log.d(TAG,"Data Set Index : " + dataSetIndex );
        }

        public void printFormatB() {
            Log.d(TAG,"ASRACP Response :");
            Log.d(TAG,"Opcode : " + opcode);
            Log.d(TAG, "Response : " + responseCode);
        }

        public void printFormatC() {
            Log.d(TAG,"ASRACP Response :");
            Log.d(TAG,"Opcode :"+opcode);
            Log.d(TAG,"Response : "+responseCode);
            Log.d(TAG,"Number of records : "+numRecords );
            Log.d(TAG,"Sensor Index : "+ sensorIndex);
            Log.d(TAG,"Data Set Index : "+ dataSetIndex);
            Log.d(TAG,"Total Number of Records : "+ totalNumRec);
            Log.d(TAG,"Total Number of Sensors : "+ totalNumSensors);
            Log.d(TAG,"Total Number of Data Sets : "+ totalNumSets);
        }


        /**
         * Every format needs at least the opcode and the response-code byte, so shorter input
         * leaves every field at zero.
         */
        DalsatiaASRACPIndication(byte rawData[]) {
            if ( rawData.length < CORDEVICE_ASRACP_IND_FORMAT_IB_LEN ) {
                Log.d(TAG, "Data less than 2 bytes, cannot be an ASRACP indication !");
                return;
            }
            int posDataIndex=0;
            opcode = rawData[posDataIndex++];
            switch ( opcode ) {
                // The report and delete formats share one layout: response code, 2-byte record
                // count, sensor index and data set index.
                case CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_REPORT_IA:
                    if ( rawData.length < CORDEVICE_ASRACP_IND_FORMAT_IA_LEN ) {
                        Log.d(TAG, "ASRACP indication too short (" + rawData.length + " bytes) !");
                        return;
                    }
                    responseCode = rawData[posDataIndex++];
                    numRecords   = BUILD_UINT16(rawData[posDataIndex+1],rawData[posDataIndex]);
                    posDataIndex +=2;
                    sensorIndex = rawData[posDataIndex++];
                    dataSetIndex = rawData[posDataIndex++];
                    break;
                case CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_DELETE_IA:
                    if ( rawData.length < CORDEVICE_ASRACP_IND_FORMAT_IA_LEN ) {
                        Log.d(TAG, "ASRACP indication too short (" + rawData.length + " bytes) !");
                        return;
                    }
                    responseCode = rawData[posDataIndex++];
                    numRecords   = BUILD_UINT16(rawData[posDataIndex+1],rawData[posDataIndex]);
                    posDataIndex +=2;
                    sensorIndex = rawData[posDataIndex++];
                    dataSetIndex = rawData[posDataIndex++];
                    break;
                // The status format carries only the response code, which the initial length check
                // already covers.
                case CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_STATUS_IB:
                    responseCode = rawData[posDataIndex++];
                    break;
                // The count format extends the report layout with a 2-byte total record count, a
                // total sensor count and a total data set count.
                case CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_COUNT_IC:
                    if ( rawData.length < CORDEVICE_ASRACP_IND_FORMAT_IC_LEN ) {
                        Log.d(TAG, "ASRACP indication too short (" + rawData.length + " bytes) !");
                        return;
                    }
                    responseCode = rawData[posDataIndex++];
                    numRecords   = BUILD_UINT16(rawData[posDataIndex+1],rawData[posDataIndex]);
                    posDataIndex +=2;
                    sensorIndex = rawData[posDataIndex++];
                    dataSetIndex = rawData[posDataIndex++];
                    totalNumRec  = BUILD_UINT16(rawData[posDataIndex+1],rawData[posDataIndex]);
                    posDataIndex+=2;
                    totalNumSensors = rawData[posDataIndex++];
                    totalNumSets    = rawData[posDataIndex++];
                    break;
                // An unknown opcode keeps only the opcode itself; all other fields remain zero.
                default:
                    break;
            }
        }
    }

    /**
     * Holds raw integer readings taken from the device's current-value characteristics. It serves
     * as the base of the per-sample decoder, which reuses these fields for its own raw values.
     */
    static public class DalsatiaDeviceCurrentSensorDataPro {
        public int      radonConcHourRAW=0;
        public int      radonConcLongTermRAW=0;
        public int      radonConcOneDayRAW=0;
        public int      temperatureRAW=0;
        public int      humidityRAW=0;
        public long     pressureRAW=0;
        public int      dewPointRAW=0;

        /**
         * Scaling is by a fixed divisor: raw 4550 gives 45.5 humidity, 2150 gives 21.5
         * temperature, and pressure 10132 gives 1013.2.
         */
        static public float humidityFromCurrentSensorData(int humidityFromRecord) { return ((float) humidityFromRecord)/100.0f; }
        static public float temperatureFromCurrentSensorData(int temperatureFromRecord) { return ((float)temperatureFromRecord)/100.0f; }
        static public float pressureFromCurrentSensorData(long pressureFromRecord) { return ((float)pressureFromRecord)/10.0f; }

        /**
         * Reads the cached value of each characteristic in a fixed order. Any exception, such as a
         * missing value or a value too short, is printed and ends the update early. Fields read
         * before the failure keep their new values and later ones keep their old values.
         */
        public void updateDataFromDevice(DalsatiaDevice device) {
            try {
                byte[] tmpBuffer = device.curRadonHourly.getValue();
                radonConcHourRAW = BUILD_UINT16(tmpBuffer[1], tmpBuffer[0]);

                tmpBuffer = device.curRadonLongTerm.getValue();
                radonConcLongTermRAW = BUILD_UINT16(tmpBuffer[1], tmpBuffer[0]);

                tmpBuffer = device.curRadonOneDay.getValue();
                radonConcOneDayRAW = BUILD_UINT16(tmpBuffer[1], tmpBuffer[0]);

                tmpBuffer = device.curTemperature.getValue();
                temperatureRAW = BUILD_INT16(tmpBuffer[1], tmpBuffer[0]);

                tmpBuffer = device.curHumidity.getValue();
                humidityRAW = BUILD_UINT16(tmpBuffer[1], tmpBuffer[0]);

                tmpBuffer = device.curPressure.getValue();
                pressureRAW = BUILD_UINT32(tmpBuffer[3], tmpBuffer[2], tmpBuffer[1], tmpBuffer[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public DalsatiaDeviceCurrentSensorDataPro(){}

        public DalsatiaDeviceCurrentSensorDataPro(DalsatiaDevice device) {
            updateDataFromDevice(device);
        }
    }

    /**
     * Collects one data set. Header fields come from the first notification, and per-sensor byte
     * lists are indexed by sensor, to which callers append sample bytes. verify() must run before
     * decoding, because it sets the sample count the decoders loop over.
     */
    public static class DalsatiaDataSet {
        public final static String TAG="DalsatiaDataSet";
        byte dataSet;
        public Date baseTime;
        public long timeoffset;
        ArrayList<ArrayList<Byte>>  sensorDataArrays;
        int samples;

        /**
         * Computes baseTime plus timeoffset in a GMT calendar. The int cast keeps the offset exact
         * only while it fits in an int of milliseconds, which is about 24.8 days.
         */
        public Date getStartDateOfDataSet() {
            java.util.Calendar cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTime(baseTime);
            cal.add( Calendar.MILLISECOND, (int)(timeoffset) );
            return cal.getTime();
        }

        /**
         * Takes the data set index, base time and time offset from the notification. It does not
         * check the notification's flags, so fields it never parsed contribute zeros. It starts
         * with one empty byte list per sensor index.
         */
        public DalsatiaDataSet(DalsatiaASRNotification notification ) {
            dataSet = notification.dataSetIndex;

            java.util.Calendar cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            // The wire month is 1-based, so it is reduced by one for Calendar, and the GMT
            // calendar treats the device time as UTC.
            cal.set(notification.year, notification.month-1, notification.day, notification.hour, notification.minute, notification.seconds);

            baseTime = cal.getTime();
            // The offset is converted from seconds to milliseconds; for example, 3600 becomes
            // 3600000.
            timeoffset = notification.timeOffset*1000;  //get milliseconds

            sensorDataArrays = new ArrayList<ArrayList <Byte> >(CORDEVICE_SENSOR_INDEX_MAX_SENSORS);

            for (int i = 0 ; i < CORDEVICE_SENSOR_INDEX_MAX_SENSORS; i++ ) {
                sensorDataArrays.add(new ArrayList<Byte>());
            }
        }

        /**
         * Converts each sensor's byte count into a sample count using its width. For example, 48
         * hourly samples need 96 bytes in lists 0-4, 192 in list 5 and 48 in list 14. Integer
         * division means a stray trailing byte does not change the count.
         */
        boolean verify() {

            Integer[] sensorLengths = new Integer[CORDEVICE_SENSOR_INDEX_MAX_SENSORS];

            for ( int i = 0 ; i < CORDEVICE_SENSOR_INDEX_MAX_SENSORS ; i++ ) {
                ArrayList<Byte> sensorBytes = sensorDataArrays.get(i);
                if ( i == 0 ) { // Radon concentration last one day
                    sensorLengths[i] = sensorBytes.size()/2;

                } else if ( i == 1 ) { // Radon concentration last hour
                    sensorLengths[i] = sensorBytes.size()/2;

                } else if ( i == 2 ) { // Radon concentration long term
                    sensorLengths[i] = sensorBytes.size()/2;

                } else if ( i == 3 ) { // Temperature
                    sensorLengths[i] = sensorBytes.size()/2;

                } else if ( i == 4 ) { // Humidity
                    sensorLengths[i] = sensorBytes.size()/2;

                } else if ( i == 5 ) { // Pressure
                    sensorLengths[i] = sensorBytes.size()/4;

                } else if ( i == 14 ) { // Instrument flags
                    // Indices other than 0-5 and 14 stay null and are left out of the comparison.
                    // The loop therefore requires CORDEVICE_SENSOR_INDEX_MAX_SENSORS to exceed 14.
                    sensorLengths[i] = sensorBytes.size()/1;

                }
            }

            // Succeeds only when all seven counts agree, and then stores the common count as
            // samples. List 1 serves as the reference.
            if (sensorLengths[1].intValue() == sensorLengths[0].intValue() &&
                    sensorLengths[1].intValue() == sensorLengths[2].intValue() &&
                    sensorLengths[1].intValue() == sensorLengths[3].intValue() &&
                    sensorLengths[1].intValue() == sensorLengths[4].intValue() &&
                    sensorLengths[1].intValue() == sensorLengths[5].intValue() &&
                    sensorLengths[1].intValue() == sensorLengths[14].intValue()) {
                samples= sensorLengths[1];
                return true;
            }
                Log.d(TAG, "Number of samples in sensorDataArrays do not match !");
                for ( int i = 0 ; i<CORDEVICE_SENSOR_INDEX_MAX_SENSORS ; i++ ) {
                    Log.d(TAG, "SensorIndex[" + i + "] Samples :" + sensorLengths[i]);
                }

            // A failed check sets samples to -1, so the per-sample loops in
            // DalsatiaDeviceSensorDataPro run zero times.
            samples= -1;
            return false;
        }

    }

    /**
     * Keeps user metadata as strings indexed by tag number, where null means absent. It can parse
     * these from the device's length/tag/value byte stream. It can also re-encode them into a
     * segmented byte image and split that image into instrument-write packets.
     */
    public static class DalsatiaDataSetMetaData {
        ArrayList<String> metaData;
        int currentPart;
        public final static String TAG = "DalsatiaDataSetMetaDat";

        /**
         * A half-open byte range: getEndLocation is exclusive, which matches the end argument of
         * Arrays.copyOfRange.
         */
        class JavaNSRange  {
            public Integer location;
            public Integer length;

            public Integer getEndLocation() {
                return location+length;
            }

            public JavaNSRange() {
                 location = 0;
                 length = 0;
            }
        }

        /**
         * Returns null when fewer than 56 bytes are present. Otherwise it reads bytes 52 to 55 as
         * an unsigned 32-bit second count, byte 55 being most significant, and converts it with
         * getDateFromSeconds.
         */
        @Nullable
        public static Date getCalibrationCertificateDateFromMetaData(ArrayList<Byte> metaData) {

            if ( metaData.size() < 56 ) {
                Log.d(TAG,"Not enough data in the getCalibrationCertificateDateFromMetaData data");
                return null;
            }

            long seconds = BUILD_UINT32(metaData.get(55),metaData.get(54),metaData.get(53),metaData.get(52));

            return DalsatiaDeviceScanData.getDateFromSeconds(seconds);
        }

        /**
         * Pre-fills one null per tag so that set(tag, value) and get(tag) work for any tag below
         * CORDEVICE_UM_TAG_MAX.
         */
        public DalsatiaDataSetMetaData() {
            metaData = new ArrayList<String>(CORDEVICE_UM_TAG_MAX);

            for(int i=0; i<CORDEVICE_UM_TAG_MAX; i++ )
            {
                  metaData.add(null);
            }

            currentPart=0;  // no data currently received
        }

        public ArrayList<String> getMetaData() {
            return metaData;
        }

        public void setMetaData(ArrayList<String> metaData) {
            this.metaData = metaData;
        }

        /**
         * Parses records of the form length byte, tag byte, payload. The length counts the tag
         * byte plus the payload. For example, 04 02 41 42 43 stores the 3-byte payload under tag
         * 2. Zero length bytes are skipped as padding, which lets the zero-filled segment tails
         * from getDataFromMetaDataLibrary pass through.
         */
        public DalsatiaDataSetMetaData(ArrayList<Byte> rawMetaData) {
            metaData = new ArrayList<String>(CORDEVICE_UM_TAG_MAX);

            for(int i=0; i<CORDEVICE_UM_TAG_MAX; i++ )
            {
                metaData.add(null);
            }

            try {
                int i = 0;
                // Reading stops at the end of the list or after CORDEVICE_ASRACP_METADATA_SIZE
                // bytes, whichever comes first.
                while (i < rawMetaData.size() && i < CORDEVICE_ASRACP_METADATA_SIZE) {
                    // The length byte is signed, so values of 0x80 or above read as negative. They
                    // pass the bound check below, but then give endIndex < index and end parsing
                    // there.
                    int blockLength = rawMetaData.get(i++);
                    if (blockLength == 0) {
                        continue;
                    } else if (i + blockLength > rawMetaData.size()) {
                        break;
                    }

                    // Tracing the record 04 02 41 42 43 from i = 0: blockLength is 4 and i becomes
                    // 1; tagLength is 3 and index is 2; the tag is 2 and endIndex is 5. The
                    // payload is therefore bytes 2 to 4, and i jumps to 5, the next record.
                    int tagLength = blockLength - 1;
                    int index = i + 1;

                    Byte tagIndex = rawMetaData.get(i++);
                    int endIndex = index + tagLength;
                    i = endIndex;
                    List<Byte> subList = null;
                    // A length of 1 means a tag with no payload. This check also catches it, and
                    // it ends the whole parse rather than skipping just that record.
                    if (index >= endIndex) {
                        Log.d(TAG, "DalsatiaDataSetMetaData, trying to access out of bounds meta data. Index:  " + Integer.toString(index) + ", End: " + Integer.toString(endIndex));
                        break;
                    }
                    subList = rawMetaData.subList(index, endIndex);

                    // When a tag appears twice, the first value wins and later copies are only
                    // logged. A tag byte outside the list range throws here instead and reaches
                    // the outer catch.
                    if (metaData.get(tagIndex) != null) {
                        Log.d(TAG, "Index " + tagIndex + " already set to " + metaData.get(tagIndex) + "This is a bug in metadata writer !");
                        continue;
                    }

                    try {

                        byte[] datain = convertListToByteArray(subList);

                        // Decodes with the platform default charset, which is the same charset
                        // getDataFromMetaDataLibrary encodes with.
                        String mtag = new String(datain);

                        metaData.set(tagIndex, mtag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // The "[NoName]" substitute for tag 0 is applied only when an exception ends
                // parsing. A normal parse that never saw tag 0 leaves it null.
                if (metaData.get(0) == null) {
                    metaData.set(0, "[NoName]");
                } else if (metaData.get(0).equals("")) {
                    metaData.set(0, "[NoName]");
                }
                e.printStackTrace();
            }

            currentPart=0;
        }

        public void printMetaData() {
            for ( int i = 0 ; i < CORDEVICE_UM_TAG_MAX ; i++ ) {
                String currentLine = metaData.get(i);
                if ( currentLine != null ) {
                    Log.d(TAG, getStringForMetaDataTag(i) + " : " + currentLine);
                }
            }
        }



        /**
         * Builds the write packet for one part. The header is opcode, command, 0 and an
         * offset-or-commit byte, followed by that part's bytes from the encoded image and, for a
         * segment's last part only, eight zero bytes. The whole image is re-encoded on every call,
         * so changing metaData between parts changes the later packets.
         */
        public byte[] getPacketForInstrumentWrite( int part ) {

            byte[] library = getDataFromMetaDataLibrary();

            byte[] header = { ((byte)CORDEVICE_ASRACP_OPCODE_DALSATIA_VEND_SETUP_INST),CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_WRITE_BUF15,0,0 };
            byte[] footer = { 0,0,0,0,0,0,0,0};
            byte[] content ;

            JavaNSRange r = new JavaNSRange();

            // Parts are numbered across segments: block is the segment and partInBlock the
            // position within it. For example, part NUM_PARTS_IN_SEGMENT_METADATA + 1 is the
            // second part of segment 1, and it starts at CORDEVICE_UM_SIZE +
            // LENGTH_OF_PARTS_METADATA.
            int block = part / NUM_PARTS_IN_SEGMENT_METADATA;
            int partInBlock = part %( NUM_PARTS_IN_SEGMENT_METADATA );
            int nextPartInBlock = (part+1) % (NUM_PARTS_IN_SEGMENT_METADATA);

            // For the last part of a segment, the fourth header byte carries the segment number
            // plus the commit code instead of a byte offset, and the slice uses the shorter
            // last-part length.
            if ( nextPartInBlock == 0 ) {
                // last packet of the 128 byte block (7 bytes, padded with the footer)
                header[3] = ((byte)(block + CORDEVICE_ASRACP_WRITE_BUF15_OPERATION_COMMIT));
                r.location = CORDEVICE_UM_SIZE*block+(part%NUM_PARTS_IN_SEGMENT_METADATA)*LENGTH_OF_PARTS_METADATA;
                r.length   = LENGTH_OF_LAST_PART_METADATA;
            } else {
                // a full packet of 15 bytes
                header[3] = ((byte)((part%NUM_PARTS_IN_SEGMENT_METADATA)*LENGTH_OF_PARTS_METADATA));
                // For other parts, the fourth header byte is the part's byte offset within its
                // segment, and the slice starts at that same offset from the segment base.
                r.location = CORDEVICE_UM_SIZE*block+((part%NUM_PARTS_IN_SEGMENT_METADATA)*LENGTH_OF_PARTS_METADATA);
                r.length   = LENGTH_OF_PARTS_METADATA;
            }

            ArrayList<Byte> packetArray = new ArrayList<>();

            for ( byte b : header ) {
                packetArray.add(b);
            }

            // fetch the packet's bytes from the metadata library
            content = Arrays.copyOfRange(library, r.location, r.getEndLocation());

            for (byte b : content) {
                packetArray.add(b);
            }
            boolean allNulls = true;

            // Records are written from the start of each segment, so a first part that is all
            // zeros means that segment holds nothing. The method then returns a zero-length array.
            // Later parts of the same segment are still built normally if requested.
            if ( partInBlock == 0 ) {
                for (byte b : content ) {
                    if ( b != 0 ) allNulls = false;
                }
                if ( allNulls ) {
                    return new byte[0];
                }
            }

            if ( nextPartInBlock == 0 ) {
                for ( byte b : footer ) {
                    packetArray.add(b);
                }
            }

            byte[] packet = new byte[packetArray.size()];
            for ( int i = 0 ; i < packet.length; i++ ) {
                packet[i]=packetArray.get(i);
            }

            Log.d("METADATATEST", "Part: "+String.valueOf(part));

            Log.d("METADATATEST", DalsatiaDeviceUtility.getStringFromByteVector(packet));

            return packet;
        }

        /**
         * Maps a tag index to its constant name for log output; any index outside 0-33 gives
         * "UNKNOWN TAG".
         */
        public static String getStringForMetaDataTag(int tag) {
                    switch(tag) {
                        case 0:
                                return "CORDEVICE_UM_TAG_DATASETNAME";
                        case 1:
                                return "CORDEVICE_UM_TAG_GPS_POSITION";
                        case 2:
                                return "CORDEVICE_UM_TAG_NAME";
                        case 3:
                                return "CORDEVICE_UM_TAG_ADDR";
                        case 4:
                                return "CORDEVICE_UM_TAG_ZIPCODE";
                        case 5:
                                return "CORDEVICE_UM_TAG_ZIPPLACE";
                        case 6:
                                return "CORDEVICE_UM_TAG_ZIPALL";
                        case 7:
                                return "CORDEVICE_UM_TAG_COUNTY";
                        case 8:
                                return "CORDEVICE_UM_TAG_REGION";
                        case 9:
                                return "CORDEVICE_UM_TAG_CITY";
                        case 10:
                                return "CORDEVICE_UM_TAG_COUNTRY";
                        case 11:
                                return "CORDEVICE_UM_TAG_EMAIL";
                        case 12:
                                return "CORDEVICE_UM_TAG_PHONE";
                        case 13:
                                return "CORDEVICE_UM_TAG_CELLPHONE";
                        case 14:
                                return "CORDEVICE_UM_TAG_BUILDINGTYPE";
                        case 15:
                                return "CORDEVICE_UM_TAG_BUILDYEAR";
                        case 16:
                                return "CORDEVICE_UM_TAG_ROOMTYPE";
                        case 17:
                                return "CORDEVICE_UM_TAG_FLOOR";
                        case 18:
                                return "CORDEVICE_UM_TAG_GROUND";
                        case 19:
                                return "CORDEVICE_UM_TAG_VENTILATION";
                        case 20:
                                return "CORDEVICE_UM_TAG_LATLON";
                        case 21:
                                return "CORDEVICE_UM_TAG_NAME_2";
                        case 22:
                                return "CORDEVICE_UM_TAG_ADDR_2";
                        case 23:
                                return "CORDEVICE_UM_TAG_ZIPCODE_2";
                        case 24:
                                return "CORDEVICE_UM_TAG_ZIPPLACE_2";
                        case 25:
                                return "CORDEVICE_UM_TAG_ZIPALL_2";
                        case 26:
                                return "CORDEVICE_UM_TAG_COUNTY_2";
                        case 27:
                                return "CORDEVICE_UM_TAG_REGION_2";
                        case 28:
                                return "CORDEVICE_UM_TAG_CITY_2";
                        case 29:
                                return "CORDEVICE_UM_TAG_COUNTRY_2";
                        case 30:
                                return "CORDEVICE_UM_TAG_EMAIL_2";
                        case 31:
                                return "CORDEVICE_UM_TAG_PHONE_2";
                        case 32:
                                return "CORDEVICE_UM_TAG_CELLPHONE_2";
                        case 33:
                                return "CORDEVICE_UM_TAG_COMPANY_2";

                default:
                    return "UNKNOWN TAG";
            }

        }

        /**
         * Encodes every non-null tag, in tag order, as the record [payload length +
         * 1][tag][payload] into a buffer of CORDEVICE_ASRACP_METADATA_SIZE bytes split into
         * CORDEVICE_UM_SIZE segments. The parsing constructor reads this layout back. For example,
         * a 4-byte value under tag 0 becomes 05 00 followed by the 4 bytes.
         */
        public byte[] getDataFromMetaDataLibrary() {
            byte[] dalsatiaEeFileData = new byte[CORDEVICE_ASRACP_METADATA_SIZE];
            int[] currentPosition = new int[NUM_SEGMENTS_METADATA];

            // Each segment's write cursor starts at its own segment base, so segments fill
            // independently.
            currentPosition[0]=0;
            currentPosition[1]=CORDEVICE_UM_SIZE;
            currentPosition[2]=CORDEVICE_UM_SIZE*2;
            currentPosition[3]=CORDEVICE_UM_SIZE*3;

            int partIdx = 0;
            int dataBlockEnd = CORDEVICE_UM_SIZE*(partIdx+1);
            int currentMetaDataIndex = 0;

            while ( partIdx < NUM_SEGMENTS_METADATA ) {

                dataBlockEnd=CORDEVICE_UM_SIZE*(partIdx+1);

                // The tag index carries across segments. A record that does not fit makes the
                // inner loop break without advancing it, so the same tag is retried at the start
                // of the next segment.
                while ( currentMetaDataIndex < metaData.size() && currentPosition[partIdx] < dataBlockEnd ) {
                    String md = metaData.get(currentMetaDataIndex);

                    if ( md != null ) {
                        byte[] rawData = md.getBytes(Charset.defaultCharset());
                        // A record fits only if at least one byte of the segment would remain
                        // after it. A value too long for an empty segment is retried in every
                        // remaining segment. It is then dropped together with all later tags.
                        if ((rawData.length + 2 + currentPosition[partIdx]) >= dataBlockEnd) {
                            // not enough space in this block, move to next
                            break;
                        }

                        // length (1 byte) and current index (1 byte as well)
                        dalsatiaEeFileData[currentPosition[partIdx]++] = ((byte) (rawData.length + 1));
                        // The tag index is stored as a single byte, which covers every tag below
                        // CORDEVICE_UM_TAG_MAX.
                        dalsatiaEeFileData[currentPosition[partIdx]++] = ((byte) currentMetaDataIndex);

                        for (int i = 0; i < rawData.length; i++) {
                            if (currentPosition[partIdx] >= dataBlockEnd) {
                                // not enough space in this block, move to next
                                break;
                            }

                            dalsatiaEeFileData[currentPosition[partIdx]++] = rawData[i];
                        }
                    }
                    currentMetaDataIndex++;
                }

                // Zero-fills the unused tail of the segment. The parser reads these zeros as
                // length-0 padding and skips them, and getPacketForInstrumentWrite uses them to
                // detect empty segments.
                if ( currentPosition[partIdx] < dataBlockEnd-1 ) {
                    for ( int i = currentPosition[partIdx] ; i < dataBlockEnd ; i++ ) {
                        dalsatiaEeFileData[i]=0;
                    }
                }

                partIdx += 1;
            }
            return dalsatiaEeFileData;
        }

    }

    /**
     * Holds the device clock as calendar fields with a zero-based month. It converts between those
     * fields and the 7-byte characteristic layout: a 2-byte year with the low byte first, then
     * 1-based month, day, hour, minute and second.
     */
    public static class DalsatiaDeviceDateTime {
        int     year;
        int     month;
        int     day;
        int     hours;
        int     minutes;
        int     seconds;

        public void updateFromCharacteristic(BluetoothGattCharacteristic dateTimeCharacteristic) {
            // A value shorter than 7 bytes is ignored, and the fields keep their previous values.
            if (dateTimeCharacteristic.getValue().length<7) return;

            byte[] tmpBuffer = dateTimeCharacteristic.getValue();

            Log.d("update date from c", Arrays.toString(tmpBuffer));


            year = BUILD_UINT16(tmpBuffer[1], tmpBuffer[0]);
            // The 1-based wire month is stored zero-based, so date() and calendar() can pass it
            // straight to Calendar.set.
            month = (tmpBuffer[2] - 1);
            day = (tmpBuffer[3]);
            hours = (tmpBuffer[4]);
            minutes = (tmpBuffer[5]);
            seconds = (tmpBuffer[6]);
        }

        /**
         * Takes the current UTC wall-clock fields and stores them in this object before encoding
         * them. A failed write therefore still leaves the fields updated. Returns whether the
         * device manager accepted the write.
         */
        public boolean writeCurrentDateToCharacteristic(BluetoothGattCharacteristic characteristic, DalsatiaDevice device)
        {
            Calendar c = new GregorianCalendar();
            c.setTimeZone(TimeZone.getTimeZone("UTC"));

            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            hours = c.get(Calendar.HOUR_OF_DAY);
            minutes = c.get(Calendar.MINUTE);
            seconds = c.get(Calendar.SECOND);
            byte[] newTime = new byte[7];
            // The year is split with the low byte at offset 0, the reverse of how
            // updateFromCharacteristic reads it back.
            newTime[1] = ((byte)((year>>8)&0xff));
            newTime[0] = ((byte)((year   )&0xff));
            newTime[2] = ((byte)(month+1));
            newTime[3] = ((byte)day);
            newTime[4] = ((byte)hours);
            newTime[5] = ((byte)minutes);
            newTime[6] = ((byte)seconds);

            Log.d("writeCurrentDateT", Arrays.toString(newTime));

            if (!(device.manager.writeValueOfCharacteristic(characteristic, device.mBtGatt, newTime))) {
                Log.e("Sensor time", "Could not write new sensor time");
                return false;
            } else {
                return true;
            }
        }

        /**
         * Interprets the stored fields as GMT. Milliseconds are not set here, so they come from
         * the time the calendar was created.
         */
        public Date date() {

            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));

            cal.set(year, month, day, hours, minutes, seconds);

            return cal.getTime();

        }

        public Calendar calendar() {
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));

            cal.set(year, month, day, hours, minutes, seconds);

            return cal;
        }
    }

    /**
     * Parses the fixed-layout scan response into raw fields. The getters and print() convert those
     * raw fields through the static scaling helpers, which other classes also use for data set
     * samples.
     */
    public static class DalsatiaDeviceScanData {
        public final static String TAGDSD = "DalsatiaDeviceScanData";

        long fullSerialNo=0;
        long baseRTC;
        int instrumentFlags;
        int currentDataSetLength;
        int radonConcHour;
        int radonConcLongTerm;
        int radonConcOneDay;
        byte temperature;
        byte humidity;
        int pressure;
        byte batteryPercentage;


        /**
         * Returns null when the input is shorter than CORDEVICE_SCANRESPONSE_DATA_LEN. Offsets
         * are: 0-3 serial, 4-7 base RTC, 8-9 data set length, 10-11 long-term radon, 12-13 hourly
         * radon, 14-15 one-day radon, 16 temperature, 17 humidity, 18-19 pressure, 20 battery and
         * 21-22 flags. The last byte read is at offset 22.
         */
        public static DalsatiaDeviceScanData parseScanResponseData(byte[] scanRspData) {
            DalsatiaDeviceScanData scanData = new DalsatiaDeviceScanData();

            if ( scanRspData.length < CORDEVICE_SCANRESPONSE_DATA_LEN ) {
                Log.d(TAGDSD,"Scan response data too short ("+scanRspData.length+" bytes) !");
                return null;
            }
            int posDataIndex = 0;
            scanData.fullSerialNo = BUILD_UINT32(scanRspData[posDataIndex+3],scanRspData[posDataIndex+2],scanRspData[posDataIndex+1],scanRspData[posDataIndex]);
            posDataIndex+=4;
            scanData.baseRTC = BUILD_UINT32(scanRspData[posDataIndex+3],scanRspData[posDataIndex+2],scanRspData[posDataIndex+1],scanRspData[posDataIndex]);
            posDataIndex+=4;
            scanData.currentDataSetLength = BUILD_UINT16(scanRspData[posDataIndex+1],scanRspData[posDataIndex]);
            posDataIndex+=2;
            // The long-term radon value precedes the hourly and one-day values on the wire, so
            // reordering these reads would swap the readings.
            scanData.radonConcLongTerm = BUILD_UINT16(scanRspData[posDataIndex+1],scanRspData[posDataIndex]);
            posDataIndex+=2;
            scanData.radonConcHour = BUILD_UINT16(scanRspData[posDataIndex+1],scanRspData[posDataIndex]);
            posDataIndex+=2;
            scanData.radonConcOneDay = BUILD_UINT16(scanRspData[posDataIndex+1],scanRspData[posDataIndex]);
            posDataIndex+=2;
            // Temperature and humidity are single coded bytes, stored signed here; their scaling
            // helpers mask them back to 0-255.
            scanData.temperature = scanRspData[posDataIndex];
            posDataIndex+=1;
            scanData.humidity = scanRspData[posDataIndex];
            posDataIndex+=1;
            scanData.pressure = BUILD_UINT16(scanRspData[posDataIndex+1],scanRspData[posDataIndex]);

            posDataIndex+=2;
            scanData.batteryPercentage = scanRspData[posDataIndex];

            posDataIndex+=1;
            scanData.instrumentFlags = BUILD_UINT16(scanRspData[posDataIndex+1],scanRspData[posDataIndex]);

            return scanData;
        }

        /**
         * Treats the argument as seconds after the fixed UTC base instant built by cal.set. For
         * example, 86400 gives exactly one day after that base.
         */
        public static Date getDateFromSeconds( long seconds ) {
            GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            // clear() zeroes every field, including milliseconds, so the base instant does not
            // inherit the current time of day.
            cal.clear();
            cal.set(1904,0,1);
            long baseTime = cal.getTimeInMillis();
            long useTime = baseTime+seconds*1000;
            return new Date(useTime);
        }


        public int getInstrumentFlags() {
            return instrumentFlags;
        }

        public long getFullSerialNo() {
            return fullSerialNo;
        }

        public long getBaseRTC() {
            return baseRTC;
        }

        public int getCurrentDataSetLength() {
            return currentDataSetLength;
        }

        /**
         * Returns the raw 16-bit code, unlike getRadonConcHour, which decodes its value to Bq
         * through getRadonLevelFromScanRspDataBq.
         */
        public int getRadonConcLongTerm() {
            return radonConcLongTerm;
        }

        public float getRadonConcHour() {
            return getRadonLevelFromScanRspDataBq(radonConcHour);
        }

        public int getRadonConcOneDay() {
            return radonConcOneDay;
        }

        public float getTemperature() {
            return getTemperatureFromScanRspData(temperature);
        }

        static public float getHumidityFromDataSetData(int humidityFromRecord) { return ((float) humidityFromRecord)/100.0f; }

        static public float getTemperatureFromDataSetData(int temperatureFromRecord) { return ((float)temperatureFromRecord)/100.0f; }
        static public float getPressureFromDataSetData(long pressureFromRecord) { return ((float)pressureFromRecord)/10.0f; }

        static public float getHumidityFromScanRspData(byte humidityFromScanRspData) { return (humidityFromScanRspData&0xff)*0.5f; }




        public float getHumidity() {
            return getHumidityFromScanRspData(humidity);
        }


        /**
         * Applies the scan scaling and then divides by 10 again. For example, raw 50000 gives 1000
         * and then 100.0. print() logs the value without the extra division.
         */
        public float getPressure() { return getPressureFromScanRspData(pressure) / 10.0f; }

        /**
         * For example, raw 50000 times 0.02 gives 1000.0.
         */
        static public float getPressureFromScanRspData(int pressureFromScanRspData) { return (pressureFromScanRspData&0xffff)*0.02f; }

        /**
         * Decodes an unsigned byte at 0.2 per step with a -5 offset. For example, 0x7D (125) gives
         * 25 - 5 = 20.0, and 0xFF gives 46.0.
         */
        static public float getTemperatureFromScanRspData(byte temperatureFromScanRspData) {
            return (temperatureFromScanRspData&0xff)*0.2f-5.0f;
        }

        /**
         * Decodes a 16-bit code piecewise: each region doubles the step of the one before. Codes
         * above the last region map to four fixed values, and anything else maps to 0.
         */
        static public float getRadonLevelFromScanRspDataBq(int radonFromScanRspData) {
            float concBq=0.0f;

            // Within the second branch, a raw value such as 0x4005 gives 16384 + 2 × 5 = 16394.
            // Within the third branch, 0x8010 gives 49152 + 4 × 16 = 49216.
            if ( radonFromScanRspData < CORDEVICE_RADON_16_BIT_CODING_THR_ONE ) {
                // linear region [0..16383] Bq
                concBq = radonFromScanRspData;
            } else if ( radonFromScanRspData < CORDEVICE_RADON_16_BIT_CODING_THR_TWO ) {
                // 2nd region [0x4000..0x8000) : 2 Bq / tick, values: [16384..49152) Bq
                concBq = 16384.0f+2*((radonFromScanRspData)&0x3fff);
            } else if ( radonFromScanRspData < CORDEVICE_RADON_16_BIT_CODING_THR_FOUR ) {
                // 3rd region [0x8000..0xc000) : 4 Bq / tick, values: [49152..114688) Bq
                concBq = 49152.0f+4*((radonFromScanRspData-0x8000)&0x3fff);
            } else if ( radonFromScanRspData < CORDEVICE_RADON_16_BIT_CODING_THR_EIGHT ) {
                // 4th region [0xc000..0xff00) : 8 Bq / tick, values [114688..243712) Bq
                concBq = 114688.0f+8*((radonFromScanRspData-0xc000)&0x3fff);
            } else if ( radonFromScanRspData == CORDEVICE_RADON_16_BIT_CODING_UP_TO_6_HRS ) {
                // special state value, passed through as is
                concBq = 65532.0f;
            } else if ( radonFromScanRspData == CORDEVICE_RADON_16_BIT_CODING_UP_TO_12_HRS ) {
                // special state value, passed through as is
                concBq = 65533.0f;
            } else if ( radonFromScanRspData == CORDEVICE_RADON_16_BIT_CODING_UP_TO_18_HRS ) {
                // special state value, passed through as is
                concBq = 65534.0f;
            } else if ( radonFromScanRspData == CORDEVICE_RADON_16_BIT_CODING_UP_TO_24_HRS ) {
                // special state value, passed through as is
                concBq = 65535.0f;
            } else {
                // unknown value
                concBq = 0.0f;
            }

            return concBq;
        }


        public byte getBatteryPercentage() { return batteryPercentage; }

        /**
         * Only the low byte of the 16-bit flag word is tested, because of the cast to byte.
         */
        public boolean isLocked() {
            byte flags = (byte)instrumentFlags;

            if ( (flags&CORDEVICE_INST_FLAG_LOCK_SET)==CORDEVICE_INST_FLAG_LOCK_SET	) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Like isLocked, this tests the flag constant only against the low byte of the flag word.
         */
        public boolean hasError() {
            byte flags = (byte)instrumentFlags;

            return ((flags&CORDEVICE_INST_FLAG_ERROR_SET)==CORDEVICE_INST_FLAG_ERROR_SET);
        }


        /**
         * Logs each field decoded next to its raw hex value. The base time is derived from baseRTC
         * by getDateFromSeconds.
         */
        public void print() {
            Log.d(TAGDSD,"Device Scan Data :");
            Log.d(TAGDSD,String.format("Full Serial Number : %d(0x%x)",fullSerialNo,fullSerialNo));
            Date basetime = getDateFromSeconds(baseRTC);
            Log.d(TAGDSD, "Base time : " +basetime + String.format(" (0x%x)",baseRTC));
            Log.d(TAGDSD, "Data Set Length : " + currentDataSetLength +" " + basetime+String.format(" (0x%x)",currentDataSetLength));
            Log.d(TAGDSD, "Radon Long Term Conc. : " +getRadonLevelFromScanRspDataBq(radonConcLongTerm) + String.format(" (0x%x)",radonConcLongTerm));
            Log.d(TAGDSD, "Radon Last Hour Conc. : " +getRadonLevelFromScanRspDataBq(radonConcHour)+String.format(" (0x%x)",radonConcHour));
            Log.d(TAGDSD, "Radon Last Day Conc. : " +getRadonLevelFromScanRspDataBq(radonConcOneDay)+String.format(" (0x%x)",radonConcOneDay));
            Log.d(TAGDSD, "Temperature : " +getTemperatureFromScanRspData(temperature)+String.format(" (0x%x)",temperature));
            Log.d(TAGDSD, "Humidity : " +getHumidityFromScanRspData(humidity) + " %rH "+ String.format(" (0x%x)",humidity));
            Log.d(TAGDSD, "Pressure : " +getPressureFromScanRspData(pressure) + String.format(" (0x%x)",pressure));
            Log.d(TAGDSD, "Battery Level : " +batteryPercentage+"%" );
            Log.d(TAGDSD, "Instrument Flags : " + String.format("%04x",instrumentFlags));
        }

    }

}
