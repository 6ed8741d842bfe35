/*
 * Round-trips one measurement through Cache's file and checks that loading finds it only by its id
 * and start date, and returns it in the radon units set on UserProfile. UserProfile.create runs
 * before Cache.create, and a second Cache.create forces the load to come from disk. The assertions
 * expect US units to divide radon by 37 (148 to 4, mean 111 to 3) and to turn temperature from
 * Celsius to Fahrenheit (30 to 86, mean 25 to 77). Pressure is expected unchanged in both unit
 * systems (mean 101.5).
 */
package com.dalsatia.radon.dalsatia.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalsatia.radon.dalsatia.classes.chartdata.MeasurementData;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetSample;
import com.dalsatia.radon.dalsatia.views.ChartDataContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * DataSetSample's constructor is not public, so reflection makes it accessible. The values in
     * each chart container repeat the matching sample fields, so the samples and the chart
     * averages agree.
     */
    private static MeasurementData measurement(Date start) throws Exception {
        Constructor<DataSetSample> sample = DataSetSample.class.getDeclaredConstructor(
                float.class, float.class, float.class, float.class, float.class, boolean.class);
        sample.setAccessible(true);
        ArrayList<DataSetSample> samples = new ArrayList<>();
        samples.add(sample.newInstance(74f, 37f, 20f, 40f, 101f, false));
        samples.add(sample.newInstance(148f, 74f, 30f, 50f, 102f, false));
        return new MeasurementData(7L, start, samples,
                new ChartDataContainer(new ArrayList<>(Arrays.asList(20f, 30f)), start),
                new ChartDataContainer(new ArrayList<>(Arrays.asList(40f, 50f)), start),
                new ChartDataContainer(new ArrayList<>(Arrays.asList(101f, 102f)), start),
                new ChartDataContainer(new ArrayList<>(Arrays.asList(74f, 148f)), start));
    }

    @Test
    public void savedMeasurementsComeBackFromTheFileInTheUsersUnits() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserProfile.create(app);
        Date start = new Date(1700000000000L);
        Cache.create(app);
        Cache.getInstance().saveMeasurements(7L, start, measurement(start));

        Cache.create(app); // a new instance reads the file
        // One hour later does not find the entry, and neither does id 8.
        assertNull(Cache.getInstance().loadMeasurements(7L, new Date(start.getTime() + 3600000L)));
        assertNull(Cache.getInstance().loadMeasurements(8L, start));

        UserProfile.getInstance().radonUnits = UserProfile.METRIC_UNITS;
        MeasurementData si = Cache.getInstance().loadMeasurements(7L, start);
        assertEquals(start, si.getStartDate());
        assertEquals(start, Cache.getInstance().loadMeasurements(7L, new Date(start.getTime() + 433)).getStartDate()); // same second
        assertEquals(148f, si.getSamples().get(1).radon, 1e-4);
        // 111 is the mean of the two radon values, 74 and 148; 45 is the mean of humidity 40 and
        // 50.
        assertEquals(111f, si.getRadon().getPreviousHours(168).getWeightedAverage(), 1e-4);
        assertEquals(45f, si.getHumidity().getPreviousHours(168).getWeightedAverage(), 1e-4);

        UserProfile.getInstance().radonUnits = UserProfile.US_UNITS;
        MeasurementData us = Cache.getInstance().loadMeasurements(7L, start);
        assertEquals(4f, us.getSamples().get(1).radon, 1e-4);
        assertEquals(2f, us.getSamples().get(1).longTermRadon, 1e-4);
        assertEquals(86f, us.getSamples().get(1).temperature, 1e-4);
        assertEquals(3f, us.getRadon().getPreviousHours(168).getWeightedAverage(), 1e-4);
        assertEquals(77f, us.getTemperature().getPreviousHours(168).getWeightedAverage(), 1e-4);
        assertEquals(101.5f, us.getPressure().getPreviousHours(168).getWeightedAverage(), 1e-4);
    }
}
