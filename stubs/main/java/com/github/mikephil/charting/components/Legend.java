// Replacement for MPAndroidChart 3.0.x (not served here): only what ChartActivity, AxisDateFormatter and PDFGenerator call.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** Legend settings; without custom entries the chart makes one entry per data set. Sizes in dp. */
public class Legend {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public boolean enabled = true;
    public float formSize = 8f, formLineWidth = 3f, textSize = 10f, xEntrySpace = 6f, yEntrySpace = 0f;
    public LegendForm form = LegendForm.SQUARE;
    public LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    public LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    public int textColor = Color.BLACK;
    public Typeface typeface;
    public LegendEntry[] custom;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setFormSize(float size) { formSize = size; }

    public void setForm(LegendForm form) { this.form = form; }

    public void setHorizontalAlignment(LegendHorizontalAlignment a) { horizontalAlignment = a; }

    public void setVerticalAlignment(LegendVerticalAlignment a) { verticalAlignment = a; }

    public void setTextSize(float size) { textSize = Math.max(6f, Math.min(24f, size)); }

    public void setTextColor(int color) { textColor = color; }

    public void setXEntrySpace(float space) { xEntrySpace = space; }

    public void setYEntrySpace(float space) { yEntrySpace = space; }

    public void setTypeface(Typeface tf) { typeface = tf; }

    public void setCustom(LegendEntry[] entries) { custom = entries; }
}
