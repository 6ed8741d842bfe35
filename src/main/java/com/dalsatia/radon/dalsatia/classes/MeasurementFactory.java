/*
 * Builds one MeasurementData from a device data set. Four hourly sensor series (radon,
 * temperature, barometric pressure and humidity) are pulled from the set by sensor index, and
 * pressure is rescaled in place. Each series is wrapped with the set's start date in a
 * ChartDataContainer. These go to the MeasurementData constructor together with the serial number
 * and the samples from SampleFactory. The class holds no state; create is its only entry point.
 */
package com.dalsatia.radon.dalsatia.classes;

import com.dalsatia.radon.dalsatia.classes.chartdata.MeasurementData;
import com.dalsatia.radon.dalsatia.classes.dataset.SampleFactory;
import com.dalsatia.radon.dalsatia.views.ChartDataContainer;
import com.qualerex.DalsatiaDeviceDataTypes;
import com.qualerex.DalsatiaDeviceDefines;

import java.util.ArrayList;

// encapsulate creation of a MeasurementData object from a DalsatiaDataSet
public class MeasurementFactory {

    // create a MeasurementData object from the device serial number and set of measurements
    public static MeasurementData create(long deviceSerialNumber, DalsatiaDeviceDataTypes.DalsatiaDataSet dataSet) {
        // The four extraction calls differ only in the sensor index constant, cast to byte as
        // getArrayListFromDataSet expects.
        ArrayList<Float> radonDataArray =
                DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro.getArrayListFromDataSet(
                        (byte) DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_RD_ONE_HOUR_RA,
                        dataSet);
        ArrayList<Float> temperatureDataArray =
                DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro.getArrayListFromDataSet(
                        (byte) DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_TMP_HOURLY,
                        dataSet);
        ArrayList<Float> pressureDataArray =
                DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro.getArrayListFromDataSet(
                        (byte) DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_BARO_HOURLY,
                        dataSet);
        ArrayList<Float> humidityDataArray =
                DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro.getArrayListFromDataSet(
                        (byte) DalsatiaDeviceDefines.CORDEVICE_SENSOR_INDEX_HUM_HOURLY,
                        dataSet);

        // The pressure is stored in pascals, convert it to kilopascals
        for(int i = 0; i < pressureDataArray.size(); i++) {
            // The list is rewritten in place: get unboxes to float and set replaces element i, so
            // size and order stay the same as the raw series.
            float pascal = pressureDataArray.get(i);
            float kPascal = DalsatiaDeviceDataTypes.DalsatiaDeviceSensorDataPro.pascalTokPascal(pascal);
            pressureDataArray.set(i, kPascal);
        }

        // collect all the measurements in a struct and return the struct
        ChartDataContainer radonData = new ChartDataContainer(radonDataArray, dataSet.getStartDateOfDataSet());
        ChartDataContainer temperatureData = new ChartDataContainer(temperatureDataArray,dataSet.getStartDateOfDataSet());
        ChartDataContainer pressureData = new ChartDataContainer(pressureDataArray,dataSet.getStartDateOfDataSet());
        ChartDataContainer humidityData = new ChartDataContainer(humidityDataArray,dataSet.getStartDateOfDataSet());

        // The argument order here is temperature, humidity, pressure, radon, unlike the extraction
        // order above, so swapping two containers would not be caught by the types. All four
        // containers and the MeasurementData share one start date from the set.
        return new MeasurementData(deviceSerialNumber,
                dataSet.getStartDateOfDataSet(),
                SampleFactory.createSamples(dataSet),
                temperatureData,
                humidityData,
                pressureData,
                radonData);
    }

}
