// Replacement for MPAndroidChart 3.0.x (not served here): only what ChartActivity, AxisDateFormatter and PDFGenerator call.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Legend settings. The chart draws the custom entries as lines, centred below it: the only form,
 * entries and placement the callers use. Sizes in dp.
 */
public class Legend {
    public enum LegendForm { LINE }

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendVerticalAlignment { BOTTOM }

    public boolean enabled = true;
    public float formSize = 8f, textSize = 10f, xEntrySpace = 6f, yEntrySpace = 0f;
    public int textColor = Color.BLACK;
    public Typeface typeface;
    public LegendEntry[] custom = new LegendEntry[0];

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setFormSize(float size) { formSize = size; }

    /** Each enum has its one value only, so there is nothing to keep. */
    public void setForm(LegendForm form) { }

    public void setHorizontalAlignment(LegendHorizontalAlignment a) { }

    public void setVerticalAlignment(LegendVerticalAlignment a) { }

    public void setTextSize(float size) { textSize = Math.max(6f, Math.min(24f, size)); }

    public void setTextColor(int color) { textColor = color; }

    public void setXEntrySpace(float space) { xEntrySpace = space; }

    public void setYEntrySpace(float space) { yEntrySpace = space; }

    public void setTypeface(Typeface tf) { typeface = tf; }

    public void setCustom(LegendEntry[] entries) { custom = entries; }
}
