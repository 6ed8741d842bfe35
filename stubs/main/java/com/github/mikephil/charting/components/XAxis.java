// Replacement for MPAndroidChart 3.0.x (not served here): only what ChartActivity, AxisDateFormatter and PDFGenerator call.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM, BOTTOM_INSIDE }

    public XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition pos) { position = pos; }
}
