package com.dalsatia.radon.dalsatia.views;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * Holds hourly samples that start at firstSampleDate. It derives per-day, per-week and per-month
 * averages from them, and the weight of each bucket is the number of hourly samples in it.
 */
public class ChartDataContainer implements java.io.Serializable {
    ArrayList<Float> samples = new ArrayList<>();
    Date firstSampleDate = new Date();
    ArrayList<Float> valueArrayH = new ArrayList<>(); // Hour
    ArrayList<Float> valueArrayD = new ArrayList<>(); // Day
    ArrayList<Float> valueArrayW = new ArrayList<>();
    ArrayList<Float> valueArrayM = new ArrayList<>();
    ArrayList<Float> weightArrayD = new ArrayList<>();
    ArrayList<Float> weightArrayW = new ArrayList<>();
    ArrayList<Float> weightArrayM = new ArrayList<>();

    public ChartDataContainer(ArrayList<Float> samples, Date firstSampleDate) {
        setNewValuesAndCalculate(samples, firstSampleDate);
    }

    public ChartDataResult getPreviousHours(int hours) {
        // Each hourly entry counts once, so every weight is 1.0 and the average is a plain mean.
        ArrayList<Float> weights = new ArrayList<>(Collections.nCopies(valueArrayH.size(), 1.0f));
        return getCalculatedValueSlice(valueArrayH, weights, hours);
    }

    public ChartDataResult getPreviousDays(int days) {
        return getCalculatedValueSlice(valueArrayD, weightArrayD, days);
    }

    public ChartDataResult getPreviousWeeks(int weeks) {
        return getCalculatedValueSlice(valueArrayW, weightArrayW, weeks);
    }

    public ChartDataResult getPreviousMonths(int months) {
        return getCalculatedValueSlice(valueArrayM, weightArrayM, months);
    }

    public void setNewValuesAndCalculate(ArrayList<Float> samples, Date firstSampleDate) {
        this.samples.clear();
        this.samples.addAll(samples);
        this.firstSampleDate = firstSampleDate;
        calculateWeightsAndValues();
    }

    /**
     * Unlike setNewValuesAndCalculate, this keeps the existing firstSampleDate, so the new list
     * must start at the same hour.
     */
    public void updateValuesAndCalculate(ArrayList<Float> samples) {
        this.samples.clear();
        this.samples.addAll(samples);
        calculateWeightsAndValues();
    }

    private void calculateWeightsAndValues() {
        // With fewer than two samples nothing is cleared, and the arrays keep the results of the
        // previous calculation.
        if(samples.size() < 2) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstSampleDate);
        // These hold the calendar fields of the bucket currently being filled, starting from the
        // first sample date.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);

        // H array
        valueArrayH.clear();
        // D array
        valueArrayD.clear();
        weightArrayD.clear();
        // W array
        valueArrayW.clear();
        weightArrayW.clear();
        // M array
        valueArrayM.clear();
        weightArrayM.clear();

        // Sample counts and sums for calculation of D, W and M
        float countD = 0.0f;
        float sumD = 0.0f;
        float countW = 0.0f;
        float sumW = 0.0f;
        float countM = 0.0f;
        float sumM = 0.0f;
        // The calendar moves one hour before each sample is bucketed, so the first sample counts
        // as one hour after firstSampleDate. When a field changes, the open bucket, if it holds any
        // sample, is appended as average plus count, and a new bucket starts with this sample and
        // count 1. Example: start 22:00 with samples a, b, c. a lands at 23:00 (same day). b lands
        // at 00:00, which pushes a with weight 1. Then c joins b, giving (b+c)/2 with weight 2.
        for(final Float sample : samples) {
            // Inserting all data into valueArrayH
            calendar.add(Calendar.HOUR, 1);
            valueArrayH.add(sample);
            // Inserting all days into avg array
            if(day == calendar.get(Calendar.DAY_OF_MONTH)) {
                sumD += sample;
                countD += 1.0f;
            } else {
                if(countD > 0.0f) {
                    valueArrayD.add(sumD/countD);
                    weightArrayD.add(countD);
                }
                sumD = sample;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                countD = 1.0f;
            }
            if(week == calendar.get(Calendar.WEEK_OF_YEAR)) {
                sumW += sample;
                countW += 1.0f;
            } else {
                if(countW > 0.0f) {
                    valueArrayW.add(sumW/countW);
                    weightArrayW.add(countW);
                }
                sumW = sample;
                week = calendar.get(Calendar.WEEK_OF_YEAR);
                countW = 1.0f;
            }
            if(month == calendar.get(Calendar.MONTH)) {
                sumM += sample;
                countM += 1.0f;
            } else {
                if(countM > 0.0f) {
                    valueArrayM.add(sumM/countM);
                    weightArrayM.add(countM);
                }
                sumM = sample;
                month = calendar.get(Calendar.MONTH);
                countM = 1.0f;
            }
        }
        // Closes the last open bucket. It is always non-empty here because at least two samples
        // were looped.
        if(countD > 0.0f) {
            valueArrayD.add(sumD/countD);
            weightArrayD.add(countD);
        }
        if(countW > 0.0f) {
            valueArrayW.add(sumW/countW);
            weightArrayW.add(countW);
        }
        if(countM > 0.0f) {
            valueArrayM.add(sumM/countM);
            weightArrayM.add(countM);
        }
    }

    /**
     * Returns sum(s*w)/sum(w). It returns 0 for an empty list, for lists of unequal length, or
     * when the weights sum to zero. Example: values 2 and 4 with weights 1 and 3 give (2+12)/4 =
     * 3.5.
     */
    private Float calculateWeightedAverage(final ArrayList<Float> samples, final ArrayList<Float> weights) {
        float weightedSum = 0.0f;
        float weightSum = 0.0f;

        if(samples.size() < 1 ) {
            Log.w(this.getClass().getName(),"Number of samples < 0");
            return 0.0f;
        }

        if(samples.size() != weights.size()) {
            Log.w(this.getClass().getName(),"Number of samples unequal to number of weights");
            return 0.0f;
        }

        // Summing the weighted samples and the weights
        Iterator<Float> sample = samples.iterator();
        Iterator<Float> weight = weights.iterator();
        while(sample.hasNext() && weight.hasNext()) {
            Float s = sample.next();
            Float w = weight.next();
            weightedSum += s * w;
            weightSum += w;
        }
        // Finally calculating Weighted average over the samples available.
        return weightSum > 0.0f ? weightedSum/weightSum : 0.0f;
    }

    /**
     * Takes the most recent `count` entries. If the list is not longer than that, the internal
     * list itself is returned, not a copy.
     */
    private ChartDataResult getCalculatedValueSlice(ArrayList<Float> samples, ArrayList<Float> weightsArray, final int count) {
        ArrayList<Float> slice = samples;
        ArrayList<Float> weights = weightsArray;
        if(samples.size() > count) {
            slice = new ArrayList<>(samples.subList(samples.size()-count,samples.size()));
            // Weights are cut by the same count, which relies on the weight list being as long as
            // the value list.
            weights = new ArrayList<>(weightsArray.subList(weightsArray.size()-count,weightsArray.size()));
        }
        Float weightedAverage = calculateWeightedAverage(slice, weights);
        return new ChartDataResult(slice,weightedAverage);
    }
}
