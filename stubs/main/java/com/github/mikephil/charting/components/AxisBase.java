// Replacement for MPAndroidChart 3.0.x (not served here): only what ChartActivity, AxisDateFormatter and PDFGenerator call.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Settings shared by the x-axis and the y-axes. Sizes are in dp. */
public abstract class AxisBase {
    public boolean drawLabels = true, drawAxisLine = true, drawGridLines = true;
    public float textSize = 10f;
    public int textColor = Color.BLACK;
    public Typeface typeface;
    public Float axisMinimum, axisMaximum; // null: from the data
    public int labelCount = 6;
    public boolean forceLabels;
    public IAxisValueFormatter valueFormatter;

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public void setTextSize(float size) { textSize = Math.max(6f, Math.min(24f, size)); }

    public void setTextColor(int color) { textColor = color; }

    public void setTypeface(Typeface tf) { typeface = tf; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    public void setAxisMaximum(float max) { axisMaximum = max; }

    public void setAxisMinValue(float min) { setAxisMinimum(min); }

    public void setAxisMaxValue(float max) { setAxisMaximum(max); }

    /** With force, exactly count labels evenly spread from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter f) { valueFormatter = f; }

    /** No limit lines exist in this replacement, so there is nothing to order. */
    public void setDrawLimitLinesBehindData(boolean enabled) { }
}
