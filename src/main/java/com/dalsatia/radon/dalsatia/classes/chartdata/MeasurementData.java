/*
 * Bundles one device's measurement run: serial number, start date, the sample list and four chart
 * containers. Values start in SI units. convertFromSiToUsUnits rewrites the radon, long-term radon
 * and temperature of each shared sample object once. It then pushes the new series into the radon
 * and temperature charts and leaves humidity and pressure as they were. hasTampering scans the
 * samples' tampering flags.
 */
package com.dalsatia.radon.dalsatia.classes.chartdata;

import com.dalsatia.radon.dalsatia.classes.dataset.DataSetFormat;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetSample;
import com.dalsatia.radon.dalsatia.views.ChartDataContainer;

import java.util.ArrayList;
import java.util.Date;

public final class MeasurementData implements java.io.Serializable {
    public static final DataSetFormat FORMAT = new DataSetFormat();

    /**
     * True until convertFromSiToUsUnits runs; the early return on it keeps a second call from
     * converting the values twice.
     */
    private boolean isInSi;

    private long deviceSerialNumber;
    private Date startDate;
    private ChartDataContainer temperature;
    private ChartDataContainer humidity;
    private ChartDataContainer pressure;
    private ChartDataContainer radon;
    private ArrayList<DataSetSample> samples;

    public MeasurementData(long deviceSerialNumber, Date startDate, ArrayList<DataSetSample> samples,
                           ChartDataContainer temperature, ChartDataContainer humidity, ChartDataContainer pressure,
                           ChartDataContainer radon) {
        this.isInSi = true;
        this.deviceSerialNumber = deviceSerialNumber;
        this.startDate = startDate;
        this.temperature = temperature;
        this.humidity = humidity;
        this.pressure = pressure;
        this.radon = radon;
        this.samples = samples;
    }

    public long getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public Date getStartDate() {
        return startDate;
    }

    public ChartDataContainer getTemperature() {
        return temperature;
    }

    public ChartDataContainer getHumidity() {
        return humidity;
    }

    public ChartDataContainer getPressure() {
        return pressure;
    }

    public ChartDataContainer getRadon() {
        return radon;
    }

    public ArrayList<DataSetSample> getSamples() {
        return samples;
    }

    public boolean hasTampering() {
        // The first two and last two samples are never checked, and four or fewer samples always
        // report false; with six samples only indices 2 and 3 are tested.
        if(this.samples.size() > 4) {
            for(int i = 2; i < this.samples.size() - 2; ++i) {
                if(samples.get(i).tampering) {
                    return true;
                }
            }
        }
        return false;
    }

    public void convertFromSiToUsUnits() {
        if(!isInSi) {
            return;
        }

        ArrayList<Float> radonChartData = new ArrayList<Float>(samples.size());
        ArrayList<Float> temperatureChartData = new ArrayList<Float>(samples.size());

        for (int i = 0; i < samples.size(); i++) {
            DataSetSample sample = samples.get(i);
            // Samples are changed in place, so the list given to the constructor and returned by
            // getSamples holds US values afterwards; e.g. radon 370 becomes 10 and a temperature
            // of 20 becomes 68.
            sample.radon = FORMAT.siToUsRadonUnits(sample.radon);
            sample.longTermRadon = FORMAT.siToUsRadonUnits(sample.longTermRadon);
            sample.temperature = FORMAT.celsiusToFahrenheit(sample.temperature);

            samples.set(i,sample);
            radonChartData.add(sample.radon);
            temperatureChartData.add(sample.temperature);
        }

        // The chart series are rebuilt from the converted samples, so the radon and temperature
        // charts stay in step with the sample values.
        radon.updateValuesAndCalculate(radonChartData);
        temperature.updateValuesAndCalculate(temperatureChartData);
        isInSi = false;
    }
}
