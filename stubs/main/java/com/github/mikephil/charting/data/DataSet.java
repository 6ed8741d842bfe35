// Replacement for MPAndroidChart 3.0.x (not served here): only what ChartActivity, AxisDateFormatter and PDFGenerator call.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/** Entries with colours (cycled per entry) and the y-axis they are drawn against; the label is not drawn. */
public abstract class DataSet<T extends Entry> {
    public final List<T> entries;
    public int[] colors = {Color.rgb(140, 234, 255)};
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
    }

    public void setColor(int color) { colors = new int[]{color}; }

    /** The ints are colour resource ids, resolved through the context. */
    public void setColors(int[] colorIds, Context c) {
        colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) colors[i] = c.getResources().getColor(colorIds[i], null);
    }

    public int getColor(int index) { return colors[index % colors.length]; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
}
