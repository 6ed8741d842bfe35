/*
 * Turns one DalsatiaDataSet into a list of DataSetSample objects, one per index. createSamples
 * pulls six parallel series out of the data set. Five come by sensor index: hourly radon,
 * long-term radon, hourly temperature, humidity and pressure. The sixth is a list of tamper flags.
 * It logs each series size, trims all series to the shortest one, and builds each sample from the
 * values at the same index. Of the values stored, only pressure is first passed through
 * DataSetFormat.
 */
package com.dalsatia.radon.dalsatia.classes.dataset;

import android.util.Log;

import com.qualerex.DalsatiaDeviceDataTypes;
import com.qualerex.DalsatiaDeviceDefines;

import java.util.ArrayList;

public class SampleFactory {
    private static final String TAG = "DataSet Factory";

    // Create samples from DalsatiaDataSet and return as an Arraylist of DataSetSample
    public static ArrayList<DataSetSample> createSamples(
            DalsatiaDeviceDataTypes.DalsatiaDataSet dalsatiaDataSet) {
        // All logic to get sample values from the dataSet and create samples is done here

        ArrayList rawHourlyRadon = DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro
                .getArrayListFromDataSet((byte) DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_RD_ONE_HOUR_RA, dalsatiaDataSet);
        ArrayList rawHourlyTemperature = DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro
                .getArrayListFromDataSet((byte) DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_TMP_HOURLY, dalsatiaDataSet);
        ArrayList rawHourlyHumidity = DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro
                .getArrayListFromDataSet((byte) DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_HUM_HOURLY, dalsatiaDataSet);
        ArrayList rawHourlyAirPressure = DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro
                .getArrayListFromDataSet((byte) DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_BARO_HOURLY, dalsatiaDataSet);

        ArrayList rawLongTermRadon = DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro
                .getArrayListFromDataSet((byte) DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_RD_LONG_TERM_RA, dalsatiaDataSet);

        // Tamper flags come from a separate call with no sensor index. Their elements are later
        // cast to boolean, so they must be Boolean objects.
        ArrayList rawTamperingDetected = DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro
                .getTamperArrayListFromDataSet(dalsatiaDataSet);

        Log.d(TAG,"hourlyRadon size: " + rawHourlyRadon.size());
        Log.d(TAG,"hourlyTemperature size: " + rawHourlyTemperature.size());
        Log.d(TAG,"hourlyHumidity size: " + rawHourlyHumidity.size());
        Log.d(TAG,"hourlyPressure size: " + rawHourlyAirPressure.size());
        Log.d(TAG,"longTermRadonMeasurement size: " + rawLongTermRadon.size());
        Log.d(TAG,"tampering size: " + rawTamperingDetected.size());


        // Get smallest length to avoid index out of bounds exception
        int[] lengths = new int[6];
        lengths[0] = rawHourlyRadon.size();
        lengths[1] = rawLongTermRadon.size();
        lengths[2] = rawHourlyTemperature.size();
        lengths[3] = rawHourlyHumidity.size();
        lengths[4] = rawHourlyAirPressure.size();
        lengths[5] = rawTamperingDetected.size();

        // Starting from the hourly radon size and keeping the smaller of each entry gives the
        // shortest series. For example, sizes 24, 24, 24, 23, 24, 22 yield 22, and the trailing
        // entries of the longer series are dropped. If any series is empty, no samples are built.
        int minLength = rawHourlyRadon.size();

        for (int length : lengths) {
            if (minLength > length) {
                minLength = length;
            }
        }


        DataSetFormat df = new DataSetFormat();

        ArrayList<DataSetSample> samples = new ArrayList<>();

        // The lists are raw ArrayLists, so each (float) or (boolean) cast unboxes an Object. An
        // element of another type throws ClassCastException here.
        for (int i = 0; i < minLength; i++) {
            DataSetSample sample;
            // Converted temperature and humidity are not used; the samples keep the raw values
            df.rawTempToCelsius((float) rawHourlyTemperature.get
                    (i));
            df.rawHumToRelHum((float) rawHourlyHumidity.get(i));
            // Only pressure is replaced by the result of moveCommaUpOrDown with 3. Radon,
            // temperature and humidity go into the sample as read.
            float pressure = df.moveCommaUpOrDown((float) rawHourlyAirPressure.get(i), 3);

            // Argument order is hourly radon, long-term radon, temperature, humidity, pressure and
            // tamper flag, all taken from index i.
            sample = new DataSetSample(
                    (float) rawHourlyRadon.get(i),
                    (float) rawLongTermRadon.get(i),
                    (float) rawHourlyTemperature.get(i),
                    (float) rawHourlyHumidity.get(i),
                    pressure,
                    (boolean) rawTamperingDetected.get(i));

            samples.add(sample);
        }

        // Returns an empty list, not null, when the shortest series has no entries.
        return samples;
    }


}
