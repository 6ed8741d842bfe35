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
	 * Builds a 9-byte command: five single bytes, then Arg4 and Arg5 as 16-bit values, each low
	 * byte first.
	 */
	public static byte[] buildASRACPCommandFormatA(byte bASRCommandType, byte bASRSubCommand, byte bArg1, byte bArg2, byte bArg3, int Arg4, int Arg5){

		byte[] format = {bASRCommandType, bASRSubCommand, bArg1, bArg2, bArg3, DalsatiaDeviceDefines.GET_LOW_BYTE_FROM_UINT16(Arg4), DalsatiaDeviceDefines.GET_HIGH_BYTE_FROM_UINT16(Arg4), DalsatiaDeviceDefines.GET_LOW_BYTE_FROM_UINT16(Arg5),DalsatiaDeviceDefines.GET_HIGH_BYTE_FROM_UINT16(Arg5)};
		return format;
	}

	/**
	 * Always 19 bytes: 0xf8, the 16-bit opcode low byte first, then up to 16 operand bytes, with
	 * the rest zero. A longer operand makes arraycopy throw.
	 */
	public static byte[] buildASRACPCommandFormatV(int opcode, byte operand[]){

		byte[] format = new byte[19];
		format[0] = (byte) 0xf8;
		format[1] = DalsatiaDeviceDefines.GET_LOW_BYTE_FROM_UINT16(opcode);
		format[2] = DalsatiaDeviceDefines.GET_HIGH_BYTE_FROM_UINT16(opcode);

		System.arraycopy(operand, 0, format, 3,  operand.length);

		return format;
	}


	/**
	 * 6 argument bytes plus 13 zero bytes give the same 19-byte length as format V, with opcode 1
	 * stored low byte first.
	 */
	public static byte[] buildASRACPCommandVendorDelayDurationDelay(byte curCaptureDelay1, byte curCaptureDelay2, byte curCaptureDelay3){

		byte[] argument = {(byte) 0xf8, (byte)1, (byte)0, curCaptureDelay1, curCaptureDelay2, curCaptureDelay3};
		byte[] result = new byte[argument.length + 13];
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

		Byte[] sessionValuesBytes  = new Byte[list.size()];   
		sessionValuesBytes = list.toArray(sessionValuesBytes);
		byte[] results  = new byte[sessionValuesBytes.length];   
		for (int i = 0 ; i < results.length ; i++){
			results[i] = sessionValuesBytes[i];
		}
		return results;
	}

	// Encodes a duration in seconds as a one-byte code: hours, then days, then two-week steps
	public static byte calculateDuration(int seconds){
		int hours = seconds / 3600;
		if (hours < 168){
			return (byte) (hours);
		}
		else{
			int days = (hours/24);
			if (days < 64){
				days -= 7;
				return (byte) (days + 168);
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
			return (byte) (minutes / 15);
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
		if (length < 32768){
			result = (float)length / 12.0f;
		}
		else if (length < 65535){
			result = ((float)(length - 32768) / 4.0f) + (32768.0f / 12.0f);
		}
		else if (length == 65535){
			result = 10923.0f;
		}
		else{
			result = 0;
		}
		return result;

	}

	public static byte[] buildASRACPCommandFirmWareUpdate(byte commandArg, int value1, int value2){
		// The 16 operand bytes exactly fill the 19-byte format V frame after the opcode.
		return buildASRACPCommandFormatV(2,new byte[]{commandArg, 0, DalsatiaDeviceDefines.GET_LOW_BYTE_FROM_UINT16(value1),DalsatiaDeviceDefines.GET_HIGH_BYTE_FROM_UINT16(value1),DalsatiaDeviceDefines.GET_LOW_BYTE_FROM_UINT16(value2),DalsatiaDeviceDefines.GET_HIGH_BYTE_FROM_UINT16(value2),0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

	}
}
