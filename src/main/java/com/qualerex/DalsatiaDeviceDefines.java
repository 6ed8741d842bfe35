/*
 * Gathers the fixed numbers, byte offsets and Bluetooth UUID strings needed to read a sensor
 * device's advertising payload, build control-point request frames, parse the indications and
 * notifications it returns, lay out firmware image headers and split metadata into segments. A
 * small set of static helpers packs bytes into integers and splits 16-bit values back into bytes,
 * so frames can be assembled and decoded against the offsets defined here. Nothing holds mutable
 * state and no call order is needed; every member is a compile-time constant, a UUID built at
 * class load, or a pure function of its arguments.
 */
package com.qualerex;

import java.util.UUID;

/**
 * Every member is static, so callers use the class name directly; an instance would carry no state
 * of its own.
 */
public class DalsatiaDeviceDefines {

    /**
     * Plain state labels with no fields; any code that relies on ordinal() or on values() order
     * would change behaviour if these entries were reordered or new ones inserted in the middle.
     */
    public enum dalsatiaDeviceState {
        idle,
        countDataSets,
        countRecords,
        retrieveTimeSeriesForAllSensors,
        readMetaData,
        setupNewMeasurement,
        setupNewMeasurementWaitingForOK,
        readFirmwareDateCode,
        readFullSNDelayDuration,
        firmwareUpdateStarting,
        firmwareUpdateOngoing,
        firmwareUpdateEnding,
        readDateCodeFromDataSet
    }

    public static final int CORDEVICE_SCANRESPONSE_DATA_COMPANY_IDENTIFIER = 0x0334;

    /**
     * The scan-response fields tile the payload without gaps: serial 0–3, base RTC 4–7, data set
     * length 8–9, long-term radon 10–11, one-hour radon 12–13, one-day radon 14–15, temperature
     * 16, humidity 17, pressure 18–19, battery 20, instrument flags 21–22.
     */
    public static final int CORDEVICE_SCANRESPONSE_DATA_SERIAL_NUMBER_OFF = 0;
    public static final int CORDEVICE_SCANRESPONSE_DATA_SERIAL_NUMBER_LEN = 4;

    public static final int CORDEVICE_SCANRESPONSE_DATA_DATA_SET_LENGTH_OFF = 8;
    public static final int CORDEVICE_SCANRESPONSE_DATA_DATA_SET_LENGTH_LEN = 2;

    public static final int CORDEVICE_SCANRESPONSE_DATA_RADON_LONG_TERM_OFF = 10;
    public static final int CORDEVICE_SCANRESPONSE_DATA_RADON_LONG_TERM_LEN = 2;

    public static final int CORDEVICE_SCANRESPONSE_DATA_RADON_ONE_DAY_LEN = 2;

    /**
     * The one-day field sits at 14, after the one-hour field at 12, even though it is declared
     * first; check the offset values rather than the declaration order when walking the payload.
     */
    public static final int CORDEVICE_SCANRESPONSE_DATA_RADON_ONE_DAY_OFF = 14;
    public static final int CORDEVICE_SCANRESPONSE_DATA_RADON_ONE_HOUR_LEN = 2;

    public static final int CORDEVICE_SCANRESPONSE_DATA_RADON_ONE_HOUR_OFF = 12;

    public static final int CORDEVICE_SCANRESPONSE_DATA_TEMPERATURE_OFF = 16;
    public static final int CORDEVICE_SCANRESPONSE_DATA_TEMPERATURE_LEN = 1;

    public static final int CORDEVICE_SCANRESPONSE_DATA_HUMIDITY_OFF = 17;
    public static final int CORDEVICE_SCANRESPONSE_DATA_HUMIDITY_LEN = 1;

    public static final int CORDEVICE_SCANRESPONSE_DATA_PRESSURE_OFF = 18;
    public static final int CORDEVICE_SCANRESPONSE_DATA_PRESSURE_LEN = 2;

    public static final int CORDEVICE_SCANRESPONSE_DATA_BATTERY_LEVEL_OFF = 20;
    public static final int CORDEVICE_SCANRESPONSE_DATA_BATTERY_LEVEL_LEN = 1;

    public static final int CORDEVICE_SCANRESPONSE_DATA_LEN_CORR = 2;

    public static final int CORDEVICE_SCANRESPONSE_DATA_INSTRUMENTS_FLAGS_OFF = 21;
    public static final int CORDEVICE_SCANRESPONSE_DATA_INSTRUMENTS_FLAGS_LEN = 2;

    /**
     * Derived from the last field, so it reads 21 + 2 = 23 bytes; moving or resizing the flags
     * field changes the expected payload length with it.
     */
    public static final int CORDEVICE_SCANRESPONSE_DATA_LEN = (CORDEVICE_SCANRESPONSE_DATA_INSTRUMENTS_FLAGS_OFF + CORDEVICE_SCANRESPONSE_DATA_INSTRUMENTS_FLAGS_LEN);

    /**
     * Fills the four-byte gap between the serial number (ending at 3) and the data set length
     * (starting at 8).
     */
    public static final int CORDEVICE_SCANRESPONSE_DATA_BASE_RTC_OFF = 4;
    public static final int CORDEVICE_SCANRESPONSE_DATA_BASE_RTC_LEN = 4;

    /**
     * Positions 0 to 7, one per bit of a byte, unlike the CORDEVICE_INST_FLAG_ masks below, which
     * are already shifted bit values.
     */
    public static final int CORDEVICE_INSTRUMENT_FLAG_USB_CONNECTED = 0;
    public static final int CORDEVICE_INSTRUMENT_FLAG_UNUSED = 1;
    public static final int CORDEVICE_INSTRUMENT_FLAG_COSMIC_REJECT = 2;
    public static final int CORDEVICE_INSTRUMENT_FLAG_BLE_CONNECTED = 3;
    public static final int CORDEVICE_INSTRUMENT_FLAG_USB_COMMUNICATION = 4;
    public static final int CORDEVICE_INSTRUMENT_FLAG_MODE_BUTTON = 5;
    public static final int CORDEVICE_INSTRUMENT_FLAG_ERROR = 6;
    public static final int CORDEVICE_INSTRUMENT_FLAG_ACCMETER = 7;

    /**
     * Single-bit masks 0x01 through 0x20 that can be ORed together or tested with a bitwise AND;
     * the (byte) casts keep them usable in byte expressions.
     */
    public static final byte CORDEVICE_INST_FLAG_ERROR_SET = (byte)(1 << 0);
    public static final byte CORDEVICE_INST_FLAG_RTC_NOT_SET = (byte)(1 << 1);
    public static final byte CORDEVICE_INST_FLAG_WAIT_SET = (byte)(1 << 2);
    public static final byte CORDEVICE_INST_FLAG_FINISHED_SET = (byte)(1 << 3);
    public static final byte CORDEVICE_INST_FLAG_LOCK_SET = (byte)(1 << 4);
    public static final byte CORDEVICE_INST_FLAG_FIXED_DUR_SET = (byte)(1 << 5);

    /**
     * Byte positions inside a metadata block; they index the assembled metadata, not the scan
     * response.
     */
    public static final int CORDEVICE_METADATA_CALIBCERTIFICATE_DATE_POS = 52;
    public static final int CORDEVICE_METADATA_FIRMWARE_DATE_POS = 6;

    /**
     * Request opcodes 0x01 to 0x04 plus two vendor opcodes at 0xf8 and 0xf9; as ints above 0x7f,
     * the vendor values need a (byte) cast when written into a byte frame.
     */
    public static final int CORDEVICE_ASRACP_OPCODE_REPORT_MEASUREMENTS = 0x01;
    public static final int CORDEVICE_ASRACP_OPCODE_DELETE_MEASUREMENTS = 0x02;
    public static final int CORDEVICE_ASRACP_OPCODE_ABORT_OPERATION = 0x03;
    public static final int CORDEVICE_ASRACP_OPCODE_COUNT_MEASUREMENTS = 0x04;
    public static final int CORDEVICE_ASRACP_OPCODE_DALSATIA_VEND_SETUP_INST = 0xf8;
    public static final int CORDEVICE_ASRACP_OPCODE_DALSATIA_VEND_READBACK_INST = 0xf9;

    /**
     * Indication opcodes reuse the request values, so a report request is answered with 0x01 and a
     * vendor setup with 0xf8; byte 0 of an indication selects which layout below applies.
     */
    public static final int CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_REPORT_IA = 0x01;
    public static final int CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_DELETE_IA = 0x02;
    public static final int CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_STATUS_IB = 0x03;
    public static final int CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_COUNT_IC = 0x04;
    public static final int CORDEVICE_ASRACP_INDICATION_OPCODE_FORMAT_VEND_STATUS_IB = 0xf8;

    public static final int CORDEVICE_ASRACP_INDICATION_OPCODE_OFF = 0;

    /**
     * Format IA is 6 bytes: opcode 0, response code 1, record count 2–3, sensor index 4, data set
     * 5.
     */
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IA_LEN = 6;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IA_RESP_CODE_OFF = 1;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IA_NUM_REC_OFF = 2;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IA_CUR_SENSOR_IDX_OFF = 4;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IA_CUR_DATA_SET_OFF = 5;

    /**
     * Format IB carries only the opcode and a response code, 2 bytes in all.
     */
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IB_LEN = 2;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IB_RESP_CODE_OFF = 1;

    /**
     * Format IC extends the IA layout up to byte 5, then adds a two-byte total record count at
     * 6–7, total sensors at 8 and total data sets at 9, giving 10 bytes.
     */
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IC_LEN = 10;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IC_RESP_CODE_OFF = 1;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IC_NUM_REC_OFF = 2;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IC_CUR_SENSOR_IDX_OFF = 4;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IC_CUR_DATA_SET_OFF = 5;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IC_TOTAL_NUM_REC_OFF = 6;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IC_TOTAL_NUM_SENSORS_OFF = 8;
    public static final int CORDEVICE_ASRACP_IND_FORMAT_IC_TOTAL_NUM_SET_OFF = 9;
    /**
     * Operator byte for format A requests, values 0x01 to 0x06, written at
     * CORDEVICE_ASRACP_FORMAT_A_OPERATOR_OFF.
     */
    public static final int CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS = 0x01;
    public static final int CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS_BELOW = 0x02;
    public static final int CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS_ABOVE = 0x03;
    public static final int CORDEVICE_ASRACP_OPERATOR_ALL_RECORDS_WHITIN = 0x04;
    public static final int CORDEVICE_ASRACP_OPERATOR_FIRST_RECORD = 0x05;
    public static final int CORDEVICE_ASRACP_OPERATOR_LAST_RECORD = 0x06;

    /**
     * Format A is 9 bytes: opcode 0, operator 1, flags 2, sensor index 3, data set index 4, then
     * two-byte minimum and maximum record sequence numbers at 5–6 and 7–8.
     */
    public static final int CORDEVICE_ASRACP_FORMAT_A_LEN = 9;
    public static final int CORDEVICE_ASRACP_FORMAT_A_OPCODE_OFF = 0;
    public static final int CORDEVICE_ASRACP_FORMAT_A_OPERATOR_OFF = 1;
    public static final int CORDEVICE_ASRACP_FORMAT_A_FLAGS_OFF = 2;
    public static final int CORDEVICE_ASRACP_FORMAT_A_SENSOR_INDEX_OFF = 3;
    public static final int CORDEVICE_ASRACP_FORMAT_A_DATA_SET_INDEX_OFF = 4;
    public static final int CORDEVICE_ASRACP_FORMAT_A_MIN_RECORD_SEQ_OFF = 5;
    public static final int CORDEVICE_ASRACP_FORMAT_A_MAX_RECORD_SEQ_OFF = 7;

    /**
     * Format V is 19 bytes with the opcode at 0 and the command at 1; parameters run from byte 3,
     * leaving 19 − 3 = 16 parameter bytes.
     */
    public static final int CORDEVICE_ASRACP_FORMAT_V_LEN = 19;
    public static final int CORDEVICE_ASRACP_FORMAT_V_OPCODE_OFF = 0;
    public static final int CORDEVICE_ASRACP_FORMAT_V_COMMAND_OFF = 1;
    public static final int CORDEVICE_ASRACP_FORMAT_V_PARAMETERS_OFF = 3;
    /**
     * Has the same value as CORDEVICE_ASRACP_FORMAT_V_COMMAND_OFF, 1.
     */
    public static final int CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_DELAY_DURATION_OFF = 1;
    public static final int CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_WRITE_BUF16 = 0x03;
    public static final int CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_WRITE_BUF15 = 0x04;
    /**
     * Only bit 7 is set, so it can be ORed onto another operation byte without disturbing bits
     * 0–6.
     */
    public static final int CORDEVICE_ASRACP_WRITE_BUF15_OPERATION_COMMIT = 0x80;
    public static final int CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_FW_UPDATE = 0x02;
    public static final int CORDEVICE_ASRACP_FW_ACTION_UPDATE_START = 0x01;
    public static final int CORDEVICE_ASRACP_FW_ACTION_UPDATE_END = 0x02;

    /**
     * 0xf sets the low four bits, the same as ORing the four ASR "present" flags 0x01, 0x02, 0x04
     * and 0x08; 0x10 is not included.
     */
    public static final byte CORDEVICE_ASRACP_FLAGS_ALL = 0xf;

    /**
     * Full 128-bit UUID strings, in the form UUID.fromString accepts directly.
     */
    public static final String CORDEVICE_BT_OAD_IMAGE_NOTIFY =      "F000FFC1-0451-4000-B000-000000000000";
    public static final String CORDEVICE_BT_OAD_IMAGE_BLOCK_REQ =   "F000FFC2-0451-4000-B000-000000000000";
    public static final int CORDEVICE_BT_UPGRADE_OAD_BLOCK_SIZE =   16;

    /**
     * 32 pages of 4096 bytes give 131072 bytes, which at 16 bytes per block spans 8192 blocks.
     */
    public static final int CORDEVICE_BT_UPGRADE_FLASH_NUM_PAGES =  32;
    public static final int CORDEVICE_BT_UPGRADE_FLASH_PAGE_SIZE =  4096;
    public static final int CORDEVICE_BT_UPGRADE_FLASH_WORD_SIZE =  4;

    /**
     * Each offset below builds on the previous one, so changing a single field width shifts every
     * later field.
     */
    public static final int CORDEVICE_BT_UPGRADE_HEADER_LEN =       16;
    public static final int CORDEVICE_BT_UPGRADE_HEADER_CRC_OFF =   0;
    public static final byte CORDEVICE_BT_UPGRADE_CRC_OFFSET =      0;
    /**
     * The chain gives CRC 0, CRC shadow 2, version 4, size 6, user id 8 (four bytes), image
     * address 12, image type 14, and status 15, the last byte of the 16-byte header.
     */
    public static final int CORDEVICE_BT_UPGRADE_HEADER_CRC_SHDW_OFF = (CORDEVICE_BT_UPGRADE_HEADER_CRC_OFF + 2);
    public static final int CORDEVICE_BT_UPGRADE_HEADER_VER_OFF = (CORDEVICE_BT_UPGRADE_HEADER_CRC_SHDW_OFF + 2);
    public static final int CORDEVICE_BT_UPGRADE_HEADER_SIZE_OFF = (CORDEVICE_BT_UPGRADE_HEADER_VER_OFF + 2);
    public static final int CORDEVICE_BT_UPGRADE_HEADER_USR_ID_OFF = (CORDEVICE_BT_UPGRADE_HEADER_SIZE_OFF + 2);
    public static final int CORDEVICE_BT_UPGRADE_HEADER_IMG_ADDR_OFF = (CORDEVICE_BT_UPGRADE_HEADER_USR_ID_OFF + 4);
    public static final int CORDEVICE_BT_UPGRADE_HEADER_IMG_IMG_TYPE_OFF = (CORDEVICE_BT_UPGRADE_HEADER_IMG_ADDR_OFF + 2);
    public static final int CORDEVICE_BT_UPGRADE_HEADER_IMG_STAT_OFF = (CORDEVICE_BT_UPGRADE_HEADER_IMG_IMG_TYPE_OFF + 1);
    /**
     * Image type codes 0x01 to 0x03, stored in the single byte at
     * CORDEVICE_BT_UPGRADE_HEADER_IMG_IMG_TYPE_OFF.
     */
    public static final int CORDEVICE_BT_UPGRADE_EFL_OAD_IMG_TYPE_APP = 0x01;
    public static final int CORDEVICE_BT_UPGRADE_EFL_OAD_IMG_TYPE_STACK = 0x02;
    public static final int CORDEVICE_BT_UPGRADE_EFL_OAD_IMG_TYPE_BIM = 0x03;


    /**
     * A duration code of zero is reserved for the infinite case, so finite durations have to be
     * coded as non-zero values.
     */
    public static final byte CORDEVICE_DD_DURATION_INFINITE = (byte) 0x00;
    /**
     * Upper limits as unsigned byte values: 0xff = 255, 0xa8 = 168, 0xe0 = 224; a byte read from a
     * frame must go through BUILD_INT before it is compared with them.
     */
    public static final int CORDEVICE_DD_DURATION_MAX = 0xff;
    public static final int CORDEVICE_DD_DURATION_MAX_HOURS = 0xa8;
    public static final int CORDEVICE_DD_DURATION_MAX_DAYS = 0xe0;

    public static final int CORDEVICE_DD_TIME_BETWEEN_SAMPLES = 3600;

    /**
     * The delay code at 0, duration code at 1 and startup flag at 2, plus 13 padding bytes, add up
     * to 16, the same as the parameter room in a format V frame.
     */
    public static final int CORDEVICE_DD_NEW_DELAY_CODE_OFF = 0;
    public static final int CORDEVICE_DD_NEW_DURATION_CODE_OFF = 1;
    public static final int CORDEVICE_DD_PADDING_LEN = 13;

    /**
     * Only bit 7 is set, 0x80.
     */
    public static final int CORDEVICE_DD_DELAY_CODE_SYNC_HOUR = 0x00000080;

    public static final int CORDEVICE_DD_DELAY_PER_BIT_IN_MINUTES = 15;

    /**
     * Distinct bits, so both options together give 0x01 | 0x02 = 0x03 in the byte at
     * CORDEVICE_DD_STARTUP_FLAG_OFF.
     */
    public static final byte CORDEVICE_DD_STARTUP_RESTART_ON_DISCONNECT = 0x01;

    public static final byte CORDEVICE_DD_STARTUP_DISABLE_ON_OFF_BUTTON = 0x02;

    public static final int CORDEVICE_DD_STARTUP_FLAG_OFF = 2;

    /**
     * Tag numbers run from 0 to 33; 256 is one past the largest value an unsigned byte can hold.
     */
    public static final int CORDEVICE_UM_SIZE = 128;
    public static final int CORDEVICE_UM_TAG_DATASETNAME = 0;
    public static final int CORDEVICE_UM_TAG_GPS_POSITION = 1;
    public static final int CORDEVICE_UM_TAG_NAME = 2;
    public static final int CORDEVICE_UM_TAG_ADDR = 3;
    public static final int CORDEVICE_UM_TAG_ZIPCODE = 4;
    public static final int CORDEVICE_UM_TAG_ZIPPLACE = 5;
    public static final int CORDEVICE_UM_TAG_ZIPALL = 6;
    public static final int CORDEVICE_UM_TAG_STATE = 7;
    public static final int CORDEVICE_UM_TAG_REGION = 8;
    public static final int CORDEVICE_UM_TAG_CITY = 9;
    public static final int CORDEVICE_UM_TAG_COUNTRY = 10;
    public static final int CORDEVICE_UM_TAG_EMAIL = 11;
    public static final int CORDEVICE_UM_TAG_PHONE = 12;
    public static final int CORDEVICE_UM_TAG_CELLPHONE = 13;
    public static final int CORDEVICE_UM_TAG_BUILDINGTYPE = 14;
    public static final int CORDEVICE_UM_TAG_BUILDYEAR = 15;
    public static final int CORDEVICE_UM_TAG_ROOMTYPE = 16;
    public static final int CORDEVICE_UM_TAG_FLOOR = 17;
    public static final int CORDEVICE_UM_TAG_GROUND = 18;
    public static final int CORDEVICE_UM_TAG_VENTILATION = 19;
    public static final int CORDEVICE_UM_TAG_LATLON = 20;
    public static final int CORDEVICE_UM_TAG_NAME_2 = 21;
    public static final int CORDEVICE_UM_TAG_ADDR_2 = 22;
    public static final int CORDEVICE_UM_TAG_ZIPCODE_2 = 23;
    public static final int CORDEVICE_UM_TAG_ZIPPLACE_2 = 24;
    public static final int CORDEVICE_UM_TAG_ZIPALL_2 = 25;
    public static final int CORDEVICE_UM_TAG_COUNTY_2 = 26;
    public static final int CORDEVICE_UM_TAG_REGION_2 = 27;
    public static final int CORDEVICE_UM_TAG_CITY_2 = 28;
    public static final int CORDEVICE_UM_TAG_COUNTRY_2 = 29;
    public static final int CORDEVICE_UM_TAG_EMAIL_2 = 30;
    public static final int CORDEVICE_UM_TAG_PHONE_2 = 31;
    public static final int CORDEVICE_UM_TAG_CELLPHONE_2 = 32;
    public static final int CORDEVICE_UM_TAG_COMPANY_2 = 33;
    public static final int CORDEVICE_UM_TAG_MAX = 256;

    /**
     * THR_TWO and LONGER both equal 0xffff, the largest 16-bit value; THR_ONE, 0x8000, is the
     * first value with the top bit set.
     */
    public static final int CORDEVICE_DURATION_16_BIT_CODING_LENGTH_ALGO_THR_ONE = 0x00008000;
    public static final int CORDEVICE_DURATION_16_BIT_CODING_LENGTH_ALGO_LONGER = 0x0000ffff;
    public static final int CORDEVICE_DURATION_16_BIT_CODING_LENGTH_ALGO_THR_TWO = 0x0000ffff;

    /**
     * The thresholds split the 16-bit code space into bands 0x4000 wide, then 0xc000 up to 0xff00,
     * and finally the codes from 0xff00 upward.
     */
    public static final int CORDEVICE_RADON_16_BIT_CODING_THR_ONE = 0x00004000;       // 0 <= value < 0x00004000
    public static final int CORDEVICE_RADON_16_BIT_CODING_THR_TWO = 0x00008000;
    public static final int CORDEVICE_RADON_16_BIT_CODING_THR_FOUR = 0x0000c000;
    public static final int CORDEVICE_RADON_16_BIT_CODING_THR_EIGHT = 0x0000ff00;

    /**
     * The four highest codes, 0xfffc to 0xffff, sit above CORDEVICE_RADON_16_BIT_CODING_THR_EIGHT
     * and have their own names.
     */
    public static final int CORDEVICE_RADON_16_BIT_CODING_UP_TO_6_HRS = 0x0000fffc;
    public static final int CORDEVICE_RADON_16_BIT_CODING_UP_TO_12_HRS = 0x0000fffd;
    public static final int CORDEVICE_RADON_16_BIT_CODING_UP_TO_18_HRS = 0x0000fffe;
    public static final int CORDEVICE_RADON_16_BIT_CODING_UP_TO_24_HRS = 0x0000ffff;

    /**
     * Matches the largest per-sensor length below, the four bytes of the barometric sensor.
     */
    public static final int CORDEVICE_SENSOR_MAX_DATA_LEN = 4;

    /**
     * Regular sensors use indices 0 to 5, and each index has a matching _LEN and _NAME constant.
     */
    public static final int CORDEVICE_SENSOR_INDEX_START_SENSORS = 0;
    public static final int CORDEVICE_SENSOR_INDEX_RD_ONE_DAY_RA = 0;
    public static final int CORDEVICE_SENSOR_INDEX_RD_ONE_DAY_RA_LEN = 2;
    public static final String CORDEVICE_SENSOR_INDEX_RD_ONE_DAY_NAME = "Running 1-day average concentration";
    public static final int CORDEVICE_SENSOR_INDEX_RD_ONE_HOUR_RA = 1;
    public static final int CORDEVICE_SENSOR_INDEX_RD_ONE_HOUR_RA_LEN = 2;
    public static final String CORDEVICE_SENSOR_INDEX_RD_ONE_HOUR_NAME = "Last hour radon concentration";
    public static final int CORDEVICE_SENSOR_INDEX_RD_LONG_TERM_RA = 2;
    public static final int CORDEVICE_SENSOR_INDEX_RD_LONG_TERM_RA_LEN = 2;
    public static final String CORDEVICE_SENSOR_INDEX_RD_LONG_TERM_NAME = "Running long-term average radon concentration";
    public static final int CORDEVICE_SENSOR_INDEX_TMP_HOURLY = 3;
    public static final int CORDEVICE_SENSOR_INDEX_TMP_HOURLY_LEN = 2;
    public static final String CORDEVICE_SENSOR_INDEX_TMP_HOURLY_NAME = "Temperature Sensor";
    public static final int CORDEVICE_SENSOR_INDEX_HUM_HOURLY = 4;
    public static final int CORDEVICE_SENSOR_INDEX_HUM_HOURLY_LEN = 2;
    public static final String CORDEVICE_SENSOR_INDEX_HUM_HOURLY_NAME = "Humidity Sensor";
    public static final int CORDEVICE_SENSOR_INDEX_BARO_HOURLY = 5;
    public static final int CORDEVICE_SENSOR_INDEX_BARO_HOURLY_LEN = 4;
    public static final String CORDEVICE_SENSOR_INDEX_BARO_HOURLY_NAME = "Barometric Pressure Sensor";
    /**
     * Exclusive end, so a loop over regular sensors runs while the index is below 6.
     */
    public static final int CORDEVICE_SENSOR_INDEX_END_REGULAR_SENSORS = 6;

    /**
     * The special indices 13 and 14 below stay under this limit of 15.
     */
    public static final int CORDEVICE_SENSOR_INDEX_MAX_SENSORS = 15;

    public static final int CORDEVICE_SENSOR_INDEX_META_DATA = 13;
    public static final int CORDEVICE_SENSOR_INDEX_INSTRUMENT_FLAG = 14;
    public static final int CORDEVICE_SENSOR_INDEX_INSTRUMENT_FLAG_LEN = 1;
    public static final String CORDEVICE_SENSOR_INDEX_INSTRUMENT_FLAG_NAME = "Instrument flags";

    /**
     * A data set index of 0 in the request frame selects the current data set.
     */
    public static final int CORDEVICE_ASRACP_DATASET_INDEX_CURRENT = 0;

    /**
     * Notification layout: flags 0, sensor byte count 1, record sequence 2–3, and base time from
     * byte 4 onward.
     */
    public static final int CORDEVICE_ASR_NOT_FORMAT_ASR_FLAGS_OFF = 0;
    public static final int CORDEVICE_ASR_NOT_FORMAT_ASR_NUM_SENSOR_BYTES_OFF = 1;
    public static final int CORDEVICE_ASR_NOT_FORMAT_ASR_RECORD_SEQ_OFF = 2;
    /**
     * Aliased to offset 1, so the sensor index and the sensor byte count share the same byte
     * position.
     */
    public static final int CORDEVICE_ASR_NOT_FORMAT_ASR_SENSOR_INDEX_OFF = CORDEVICE_ASR_NOT_FORMAT_ASR_NUM_SENSOR_BYTES_OFF;
    public static final int CORDEVICE_ASR_NOT_FORMAT_BASE_TIME_START = 4;

    /**
     * Single-bit flags from 0x01 to 0x10, tested against the byte at
     * CORDEVICE_ASR_NOT_FORMAT_ASR_FLAGS_OFF.
     */
    public static final byte CORDEVICE_ASR_NOT_FLAGS_BASE_TIME_PRESENT = 0x01;
    public static final byte CORDEVICE_ASR_NOT_FLAGS_DATA_SET_INDEX_PRESENT = 0x02;
    public static final byte CORDEVICE_ASR_NOT_FLAGS_TIME_OFFSET_FIELD_PRESENT = 0x04;
    public static final byte CORDEVICE_ASR_NOT_FLAGS_SENSOR_STATUS_PRESENT = 0x08;
    public static final byte CORDEVICE_ASR_NOT_FLAGS_CONTAINS_NO_DATA = 0x10;

    public static final int CORDEVICE_ASRACP_DATASET_MAX = 256;

    public static final int CORDEVICE_ASRACP_METADATA_SIZE = 512;
    /**
     * 256 × 10 = 2560, so it moves whenever CORDEVICE_ASRACP_DATASET_MAX changes.
     */
    public static final int CORDEVICE_ASRACP_METADATA_FIRST_LOCATION = (CORDEVICE_ASRACP_DATASET_MAX * 10);
    /**
     * Four full segments of 112 bytes give 448, and the last segment of 64 brings the total to
     * 512, the metadata size.
     */
    public static final int CORDEVICE_ASRACP_METADATA_NUM_SEGMENTS = 5;
    public static final int CORDEVICE_ASRACP_METADATA_SEGMENT_LENGTH = 112;
    public static final int CORDEVICE_ASRACP_METADATA_LAST_SEGMENT_LENGTH = 64;

    /**
     * 224 is 2 × 112; 384 plus one 112-byte segment reaches 496, and 496 plus 16 reaches 512, the
     * metadata size.
     */
    public static final int CORDEVICE_ASRACP_METADATA_MIN_REQ_SEQ_FW_DATE = 224;
    public static final int CORDEVICE_ASRACP_METADATA_MIN_REQ_SEQ_FULL_SN = 320;
    public static final int CORDEVICE_ASRACP_METADATA_MIN_REQ_SEQ_112_BYTES_USER = 384;
    public static final int CORDEVICE_ASRACP_METADATA_MIN_REQ_SEQ_LAST_16_USER = 496;

    /**
     * The last part is 7 metadata bytes plus 8 bytes of zero padding, 15 in all, the same length
     * as the other parts.
     */
    public static final int LENGTH_OF_LAST_PART_METADATA = 7;
    public static final int LENGTH_OF_LAST_PART_ZERO_PADDING = 8;
    public static final int LENGTH_OF_PARTS_METADATA = 15;
    public static final int NUM_PARTS_IN_SEGMENT_METADATA = 9;
    public static final int NUM_SEGMENTS_METADATA = 4;
    public static final int NUM_SEGMENTS_METADATA_BEFORE_MSP_1019 = 1;

    /**
     * Full 128-bit UUID strings; the upper-case hex is fine, because UUID.fromString does not care
     * about case.
     */
    public static final String CORDEVICE_AIR_SENSOR_SERVICE_UUID =              		"B42E2248-ADE7-11E4-89D3-123B93F75CBA";
    public static final String CORDEVICE_AIR_SENSOR_RD_ONE_DAY_RA_CHAR_UUID =        	"B42E01AA-ADE7-11E4-89D3-123B93F75CBA";
    public static final String CORDEVICE_AIR_SENSOR_RD_ONE_HOUR_RA_CHAR_UUID =        "B42E06DC-ADE7-11E4-89D3-123B93F75CBA";
    public static final String CORDEVICE_AIR_SENSOR_RD_LONG_TERM_RA_CHAR_UUID =       "B42E0A4C-ADE7-11E4-89D3-123B93F75CBA";
    /**
     * These use the standard Bluetooth base UUID, with the 16-bit assigned number in the first
     * group.
     */
    public static final String CORDEVICE_AIR_SENSOR_TEMPERATURE_CHAR_UUID =           "00002A6E-0000-1000-8000-00805f9b34fb";
    public static final String CORDEVICE_AIR_SENSOR_DEW_POINT_CHAR_UUID =             "00002A7B-0000-1000-8000-00805f9b34fb";
    public static final String CORDEVICE_AIR_SENSOR_HUMIDITY_CHAR_UUID =              "00002A6F-0000-1000-8000-00805f9b34fb";
    public static final String CORDEVICE_AIR_SENSOR_PRESSURE_CHAR_UUID =              "00002A6D-0000-1000-8000-00805f9b34fb";
    public static final String CORDEVICE_AIR_SENSOR_CURRENT_SENSOR_TIME_UUID =        "00002A08-0000-1000-8000-00805f9b34fb";
    public static final String CORDEVICE_ASR_CHAR_UUID =                              "B42E27AC-ADE7-11E4-89D3-123B93F75CBA";
    public static final String CORDEVICE_ASRACP_CHAR_UUID = 						    "B42E24FA-ADE7-11E4-89D3-123B93F75CBA";
    /**
     * Bare 16-bit short forms; UUID.fromString rejects strings like "180F", so they must be
     * expanded into the base-UUID form before being used as UUID objects.
     */
    public static final String CORDEVICE_BATTERY_SERVICE_UUID = 						"180F";
    public static final String CORDEVICE_BAT_LEVEL_CHAR_UUID = 						"2A19";
    public static final String CORDEVICE_DEVICE_INFORMATION_SERVICE_UUID = 			"180A";
    public static final String CORDEVICE_DIS_SYSTEM_ID_CHAR_UUID = 			        "2A23";
    public static final String CORDEVICE_DIS_MODEL_NUM_CHAR_UUID = 			        "2A24";
    public static final String CORDEVICE_DIS_SERIAL_NUMBER_CHAR_UUID = 	            "2A25";
    public static final String CORDEVICE_DIS_FIRMWARE_REVISION_CHAR_UUID = 		    "2A26";
    public static final String CORDEVICE_DIS_HARDWARE_REVISION_CHAR_UUID = 		    "2A27";
    public static final String CORDEVICE_DIS_SOFTWARE_REVISION_CHAR_UUID = 		    "2A28";
    public static final String CORDEVICE_DIS_MANIF_NAME_CHAR_UUID = 			    "2A29";

    /**
     * The only constant held as a UUID object; it is parsed once when the class loads and is the
     * standard client characteristic configuration descriptor.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Takes a single byte and returns it unsigned, 0 to 255; for
     * example (byte) 0xF0 gives 240, not -16.
     */
    public static int BUILD_INT(byte value) {
        return value & 0xFF;
    }
    /**
     * Signed result: bytes 0xFF and 0xFE give 0xFFFE, which the short cast turns into −2. Masking
     * each byte first keeps sign extension of lsb from overwriting the msb bits.
     */
    public static short BUILD_INT16(byte msb, byte lsb) {
        return (short) ((msb & 0xFF ) <<8 | (lsb & 0xFF));
    }
    /**
     * Unsigned counterpart of BUILD_INT16, returned as an int so that the same bytes 0xFF and 0xFE
     * give 65534 instead of −2.
     */
    public static int BUILD_UINT16(byte msb, byte lsb) {
        return ((msb & 0xFF) << 8) & 0xFF00 | (lsb & 0xFF);
    }
    /**
     * Arguments go from most significant to least significant; the long return type lets values of
     * 0x80000000 and above stay positive.
     */
    public static long BUILD_UINT32(byte msb, byte msmb, byte lsmb, byte lsb) {
        // The shifts run in int arithmetic, so a top byte of 0x80 makes 0x80000000, which is
        // negative; widening it to long sign-extends it to 0xFFFFFFFF80000000, and the &
        // 0xFF000000L mask clears the extra bits, leaving 2147483648.
        return ((msb & 0xFF) << 24L) & 0xFF000000L |
                ((msmb & 0xFF) << 16L) & 0xFF0000L |
                ((lsmb & 0xFF) << 8L) & 0xFF00L |
                (lsb & 0xFF) & 0xFF;
    }

    /**
     * Only bits 8 to 15 count; 0x1234 gives 0x12, and for 0x12345 the higher bits are dropped,
     * giving 0x23.
     */
    public static byte GET_HIGH_BYTE_FROM_UINT16(int val) {
        return (byte)((val & 0xFF00) >> 8);
    }
    /**
     * Keeps bits 0 to 7, so 0x1234 gives 0x34; values above 0x7F come back as negative bytes, for
     * example 0xF0 becomes −16.
     */
    public static byte GET_LOW_BYTE_FROM_UINT16(int val) {
        return (byte)(val & 0xFF);
    }
}
