// Replacement for MPAndroidChart 3.0.x (not served here): only what ChartActivity, AxisDateFormatter and PDFGenerator call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws line and bar data sets against an x-axis and two y-axes, with a legend, and highlights the
 * entry nearest to a tap. It neither zooms nor pans.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT), axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private boolean highlightPerTap = true, highlightPerDrag = true;
    private float maxHighlightDistance = 500f; // dp
    private OnChartValueSelectedListener listener;
    private Highlight[] highlighted;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    // set by calc(): the plotting area and the ranges shown
    private final RectF content = new RectF();
    private float xMin, xMax;
    private final float[] left = new float[2], right = new float[2];

    public BarLineChartBase(Context context) { this(context, null); }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    /** Descriptions are not drawn (callers pass null). */
    public void setDescription(Description d) { }

    /** Grid background, bar shadows and value texts are not drawn (the callers turn them off). */
    public void setDrawGridBackground(boolean enabled) { }

    public void setDrawBarShadow(boolean enabled) { }

    public void setDrawValueAboveBar(boolean enabled) { }

    /** Without zoom there is nothing to drag, scale or double-tap. */
    public void setDragEnabled(boolean enabled) { }

    public void setScaleEnabled(boolean enabled) { }

    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDrag = enabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }

    public void setMaxHighlightDistance(float distanceDp) { maxHighlightDistance = distanceDp; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** null when nothing is highlighted. */
    public Highlight[] getHighlighted() { return highlighted; }

    /** Highlights the entry of the data set nearest to x; an index out of range clears the highlight. */
    public void highlightValue(float x, int dataSetIndex) {
        if (data == null || dataSetIndex < 0 || dataSetIndex >= data.getDataSets().size()) {
            highlight(null, null);
            return;
        }
        Entry best = null;
        for (Entry e : data.getDataSets().get(dataSetIndex).entries)
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        highlight(best == null ? null : new Highlight(best.getX(), best.getY(), dataSetIndex), best);
    }

    private void highlight(Highlight h, Entry e) {
        highlighted = h == null ? null : new Highlight[]{h};
        invalidate();
        if (listener == null) return;
        if (h == null) listener.onNothingSelected();
        else listener.onValueSelected(e, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int a = ev.getActionMasked();
        // Unlike MPAndroidChart, tapping the value that is already highlighted highlights it again
        // instead of clearing it, and the nearest entry is chosen by straight-line pixel distance
        // over all sets, not by closest x first.
        if (data != null && ((a == MotionEvent.ACTION_UP && highlightPerTap) || (a == MotionEvent.ACTION_MOVE && highlightPerDrag))) {
            calc();
            Highlight best = null;
            Entry bestEntry = null;
            float bestDist = maxHighlightDistance * dp;
            for (int s = 0; s < data.getDataSets().size(); s++) {
                DataSet<? extends Entry> set = data.getDataSets().get(s);
                for (Entry e : set.entries) {
                    float d = (float) Math.hypot(px(e.getX()) - ev.getX(), py(e.getY(), set.axisDependency) - ev.getY());
                    if (d <= bestDist) {
                        bestDist = d;
                        best = new Highlight(e.getX(), e.getY(), s);
                        bestEntry = e;
                    }
                }
            }
            highlight(best, bestEntry);
        }
        return true;
    }

    protected List<DataSet<? extends Entry>> setsInDrawOrder() { return new ArrayList<DataSet<? extends Entry>>(data.getDataSets()); }

    protected float barWidth() { return 0.85f; }

    private float px(float x) { return content.left + (x - xMin) / (xMax - xMin) * content.width(); }

    private float py(float y, YAxis.AxisDependency dep) {
        float[] r = dep == YAxis.AxisDependency.LEFT ? left : right;
        return content.bottom - (y - r[0]) / (r[1] - r[0]) * content.height();
    }

    private static float or(Float custom, float value) { return custom != null ? custom : value; }

    /** Range of an axis from its own data sets, else from the other axis's, widened by the spaces. */
    private void yRange(YAxis axis, float[] out) {
        YAxis.AxisDependency other = axis == axisLeft ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
        float min = data.getYMin(axis.dependency), max = data.getYMax(axis.dependency);
        if (Float.isNaN(min)) { min = data.getYMin(other); max = data.getYMax(other); }
        if (Float.isNaN(min)) { min = 0; max = 1; }
        if (min == max) { min -= 1; max += 1; }
        float range = max - min;
        out[0] = or(axis.axisMinimum, min - range * axis.spaceBottom / 100f);
        out[1] = or(axis.axisMaximum, max + range * axis.spaceTop / 100f);
    }

    private void calc() {
        xMin = or(xAxis.axisMinimum, data.getXMin());
        xMax = or(xAxis.axisMaximum, data.getXMax());
        if (Float.isNaN(xMin) || Float.isNaN(xMax)) { xMin = 0; xMax = 1; }
        if (xMin == xMax) { xMin -= 1; xMax += 1; }
        yRange(axisLeft, left);
        yRange(axisRight, right);
        float l = getPaddingLeft() + 5 * dp + labelWidth(axisLeft, left), r = getWidth() - getPaddingRight() - 5 * dp - labelWidth(axisRight, right);
        float t = getPaddingTop() + 5 * dp, b = getHeight() - getPaddingBottom() - 5 * dp;
        if (legend.enabled) b -= drawLegend(null) + 5 * dp;
        if (xAxis.drawLabels && xAxis.position == XAxis.XAxisPosition.BOTTOM) b -= text(xAxis.textSize, xAxis.textColor, xAxis) + 4 * dp;
        content.set(l, t, Math.max(l + 1, r), Math.max(t + 1, b));
    }

    /** Sets the paint up for text and returns the text height. */
    private float text(float sizeDp, int color, AxisBase axis) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setTextSize(sizeDp * dp);
        paint.setColor(color);
        paint.setTypeface(axis != null ? axis.typeface : legend.typeface);
        return paint.getTextSize();
    }

    /** Label values: exactly labelCount when forced, else round steps inside [min, max]. */
    private float[] labelValues(AxisBase axis, float min, float max) {
        int n = Math.max(2, axis.labelCount);
        if (axis.forceLabels) {
            float[] v = new float[n];
            for (int i = 0; i < n; i++) v[i] = min + i * (max - min) / (n - 1);
            return v;
        }
        double raw = (max - min) / n, mag = Math.pow(10, Math.floor(Math.log10(raw))), norm = raw / mag;
        double step = (norm > 5 ? 10 : norm > 2 ? 5 : norm > 1 ? 2 : 1) * mag, first = Math.ceil(min / step) * step;
        int count = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] v = new float[Math.max(0, count)];
        for (int i = 0; i < v.length; i++) v[i] = (float) (first + i * step);
        return v;
    }

    private String label(AxisBase axis, float value, float[] values) {
        if (axis.valueFormatter != null) return axis.valueFormatter.getFormattedValue(value, axis);
        float step = values.length > 1 ? Math.abs(values[1] - values[0]) : 1;
        int digits = step >= 1 || step == 0 ? 0 : (int) Math.ceil(-Math.log10(step));
        return String.format(Locale.getDefault(), "%." + digits + "f", value);
    }

    private float labelWidth(YAxis axis, float[] range) {
        if (!axis.drawLabels) return 0;
        text(axis.textSize, axis.textColor, axis);
        float w = 0;
        float[] values = labelValues(axis, range[0], range[1]);
        for (float v : values) w = Math.max(w, paint.measureText(label(axis, v, values)));
        return w + 5 * dp;
    }

    @Override
    protected void onDraw(Canvas c) {
        if (data == null) return;
        calc();
        drawYAxis(c, axisLeft, left, content.left, Paint.Align.RIGHT);
        drawYAxis(c, axisRight, right, content.right, Paint.Align.LEFT);
        drawXAxis(c);
        c.save();
        c.clipRect(content);
        for (DataSet<? extends Entry> set : setsInDrawOrder()) {
            if (set instanceof LineDataSet) drawLine(c, (LineDataSet) set);
            else drawBars(c, set);
        }
        drawHighlights(c);
        c.restore();
        if (legend.enabled) drawLegend(c);
    }

    private void line(Canvas c, int color, float width, float x0, float y0, float x1, float y1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        c.drawLine(x0, y0, x1, y1, paint);
    }

    private void drawYAxis(Canvas c, YAxis axis, float[] range, float x, Paint.Align align) {
        float[] values = labelValues(axis, range[0], range[1]);
        for (float v : values) {
            float y = py(v, axis.dependency);
            // Grid and axis lines are always gray at fixed widths here, whereas the library takes
            // them from the axis's grid and axis-line colour and width settings.
            if (axis.drawGridLines) line(c, Color.GRAY, dp / 2, content.left, y, content.right, y);
            if (axis.drawLabels) {
                float h = text(axis.textSize, axis.textColor, axis);
                paint.setTextAlign(align);
                c.drawText(label(axis, v, values), align == Paint.Align.RIGHT ? x - 5 * dp : x + 5 * dp, y + h / 3, paint);
            }
        }
        if (axis.drawAxisLine) line(c, Color.GRAY, dp, x, content.top, x, content.bottom);
    }

    /** Labels below the plotting area (BOTTOM) or inside it above its bottom edge (BOTTOM_INSIDE). */
    private void drawXAxis(Canvas c) {
        float edge = content.bottom;
        float[] values = labelValues(xAxis, xMin, xMax);
        for (float v : values) {
            float x = px(v);
            if (xAxis.drawGridLines) line(c, Color.GRAY, dp / 2, x, content.top, x, content.bottom);
            if (xAxis.drawLabels) {
                float h = text(xAxis.textSize, xAxis.textColor, xAxis);
                paint.setTextAlign(Paint.Align.CENTER);
                // Any position other than BOTTOM, including TOP, which the library draws above the
                // chart, puts the labels inside the plotting area just above its bottom edge.
                float y = xAxis.position == XAxis.XAxisPosition.BOTTOM ? edge + h + 2 * dp : edge - 4 * dp;
                c.drawText(label(xAxis, v, values), x, y, paint);
            }
        }
        if (xAxis.drawAxisLine) line(c, Color.GRAY, dp, content.left, edge, content.right, edge);
    }

    private void drawLine(Canvas c, LineDataSet set) {
        Path path = new Path();
        for (int i = 0; i < set.entries.size(); i++) {
            Entry e = set.entries.get(i);
            if (i == 0) path.moveTo(px(e.getX()), py(e.getY(), set.axisDependency));
            else path.lineTo(px(e.getX()), py(e.getY(), set.axisDependency));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor(0));
        paint.setStrokeWidth(set.lineWidth * dp);
        paint.setPathEffect(set.dash);
        c.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        // Circles are plain filled 4 dp dots in the set's line colours; the library has its own
        // circle colours, radius and a hole in each circle.
        if (set.drawCircles)
            for (int i = 0; i < set.entries.size(); i++) {
                paint.setColor(set.getColor(i));
                c.drawCircle(px(set.entries.get(i).getX()), py(set.entries.get(i).getY(), set.axisDependency), 4 * dp, paint);
            }
    }

    private RectF bar(Entry e, YAxis.AxisDependency dep) {
        float w = barWidth() / 2;
        return new RectF(px(e.getX() - w), py(Math.max(e.getY(), 0), dep), px(e.getX() + w), py(Math.min(e.getY(), 0), dep));
    }

    private void drawBars(Canvas c, DataSet<? extends Entry> set) {
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.entries.size(); i++) {
            paint.setColor(set.getColor(i));
            c.drawRect(bar(set.entries.get(i), set.axisDependency), paint);
        }
    }

    private void drawHighlights(Canvas c) {
        if (highlighted == null) return;
        for (Highlight h : highlighted) {
            DataSet<? extends Entry> set = data.getDataSets().get(h.getDataSetIndex());
            if (set instanceof LineDataSet) {
                if (!((LineDataSet) set).drawHighlightIndicators) continue;
                float x = px(h.getX()), y = py(h.getY(), set.axisDependency);
                // The crosshair colour is fixed, while the library uses each data set's highlight
                // colour setting, whose default is this same orange.
                line(c, Color.rgb(255, 187, 115), dp, x, content.top, x, content.bottom);
                line(c, Color.rgb(255, 187, 115), dp, content.left, y, content.right, y);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.argb(120, 0, 0, 0));
                c.drawRect(bar(new Entry(h.getX(), h.getY()), set.axisDependency), paint);
            }
        }
    }

    /**
     * Lays the custom legend entries out in centred rows that fit the width, below the chart; draws
     * them when c is given. Returns the legend's height.
     */
    private float drawLegend(Canvas c) {
        float th = text(legend.textSize, legend.textColor, null), space = legend.xEntrySpace * dp;
        float avail = getWidth() - getPaddingLeft() - getPaddingRight(), rowHeight = Math.max(th, legend.formSize * dp);
        List<List<LegendEntry>> rows = new ArrayList<>();
        List<Float> widths = new ArrayList<>();
        float w = 0;
        // Only custom entries are laid out, so a legend with none set takes no height and draws
        // nothing, whereas the library builds entries from the data sets' labels and colours.
        for (LegendEntry e : legend.custom) {
            float ew = formSize(e) + 5 * dp + (e.label != null ? paint.measureText(e.label) : 0);
            if (rows.isEmpty() || (w > 0 && w + space + ew > avail)) {
                rows.add(new ArrayList<LegendEntry>());
                widths.add(0f);
                w = 0;
            }
            w += (w > 0 ? space : 0) + ew;
            rows.get(rows.size() - 1).add(e);
            widths.set(widths.size() - 1, w);
        }
        float total = rows.size() * rowHeight + Math.max(0, rows.size() - 1) * legend.yEntrySpace * dp;
        if (c == null) return total;
        float y = getHeight() - getPaddingBottom() - total;
        for (int r = 0; r < rows.size(); r++) {
            float x = (getWidth() - widths.get(r)) / 2;
            float cy = y + rowHeight / 2;
            for (LegendEntry e : rows.get(r)) {
                float fs = formSize(e);
                // Every entry is drawn as a short line, whatever form it has; the library draws
                // the form the entry names, such as a square or a circle.
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(e.formLineDashEffect);
                paint.setColor(e.formColor);
                paint.setStrokeWidth(e.formLineWidth * dp);
                c.drawLine(x, cy, x + fs, cy, paint);
                x += fs + 5 * dp;
                text(legend.textSize, legend.textColor, null);
                paint.setTextAlign(Paint.Align.LEFT);
                if (e.label != null) {
                    c.drawText(e.label, x, cy + th / 3, paint);
                    x += paint.measureText(e.label);
                }
                x += space;
            }
            y += rowHeight + legend.yEntrySpace * dp;
        }
        return total;
    }

    private float formSize(LegendEntry e) { return e.formSize * dp; }
}
