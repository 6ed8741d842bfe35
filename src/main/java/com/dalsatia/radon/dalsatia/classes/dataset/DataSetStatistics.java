/*
 * Summarises a list of DataSetSample objects into twelve floats: the maximum, minimum and mean of
 * the radon, temperature, humidity and pressure values. The constructor does all the work at once.
 * calculateStatistics copies each of the four values into its own float array, then runs maxFloat,
 * minFloat and meanFloat over each array and stores the results in the fields. The getters return
 * these stored values. The setters overwrite them directly, and nothing recalculates them
 * afterwards.
 */
package com.dalsatia.radon.dalsatia.classes.dataset;

import java.util.ArrayList;

// Calculate the mean, min, max values of the samples of the passed sample ArrayList
public class DataSetStatistics {
    private float maxRadon;
    private float minRadon;
    private float meanRadon;

    private float maxTemp;
    private float minTemp;
    private float meanTemp;

    private float maxHum;
    private float minHum;
    private float meanHum;

    private float maxPress;
    private float minPress;
    private float meanPress;


    /**
     * The list must hold at least one sample. With an empty list, maxFloat reads index 0 of a
     * zero-length array and the constructor throws ArrayIndexOutOfBoundsException.
     */
    public DataSetStatistics(ArrayList<DataSetSample> samples) {
        calculateStatistics(samples);
    }


    private void calculateStatistics(ArrayList<DataSetSample> samples) {
        // All four arrays are sized to the sample count, so index i in each of them comes from the
        // same sample.
        float[] radonMeasurements = new float[samples.size()];
        float[] temperatureMeasurements = new float[samples.size()];
        float[] humidityMeasurements = new float[samples.size()];
        float[] pressureMeasurements = new float[samples.size()];

        // Put all values from the samples into a float array to calculate the max, min, mean value
        for (int i = 0; i < samples.size(); i++) {
            DataSetSample sample = samples.get(i);
            radonMeasurements[i] = sample.radon;
            temperatureMeasurements[i] = sample.temperature;
            humidityMeasurements[i] = sample.humidity;
            pressureMeasurements[i] = sample.pressure;
        }

        // Calculate the statistics values from the sample values
        maxRadon = maxFloat(radonMeasurements);
        minRadon = minFloat(radonMeasurements);
        meanRadon = meanFloat(radonMeasurements);

        maxTemp = maxFloat(temperatureMeasurements);
        minTemp = minFloat(temperatureMeasurements);
        meanTemp = meanFloat(temperatureMeasurements);

        maxHum = maxFloat(humidityMeasurements);
        minHum = minFloat(humidityMeasurements);
        meanHum = meanFloat(humidityMeasurements);

        maxPress = maxFloat(pressureMeasurements);
        minPress = minFloat(pressureMeasurements);
        meanPress = meanFloat(pressureMeasurements);
    }


    /**
     * Adds the values in order into a float and divides by the count, e.g. {1.0, 2.0, 6.0} gives
     * 9.0 / 3 = 3.0. A zero-length array gives 0 / 0, which is NaN for floats. The running sum is
     * single precision, so long arrays of large values lose low-order digits.
     */
    public float meanFloat(float[] array) {
        float sum = 0;
        for (float value : array) {
            sum = sum + value;
        }
        return (sum / array.length);
    }


    /**
     * Seeds the running maximum with the first element and scans the rest, replacing it only on a
     * strictly greater value, so {4, 9, 2} gives 9. A NaN element never compares greater, so it is
     * skipped unless it is the first element, in which case NaN is returned.
     */
    public float maxFloat(float[] array) {
        float currentMax = array[0];
        for (int i = 1; i < array.length; i++) {
            if (currentMax < array[i]) {
                currentMax = array[i];
            }
        }
        return currentMax;
    }


    /**
     * Works like maxFloat with the comparison reversed, so {4, 9, 2} gives 2. It also needs at
     * least one element, since array[0] is read unconditionally.
     */
    public float minFloat(float[] array) {
        float currentMin = array[0];
        for (int i = 1; i < array.length; i++) {
            if (currentMin > array[i]) {
                currentMin = array[i];
            }
        }
        return currentMin;
    }


    public float getMaxRadon() {
        return maxRadon;
    }


    /**
     * Each setter replaces only its own value and leaves the other statistics alone, so after
     * manual changes a stored max can end up below its min.
     */
    public void setMaxRadon(float maxRadon) {
        this.maxRadon = maxRadon;
    }


    public float getMinRadon() {
        return minRadon;
    }


    public void setMinRadon(float minRadon) {
        this.minRadon = minRadon;
    }


    public float getMeanRadon() {
        return meanRadon;
    }


    public void setMeanRadon(float meanRadon) {
        this.meanRadon = meanRadon;
    }


    public float getMaxTemp() {
        return maxTemp;
    }


    public void setMaxTemp(float maxTemp) {
        this.maxTemp = maxTemp;
    }


    public float getMinTemp() {
        return minTemp;
    }


    public void setMinTemp(float minTemp) {
        this.minTemp = minTemp;
    }


    public float getMeanTemp() {
        return meanTemp;
    }


    public void setMeanTemp(float meanTemp) {
        this.meanTemp = meanTemp;
    }


    public float getMaxHum() {
        return maxHum;
    }


    public void setMaxHum(float maxHum) {
        this.maxHum = maxHum;
    }


    public float getMinHum() {
        return minHum;
    }


    public void setMinHum(float minHum) {
        this.minHum = minHum;
    }


    public float getMeanHum() {
        return meanHum;
    }


    public void setMeanHum(float meanHum) {
        this.meanHum = meanHum;
    }


    public float getMaxPress() {
        return maxPress;
    }


    public void setMaxPress(float maxPress) {
        this.maxPress = maxPress;
    }


    public float getMinPress() {
        return minPress;
    }


    public void setMinPress(float minPress) {
        this.minPress = minPress;
    }


    public float getMeanPress() {
        return meanPress;
    }


    public void setMeanPress(float meanPress) {
        this.meanPress = meanPress;
    }
}
