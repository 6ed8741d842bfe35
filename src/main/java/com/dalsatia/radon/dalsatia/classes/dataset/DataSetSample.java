/*
 * One reading of radon, long-term radon, temperature, humidity, pressure and a tampering flag,
 * with public fields so MeasurementData can convert them in place.
 */
package com.dalsatia.radon.dalsatia.classes.dataset;

public class DataSetSample implements java.io.Serializable {
    private static int nextID = 0;
    int sampleID;
    public float radon;
    public float longTermRadon;
    public float temperature;
    public float humidity;
    public float pressure;
    public boolean tampering;

    DataSetSample(float radon, float longTermRadon, float temperature, float humidity, float pressure, boolean tampering) {
        // Each construction takes the next value of a static counter that starts at 0 per process
        // and is not serialized.
        sampleID = nextID++;
        this.radon = radon;
        this.longTermRadon = longTermRadon;
        this.temperature = temperature;
        this.humidity = humidity;
        this.pressure = pressure;
        this.tampering = tampering;
    }

    /**
     * Without that argument, tampering keeps Java's default of false.
     */
    DataSetSample(float radon, float longTermRadon, float temperature, float humidity, float pressure) {
        sampleID = nextID++;
        this.radon = radon;
        this.longTermRadon = longTermRadon;
        this.temperature = temperature;
        this.humidity = humidity;
        this.pressure = pressure;
    }
}
