// Replacement for MPAndroidChart 3.0.x (not served here): only what ChartActivity, AxisDateFormatter and PDFGenerator call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/** Bars and lines in one chart, drawn in the given order of kinds. */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    public enum DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    private DrawOrder[] drawOrder = DrawOrder.values();

    public CombinedChart(Context context) { super(context); }

    public CombinedChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDrawOrder(DrawOrder[] order) { drawOrder = order; }

    @Override
    protected List<DataSet<? extends Entry>> setsInDrawOrder() {
        List<DataSet<? extends Entry>> out = new ArrayList<>();
        // Only bar and line sets are picked; bubble, candle and scatter slots match nothing,
        // unlike MPAndroidChart, which also draws those kinds.
        for (DrawOrder o : drawOrder)
            for (DataSet<? extends Entry> set : data.getDataSets())
                if ((o == DrawOrder.BAR && set instanceof BarDataSet) || (o == DrawOrder.LINE && set instanceof LineDataSet)) out.add(set);
        return out;
    }

    @Override
    protected float barWidth() { return data.getBarData() != null ? data.getBarData().getBarWidth() : super.barWidth(); }
}
