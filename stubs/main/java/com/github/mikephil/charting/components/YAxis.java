// Replacement for MPAndroidChart 3.0.x (not served here): only what ChartActivity, AxisDateFormatter and PDFGenerator call.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public final AxisDependency dependency;
    public float spaceTop = 10f, spaceBottom = 10f; // percent of the data range

    public YAxis(AxisDependency dependency) { this.dependency = dependency; }

    public void setSpaceTop(float percent) { spaceTop = percent; }

    public void setSpaceBottom(float percent) { spaceBottom = percent; }
}
