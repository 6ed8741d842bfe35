// Replacement for MPAndroidChart 3.0.x (not served here): only what ChartActivity, AxisDateFormatter and PDFGenerator call.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/** The data sets of a chart; the ranges are worked out from their entries on demand. */
public class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> dataSets = new ArrayList<>();

    public void addDataSet(T set) { dataSets.add(set); }

    public List<T> getDataSets() { return dataSets; }

    /** Value texts are not drawn (the callers turn them off). */
    public void setDrawValues(boolean enabled) { }

    public float getXMin() { return range(null, true, false); }

    public float getXMax() { return range(null, true, true); }

    /** y range of the sets drawn against the given axis; NaN when it has none. */
    public float getYMin(YAxis.AxisDependency axis) { return range(axis, false, false); }

    public float getYMax(YAxis.AxisDependency axis) { return range(axis, false, true); }

    private float range(YAxis.AxisDependency axis, boolean x, boolean max) {
        float r = Float.NaN;
        for (T set : dataSets) {
            if (axis != null && set.axisDependency != axis) continue;
            for (Entry e : set.entries) {
                float v = x ? e.getX() : e.getY();
                if (Float.isNaN(r) || (max ? v > r : v < r)) r = v;
            }
        }
        return r;
    }
}
