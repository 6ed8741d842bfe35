package com.qualerex;

import java.util.List;

public class DalsatiaDeviceUtility {

	/**
	 * Prints each byte as "0x" plus unsigned hex, comma-separated; e.g. {1, -1} gives "0x1,0xff",
	 * and an empty array gives "".
	 */
	public static String getStringFromByteVector(byte[] vector){
		String retString = "";
		for (int i = 0 ; i < vector.length ; i++){
			retString  += String.format("0x%x",vector[i]);
			if (i < vector.length - 1){
				retString += ",";
			}
		}
		return retString;
	}

	

	/**
	 * Builds a 9-byte command: five single bytes, then minRecordSeq and maxRecordSeq as 16-bit
	 * values, each low byte first.
	 */
	public static byte[] buildASRACPCommandFormatA(byte bASRCommandType, byte bOperator, byte bFlags, byte bSensorIndex, byte bDataSetIndex, int minRecordSeq, int maxRecordSeq){

		return new byte[]{bASRCommandType, bOperator, bFlags, bSensorIndex, bDataSetIndex, DalsatiaDeviceDefines.GET_LOW_BYTE_FROM_UINT16(minRecordSeq), DalsatiaDeviceDefines.GET_HIGH_BYTE_FROM_UINT16(minRecordSeq), DalsatiaDeviceDefines.GET_LOW_BYTE_FROM_UINT16(maxRecordSeq),DalsatiaDeviceDefines.GET_HIGH_BYTE_FROM_UINT16(maxRecordSeq)};
	}

	/**
	 * Always 19 bytes: 0xf8, the 16-bit command low byte first, then up to 16 operand bytes, with
	 * the rest zero. A longer operand makes arraycopy throw.
	 */
	public static byte[] buildASRACPCommandFormatV(int command, byte operand[]){

		byte[] format = new byte[DalsatiaDeviceDefines.CORDEVICE_ASRACP_FORMAT_V_LEN];
		format[0] = (byte) DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPCODE_DALSATIA_VEND_SETUP_INST;
		format[1] = DalsatiaDeviceDefines.GET_LOW_BYTE_FROM_UINT16(command);
		format[2] = DalsatiaDeviceDefines.GET_HIGH_BYTE_FROM_UINT16(command);

		System.arraycopy(operand, 0, format, DalsatiaDeviceDefines.CORDEVICE_ASRACP_FORMAT_V_PARAMETERS_OFF,  operand.length);

		return format;
	}


	/**
	 * 6 argument bytes plus 13 zero bytes give the same 19-byte length as format V, with command 1
	 * stored low byte first.
	 */
	public static byte[] buildASRACPCommandVendorDelayDuration(byte delayCode, byte durationCode, byte startupFlags){

		byte[] argument = {(byte) DalsatiaDeviceDefines.CORDEVICE_ASRACP_OPCODE_DALSATIA_VEND_SETUP_INST, (byte) DalsatiaDeviceDefines.CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_DELAY_DURATION_OFF, (byte)0, delayCode, durationCode, startupFlags};
		byte[] result = new byte[argument.length + DalsatiaDeviceDefines.CORDEVICE_DD_PADDING_LEN];
		for (int i = 0 ; i < result.length ; i++){
			if (i < argument.length){
				result[i] = argument[i];
			}
			else{
				result[i] = 0;
			}
		}
		return result;

	}


	/**
	 * A null element fails when it is unboxed into the primitive array.
	 */
	public static byte[] convertListToByteArray(List<Byte> list){

		Byte[] listBytes  = new Byte[list.size()];   
		listBytes = list.toArray(listBytes);
		byte[] results  = new byte[listBytes.length];   
		for (int i = 0 ; i < results.length ; i++){
			results[i] = listBytes[i];
		}
		return results;
	}

	// Encodes a duration in seconds as a one-byte code: hours, then days, then two-week steps
	public static byte calculateDuration(int seconds){
		int hours = seconds / 3600;
		if (hours < DalsatiaDeviceDefines.CORDEVICE_DD_DURATION_MAX_HOURS){
			return (byte) (hours);
		}
		else{
			int days = (hours/24);
			if (days < 64){
				days -= 7;
				return (byte) (days + DalsatiaDeviceDefines.CORDEVICE_DD_DURATION_MAX_HOURS);
			}
			else{
				days += 7;

				int dayCount = days/14;
				if (dayCount > 35){
					return 0;
				}
				else{
					dayCount += 220;
					return (byte) dayCount;
				}
			}
		}
	}

	// Encodes a delay in seconds as a one-byte code: quarter hours below 16 hours, whole hours above
	public static byte calculateDelay(int seconds){
		int minutes = seconds / 60;
		if (minutes < 960){
			return (byte) (minutes / DalsatiaDeviceDefines.CORDEVICE_DD_DELAY_PER_BIT_IN_MINUTES);
		}
		else{
			int hours = minutes / 60;

			if (hours > 79){

				return 127;

			}
			else{


				hours -= 16;//codes from 64 on count whole hours starting at 16 hours
				return (byte) (64 + hours);

			}
		}
	}

	/**
	 * Below 32768 each unit counts 1/12; from there up to 65534 each counts 1/4 on top of 2730.67.
	 * E.g. 40000 gives 1808 + 2730.67 = 4538.67.
	 */
	public float getDataSetLengthLength(int length){
		float result;
		if (length < DalsatiaDeviceDefines.CORDEVICE_DURATION_16_BIT_CODING_LENGTH_ALGO_THR_ONE){
			result = (float)length / 12.0f;
		}
		else if (length < DalsatiaDeviceDefines.CORDEVICE_DURATION_16_BIT_CODING_LENGTH_ALGO_THR_TWO){
			result = ((float)(length - 32768) / 4.0f) + (32768.0f / 12.0f);
		}
		else if (length == DalsatiaDeviceDefines.CORDEVICE_DURATION_16_BIT_CODING_LENGTH_ALGO_LONGER){
			result = 10923.0f;
		}
		else{
			result = 0;
		}
		return result;

	}

	public static byte[] buildASRACPCommandFirmWareUpdate(byte commandArg, int startIndex, int numWrites){
		// The 16 operand bytes exactly fill the 19-byte format V frame after the command.
		return buildASRACPCommandFormatV(DalsatiaDeviceDefines.CORDEVICE_ASRACP_VEND_SPECIFIC_CMD_FW_UPDATE,new byte[]{commandArg, 0, DalsatiaDeviceDefines.GET_LOW_BYTE_FROM_UINT16(startIndex),DalsatiaDeviceDefines.GET_HIGH_BYTE_FROM_UINT16(startIndex),DalsatiaDeviceDefines.GET_LOW_BYTE_FROM_UINT16(numWrites),DalsatiaDeviceDefines.GET_HIGH_BYTE_FROM_UINT16(numWrites),0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

	}
}
