// Replacement for MPAndroidChart 3.0.x (not served here): only what ChartActivity, AxisDateFormatter and PDFGenerator call.
package com.github.mikephil.charting.components;

/** Chart description; the callers only ever pass null (no description). */
public class Description {
}
