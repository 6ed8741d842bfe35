/*
 * Checks that ChartDataContainer groups hourly samples into calendar days and months, averages
 * each bucket and weights the overall average by the hours in each bucket. It also checks that a
 * list of fewer than two samples leaves the earlier results in place.
 */
package com.dalsatia.radon.dalsatia.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ChartDataContainerTest {

    // Samples count from one hour after the start: 22:00 and 23:00 on Jan 31, then 00:00 to 02:00 on Feb 1.
    private static ChartDataContainer fiveHoursOverMidnight() {
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.JANUARY, 31, 21, 0, 0);
        return new ChartDataContainer(new ArrayList<>(Arrays.asList(1f, 2f, 3f, 4f, 5f)), start.getTime());
    }

    @Test
    public void daysAndMonthsAreBucketedAndWeightedByTheirHours() {
        ChartDataContainer c = fiveHoursOverMidnight();

        ChartDataResult days = c.getPreviousDays(30);
        assertEquals(Arrays.asList(1.5f, 4f), days.getSamples());
        // Jan 31 holds 2 hours and Feb 1 holds 3, so (1.5*2 + 4*3)/5 = 3, the plain mean of 1 to
        // 5.
        assertEquals((1.5f * 2 + 4f * 3) / 5, days.getWeightedAverage(), 1e-6);
        assertEquals(Arrays.asList(1.5f, 4f), c.getPreviousMonths(12).getSamples());

        ChartDataResult lastDay = c.getPreviousDays(1);
        assertEquals(Arrays.asList(4f), lastDay.getSamples());
        assertEquals(4f, lastDay.getWeightedAverage(), 1e-6);

        ChartDataResult hours = c.getPreviousHours(2);
        assertEquals(Arrays.asList(4f, 5f), hours.getSamples());
        assertEquals(4.5f, hours.getWeightedAverage(), 1e-6);
    }

    @Test
    public void fewerThanTwoSamplesKeepThePreviousResults() {
        ChartDataContainer c = fiveHoursOverMidnight();
        c.updateValuesAndCalculate(new ArrayList<>(Arrays.asList(9f)));
        // The single 9 is ignored; asking for 168 hours when only 5 exist still gives the mean of
        // the original 1 to 5, which is 3.
        assertEquals(3f, c.getPreviousHours(168).getWeightedAverage(), 1e-6);

        c.updateValuesAndCalculate(new ArrayList<>(Arrays.asList(10f, 20f, 30f, 40f, 50f)));
        // 10 to 50 split into 2 and 3 hours as before: (10+20)/2 = 15 and (30+40+50)/3 = 40.
        assertEquals(Arrays.asList(15f, 40f), c.getPreviousDays(30).getSamples());
    }
}
