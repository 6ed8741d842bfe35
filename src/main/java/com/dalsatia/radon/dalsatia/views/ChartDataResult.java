/*
 * Holds one slice of chart values plus its weighted average; the constructor keeps the passed list
 * reference itself, so later changes to that list show through getSamples.
 */
package com.dalsatia.radon.dalsatia.views;

import java.util.ArrayList;

public class ChartDataResult {
    ArrayList<Float> samples = new ArrayList<>();
    Float weightedAverage = 0.0f;

    public ChartDataResult(ArrayList<Float> samples, Float weightedAverage) {
        super();
        this.samples = samples;
        this.weightedAverage = weightedAverage;
    }

    public ArrayList<Float> getSamples() {
        return samples;
    }

    public Float getWeightedAverage() {
        return weightedAverage;
    }
}
