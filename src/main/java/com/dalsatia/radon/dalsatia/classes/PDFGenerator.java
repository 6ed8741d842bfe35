/*
 * Renders a radon measurement report to a PDF on a background thread, then hands the file back
 * through a static field and a completion callback. The constructor captures the report options,
 * samples and signature, averages the radon readings and prepares a cancelable progress dialog;
 * AsyncTask then calls onPreExecute, doInBackground and onPostExecute in that order. generatePdf
 * draws every page in sequence onto one PrintedPdfDocument: the summary page, optional table
 * pages, optional chart pages (charts are rendered off-screen and pasted as bitmaps) and comment
 * pages. It then writes the document to the cache directory and can merge extra PDFs onto it. The
 * summary page sets validity flags that the table page and the final toasts read, so it has to be
 * drawn first.
 */
package com.dalsatia.radon.dalsatia.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.widget.Toast;

import com.aws.mobile.util.StringFormatUtils;
import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.chartdata.MeasurementData;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetParams;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetSample;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetStatistics;
import com.dalsatia.radon.dalsatia.views.AxisDateFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.qualerex.DalsatiaDeviceDefines;
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Only the Boolean result matters: doInBackground ignores its String arguments, and Integer
 * progress values go to onProgressUpdate. An AsyncTask instance can execute only once, so each
 * report needs a new PDFGenerator.
 */
public class PDFGenerator extends AsyncTask<String, Integer, Boolean> {

    /**
     * Built once in the constructor and filled later by the create...Chart methods; they never
     * join a window, so each one is sized by scaleChartToPage and captured as a bitmap before it
     * is drawn on a page.
     */
    private LineChart radonTamperingChart, temperatureHumidityChart, pressureChart;

    private String signatureLocation;
    private String signatureDate;
    /**
     * Drawn on the first page by drawSignatureFields, which divides its height by its width, so it
     * must be non-null with a non-zero width.
     */
    private Bitmap signature;
    /**
     * Together with includeGraphs, decides which optional pages generatePdf adds;
     * includeTamperNote also adds the motion series to the radon chart, switches that chart's
     * title and prints the tampering notice on the first page.
     */
    private boolean includeTables;
    private boolean includeGraphs;
    private boolean includeTamperNote;
    private DataSetParams datasetParams = new DataSetParams();
    private MeasurementData measurementData;
    /**
     * Mean of sample.radon over all samples, computed once in the constructor and printed as the
     * average on both the first page and the table page. Samples 10, 20 and 30 give 20; an empty
     * sample list gives 0f / 0, which is NaN.
     */
    private final float avgRadon;
    private Context context;
    private FragmentActivity activity;
    private PdfGenerationProgressDialog dialog;
    private OnTaskCompleted listener;
    /**
     * Set by createFirstPage from the newest sample's long-term radon value; its else-if chain
     * sets at most one of these five per run. flag_measurementOk gates the radon values on the
     * first page and the table page, and the four readiness flags choose the toast in
     * onPostExecute.
     */
    private boolean flag_readyIn24Hrs = false;
    private boolean flag_readyIn18Hrs = false;
    private boolean flag_readyIn12Hrs = false;
    private boolean flag_readyIn6Hrs = false;
    private boolean flag_measurementOk = false;
    /**
     * Extra PDFs appended after the report by generatePdf, in list order; size() is read without a
     * null check, so pass an empty list when nothing is attached.
     */
    private ArrayList<File> pdfsToAttach;
    /**
     * Static and package-visible, so one value is shared by every instance: doInBackground
     * overwrites it with each run's result, which is null when writing the report failed.
     */
    static File pdfFile;

    /**
     * Returns the file from the most recent run of any instance, or null before the first run or
     * after a failed write.
     */
    public static File getPdfFile() {
        return pdfFile;
    }

    /**
     * Invoked on the UI thread from onPostExecute after the dialog is dismissed, on success and
     * failure alike; it is not invoked after a cancel, because AsyncTask then calls onCancelled
     * instead.
     */
    public interface OnTaskCompleted{
        void onTaskCompleted();
    }

    /**
     * Captures everything the report needs and does the setup that needs the activity: chart
     * views, the progress dialog and PDFBox resource loading. measurementData must be non-null
     * because its samples are averaged here.
     */
    public PDFGenerator(String signatureLocation, String signatureDate, Bitmap signature,
                        boolean includeTables, boolean includeGraphs, boolean includeTamperNote,
                        DataSetParams datasetParams, MeasurementData measurementData, FragmentActivity activity,
                        OnTaskCompleted listener, ArrayList<File> pdfsToAttach){

        this.signatureLocation = signatureLocation;
        this.signatureDate = signatureDate;
        this.signature = signature;
        this.includeTables = includeTables;
        this.includeGraphs = includeGraphs;
        this.includeTamperNote = includeTamperNote;
        this.datasetParams = datasetParams;
        this.measurementData = measurementData;
        this.pdfsToAttach = pdfsToAttach;

        this.activity = activity;
        this.listener = listener;
        // The activity doubles as the context, so strings, assets, resources and the dialog all
        // come from it; cancelling the dialog also finishes this activity.
        context = this.activity;

        radonTamperingChart = new LineChart(context);
        temperatureHumidityChart = new LineChart(context);
        pressureChart = new LineChart(context);
        float avg = 0;
        for(DataSetSample d : this.measurementData.getSamples())
            avg += d.radon;
        avgRadon = avg / this.measurementData.getSamples().size();

        setupProgressDialog(context);
        // PDFBox on Android needs its resource loader set up before the PDFMergerUtility in
        // generatePdf is used.
        PDFBoxResourceLoader.init(context);
    }

    // The charts are not attached to any layout, so they are sized and laid out manually to fit the page.
    private void scaleChartToPage(PrintedPdfDocument document, LineChart chart){
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // COMPLEX_UNIT_PX returns the value unchanged, so the minimums are simply 90% of the page
        // width and 40% of its height in PDF points: on A4 (595 by 842) that is 535 by 336, with
        // 11 points of padding.
        int minWidth = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, document.getPageWidth() * 0.9f, displayMetrics));
        int minHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, document.getPageHeight() * 0.4f, displayMetrics));
        chart.setMinimumWidth(minWidth);
        chart.setMinimumHeight(minHeight);
        int padding = (int) (document.getPageWidth() * 0.02f);
        chart.setPadding(padding, padding, padding, padding);
        // measure(0, 0) passes unspecified specs, leaving the minimum sizes set above to decide
        // the measured size; layout has to follow, since a view that was never laid out has no
        // size to capture. The right and bottom edges are the measured size itself, so the
        // laid-out chart is the measured size less the padding.
        chart.measure(0, 0);
        chart.layout(padding, padding, chart.getMeasuredWidth(), chart.getMeasuredHeight());
    }

    /**
     * Cancelling the dialog, through its Cancel button or the back key, shows a toast, cancels
     * this task with interruption and finishes the activity.
     */
    private void setupProgressDialog(final Context context){
        dialog = new PdfGenerationProgressDialog(context);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, "Canceling task", Toast.LENGTH_LONG).show();
                // After cancel, AsyncTask delivers onCancelled rather than onPostExecute, so
                // neither the listener nor the result toasts run.
                PDFGenerator.this.cancel(true);
                activity.finish();
            }
        });
    }

    /**
     * Shared styling for all three charts: they are only rendered to images, so every touch, drag,
     * zoom and highlight feature is switched off, and labels use 6-point text to suit the page
     * scale. Callers run this after setData and then set axis colours, label visibility, ranges
     * and legend entries, so those later settings win.
     */
    private void basicFormat(LineChart chart, Typeface typeface){
        chart.setDescription(null);
        chart.setDrawGridBackground(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setMaxHighlightDistance(1000);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextSize(6f);
        leftAxis.setTypeface(typeface);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setTextSize(6f);
        rightAxis.setTypeface(typeface);

        XAxis xAxis = chart.getXAxis ();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLimitLinesBehindData(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextSize(6f);
        xAxis.setTextColor(Color.BLACK);
        // With force set, exactly four x labels are spread evenly from the first to the last x
        // value instead of at rounded intervals.
        xAxis.setLabelCount(4, true);
        // X values are formatted by AxisDateFormatter in its HOURLY mode, built from the same
        // measurementData as the plotted entries.
        AxisDateFormatter axisDateFormatter = new AxisDateFormatter(
                activity.getApplicationContext(),
                measurementData,
                AxisDateFormatter.TYPE.HOURLY);
        xAxis.setValueFormatter(axisDateFormatter);
        xAxis.setTypeface(typeface);

        Legend legend = chart.getLegend();
        legend.setFormSize(5f);
        legend.setForm(Legend.LegendForm.LINE);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setTextSize(6f);
        legend.setTextColor(Color.BLACK);
        legend.setXEntrySpace(3f);
        legend.setYEntrySpace(3f);
        legend.setTypeface(typeface);
    }

    /**
     * Draws every page onto one PrintedPdfDocument in a fixed order and returns the written file,
     * the merged file, or null. Page numbers start at 0: with tables on, 60 samples, graphs on and
     * a comment, the pages are 0 summary, 1 and 2 tables, 3 and 4 charts, and comments from 5,
     * because the tracker is left on the last chart page and comment pages start one past it.
     */
    public File generatePdf(){
        Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNext-Regular.ttf");
        // Derives the bold face from the bundled regular font by asking for the BOLD style that
        // Typeface.DEFAULT_BOLD reports.
        Typeface boldTypeface = Typeface.create(regularTypeface, Typeface.DEFAULT_BOLD.getStyle());

        Bitmap backgroundImage = retrieveBackgroundImage();
        Bitmap logo = retrieveLogoImage();

        PrintAttributes attr = setupPrintAttributes();
        PrintedPdfDocument document = new PrintedPdfDocument(context, attr);

        int pageNr = 0;
        // The first page is started here but filled and finished inside createFirstPage, which
        // receives both the page and its canvas.
        PdfDocument.Page page = document.startPage(pageNr);
        Canvas canvas = page.getCanvas();
        // One Paint is passed to every page method; its colour, size, alignment and stroke width
        // carry over from page to page, so each method's settings affect the draws that follow it.
        Paint paint = setupPaint();
        // Size.parseSize reads width then height: 35 points of side margin and 30 of top margin.
        // margins.getWidth() is used directly as the left edge of every table and rule.
        Size margins = Size.parseSize("35x30");

        Rect workingRect = getWorkingRect(canvas, margins);

        // createFirstPage must run before the table page, because it sets flag_measurementOk,
        // which decides whether drawTablePage prints the radon minimum, maximum and average.
        createFirstPage(backgroundImage, logo, document, page, canvas, paint, margins, workingRect, regularTypeface, boldTypeface);
        int pdfPagetracker = 1;
        if(includeTables) {
            createTablePage(backgroundImage, logo, document, pdfPagetracker, paint, margins, workingRect);
            // The first table page holds the newest 48 hourly rows; more than 48 samples add one
            // more page for the next 48 older rows, so at most the newest 96 samples are listed.
            Boolean addSecondPage = measurementData.getSamples().size() > 48;
            if (addSecondPage) {
                pdfPagetracker++;
                createSecondTablePage(document, pdfPagetracker, paint, margins, workingRect);
            }
            // Advances past the last table page so the first chart page gets the next number.
            pdfPagetracker++;
        }
        if(includeGraphs) {
            createFirstGraphPage(backgroundImage, logo, document, pdfPagetracker, paint, margins, workingRect, regularTypeface);
            pdfPagetracker++;
            createSecondGraphPage(backgroundImage, logo, document, pdfPagetracker, paint, margins, workingRect, regularTypeface);
        }
        // Comment pages are only added for a non-null, non-empty comment, numbered from one past
        // the current tracker value.
        if(datasetParams.getComment() != null && !"".equals(datasetParams.getComment()))
            createCommentPages(backgroundImage, logo, document, pdfPagetracker + 1, paint, margins, workingRect, regularTypeface, boldTypeface);

        File pdf = createPdfFile(document);
        // With nothing to attach, the report file is returned as written; otherwise PDFBox
        // concatenates the report followed by each attachment, in list order, into a new file.
        if(pdfsToAttach.size() > 0){
            try {
                PDFMergerUtility merger = new PDFMergerUtility();
                merger.addSource(pdf);
                for (File file : pdfsToAttach)
                    merger.addSource(file);

                // Swapping the name inside the absolute path puts the merged file in the same
                // cache directory as report.pdf, which stays on disk beside it.
                String fileName = pdf.getAbsolutePath().replace(pdf.getName(), "reportAndAttachment.pdf");
                merger.setDestinationFileName(fileName);
                merger.mergeDocuments();
                // pdf only changes after mergeDocuments returns; any exception, including one
                // caused by a null report file, is caught below and leaves pdf as it was.
                pdf = new File(fileName);
            } catch (Exception exc) {
                // The report without its attachments is still returned in this case.
                Log.e("PDFGenerator", "Could not merge PDFs");
                // Toasts must be shown from the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Failed to attach files to report", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return pdf;
    }

    /**
     * Stacks two chart snapshots on one page: the radon chart at 12% of the page height and the
     * temperature and humidity chart at 57%, each 40% tall and 5% in from the left so the 90%-wide
     * chart is centred. On A4 (842 high) they start at about 101 and 480 points.
     */
    private void createFirstGraphPage(Bitmap backgroundImage, Bitmap logo, PrintedPdfDocument
            document, int pdfPagetracker, Paint paint, Size margins, Rect workingRect, Typeface typeface) {
        int padding = 30;
        int topOffset = margins.getHeight() + padding;
        PdfDocument.Page page;

        page = document.startPage(pdfPagetracker);
        Canvas canvas = page.getCanvas();

        drawBackgroundImageOnCanvas(canvas, paint, backgroundImage);
        drawLogoImageOnCanvas(canvas, paint, logo);

        Calendar calendar = GregorianCalendar.getInstance();
        if(measurementData.getStartDate() != null)
            calendar.setTime(measurementData.getStartDate());
        ArrayList<DataSetSample> dataSamples = measurementData.getSamples();


        // Centred 24-point titles; these settings stay on the shared paint after this page is
        // finished.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24);

        // The title mentions motion only when the motion series is plotted.
        if(includeTamperNote)
            canvas.drawText(context.getString(R.string.radon_movement_chart), workingRect.centerX(), topOffset, paint);
        else
            canvas.drawText(context.getString(R.string.radon_chart), workingRect.centerX(), topOffset, paint);

        // Order matters: data and styling come first, then the chart is sized and laid out, and
        // only then is it captured as a bitmap.
        createRadonTamperingChart(dataSamples, typeface);
        scaleChartToPage(document, radonTamperingChart);
        canvas.drawBitmap(ScreenshotUtil.loadBitmapFromView(radonTamperingChart), document.getPageWidth() * 0.05f, document.getPageHeight() * 0.12f, paint);

        canvas.drawText(context.getString(R.string.temp_hum_chart), workingRect.centerX(), workingRect.centerY() + 40, paint);

        createTempHumidityChart(dataSamples, typeface);
        scaleChartToPage(document, temperatureHumidityChart);
        canvas.drawBitmap(ScreenshotUtil.loadBitmapFromView(temperatureHumidityChart), document.getPageWidth() * 0.05f, document.getPageHeight() * 0.57f, paint);
        document.finishPage(page);

    }

    /**
     * Same layout as the upper half of the first chart page, holding only the pressure chart.
     */
    private void createSecondGraphPage(Bitmap backgroundImage, Bitmap logo, PrintedPdfDocument document, int pdfPagetracker, Paint paint, Size margins, Rect workingRect, Typeface typeface) {
        PdfDocument.Page page;
        int padding = 30;
        int topOffset = margins.getHeight() + padding;

        page = document.startPage(pdfPagetracker);
        Canvas canvas = page.getCanvas();

        drawBackgroundImageOnCanvas(canvas, paint, backgroundImage);
        drawLogoImageOnCanvas(canvas, paint, logo);

        Calendar calendar = GregorianCalendar.getInstance();
        if(measurementData.getStartDate() != null)
            calendar.setTime(measurementData.getStartDate());
        ArrayList<DataSetSample> dataSamples = measurementData.getSamples();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24);
        canvas.drawText(context.getString(R.string.pressure_chart), workingRect.centerX(), topOffset, paint);
        createPressureChart(dataSamples, typeface);
        scaleChartToPage(document, pressureChart);
        canvas.drawBitmap(ScreenshotUtil.loadBitmapFromView(pressureChart), document.getPageWidth() * 0.05f, document.getPageHeight() * 0.12f, paint);
        document.finishPage(page);
    }

    /**
     * Humidity plots solid blue on the left axis and temperature dashed red on the right, each
     * axis padded around its own data: humidity readings of 40 to 55 give a left axis of 38 to 57,
     * and temperatures of 20 to 23 give a right axis of 19 to 24.
     */
    private void createTempHumidityChart(ArrayList<DataSetSample> data, Typeface typeface) {
        LineData lineData = new LineData();
        List<Entry> entriesHum = getHumidityEntriesFor(data);
        LineDataSet dataSetHum = getLineDataSetFor(Color.BLUE, "Humidity", entriesHum);
        dataSetHum.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineData.addDataSet(dataSetHum);


        List<Entry> entriesTemp = getTemperatureEntriesFor(data);
        LineDataSet dataSetTemp = getLineDataSetFor(Color.RED, "Temperature", entriesTemp);
        dataSetTemp.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineData.addDataSet(dataSetTemp);
        // Dashes the temperature line (4 on, 4 off, phase 2) so it can be told from the solid
        // humidity line.
        dataSetTemp.enableDashedLine(4f,4f, 2f);

        lineData.setDrawValues(false);

        temperatureHumidityChart.setData(lineData);
        basicFormat(temperatureHumidityChart, typeface);

        temperatureHumidityChart.getAxisLeft().setTextColor(Color.BLUE);
        temperatureHumidityChart.getAxisRight().setTextColor(Color.RED);
        temperatureHumidityChart.getAxisRight().setDrawLabels(true);
        temperatureHumidityChart.getAxisLeft().setAxisMinimum(getMin(entriesHum)-2);
        temperatureHumidityChart.getAxisLeft().setAxisMaximum(getMax(entriesHum)+2);
        temperatureHumidityChart.getAxisRight().setAxisMinimum(getMin(entriesTemp)-1);
        temperatureHumidityChart.getAxisRight().setAxisMaximum(getMax(entriesTemp)+1);

        // Custom legend entries replace the automatic ones so the labels can carry the user's
        // units; the temperature entry is dashed to match its line.
        LegendEntry humidityLegendEntry = new LegendEntry("Humidity [" + UserProfile.getInstance().humidityUnit() + "]", Legend.LegendForm.LINE, 2, 2, null, Color.BLUE);
        LegendEntry tempLegendEntry = new LegendEntry("Temp [" + UserProfile.getInstance().tempUnit()+"]", Legend.LegendForm.LINE, 2, 2, new DashPathEffect(new float[]{1,1}, 0), Color.RED);
        temperatureHumidityChart.getLegend().setCustom(new LegendEntry[]{humidityLegendEntry, tempLegendEntry});

    }

    /**
     * A single solid blue series on the left axis, padded by 0.5 on each side: readings from 99.8
     * to 101.2 give an axis from 99.3 to 101.7. The right axis keeps its line but hides its
     * labels, and the legend label always says kPa.
     */
    private void createPressureChart(ArrayList<DataSetSample> data, Typeface typeface) {
        LineData lineData = new LineData();
        List<Entry> entriesPressure = getPressureEntriesFor(data);

        LineDataSet dataSetPressure= getLineDataSetFor(Color.BLUE, "Pressure", entriesPressure);
        dataSetPressure.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineData.addDataSet(dataSetPressure);

        lineData.setDrawValues(false);

        pressureChart.setData(lineData);
        basicFormat(pressureChart, typeface);

        pressureChart.getAxisRight().setDrawLabels(false);
        pressureChart.getAxisLeft().setTextColor(Color.BLUE);
        pressureChart.getAxisLeft().setAxisMinimum(getMin(entriesPressure)-.5f);
        pressureChart.getAxisLeft().setAxisMaximum(getMax(entriesPressure)+.5f);


        LegendEntry pressureLegendEntry = new LegendEntry("Pressure [kPa]", Legend.LegendForm.LINE, 2, 2, new DashPathEffect(new float[]{3,3}, 0), Color.BLUE);

        pressureChart.getLegend().setCustom(new LegendEntry[]{pressureLegendEntry});
    }

    /**
     * Returns the smallest y value, or Float.MAX_VALUE for an empty list, since the loop then
     * never runs.
     */
    private float getMin(List<Entry> list){
        float min = Float.MAX_VALUE;
        for(Entry e : list)
            min = Math.min(e.getY(),min);
        return min;
    }

    private float getMax(List<Entry> list){
        // Starts at -Float.MAX_VALUE, the most negative finite float, not Float.MIN_VALUE, which
        // is the smallest positive one; an empty list returns this start value.
        float max = -Float.MAX_VALUE;
        for(Entry e : list)
            max = Math.max(e.getY(),max);
        return max;
    }

    /**
     * The radon axis always starts at 0 and reaches the larger of the highest reading and a floor
     * of 100, or 4 under US units, so low readings do not fill the whole height: with US units a
     * peak of 2.7 gives 0 to 4, and a peak of 6.2 gives 0 to 6.2.
     */
    private void createRadonTamperingChart(ArrayList<DataSetSample> data, Typeface typeface) {
        LineData lineData = new LineData();
        List<Entry> entriesRadon = getRadonEntriesFor(data);
        LineDataSet lineDataSetRadon = getLineDataSetFor(Color.RED, "Radon", entriesRadon);
        lineDataSetRadon.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineData.addDataSet(lineDataSetRadon);

        if(includeTamperNote){
            List<Entry> entriesTampering = getTamperingEntriesFor(data);
            LineDataSet lineDataSetTampering = getLineDataSetFor(Color.BLUE, "Tampering", entriesTampering);
            lineDataSetTampering.setAxisDependency(YAxis.AxisDependency.RIGHT);
            lineData.addDataSet(lineDataSetTampering);
            lineDataSetTampering.enableDashedLine(4f,4f, 2f);
        }

        lineData.setDrawValues(false);

        radonTamperingChart.setData(lineData);
        basicFormat(radonTamperingChart, typeface);

        radonTamperingChart.getAxisLeft().setTextColor(Color.RED);
        radonTamperingChart.getAxisRight().setDrawLabels(false);
        float chartRadonAxisLimit = 100;
        if(UserProfile.getInstance().radonUnits == UserProfile.US_UNITS)
            chartRadonAxisLimit = 4f;
        radonTamperingChart.getAxisLeft().setAxisMinimum(0);
        radonTamperingChart.getAxisLeft().setAxisMaximum(Math.max(getMax(entriesRadon), chartRadonAxisLimit));
        // The right axis carries only the 0/1 motion series, with its labels hidden; capping it at
        // 1.3 puts a value of 1 at about 77% of the chart height (1 / 1.3), below the top edge.
        radonTamperingChart.getAxisRight().setAxisMinimum(-0);
        radonTamperingChart.getAxisRight().setAxisMaximum(1.3f);

        // Both branches build the radon entry with the current unit; only the tamper branch adds
        // the dashed motion entry.
        if(includeTamperNote){
            LegendEntry radonLegendEntry = new LegendEntry("Radon [" + UserProfile.getInstance().radonUnit() + "]", Legend.LegendForm.LINE, 2, 2, null, Color.RED);
            LegendEntry tamperingLegendEntry = new LegendEntry("Motion events", Legend.LegendForm.LINE, 2, 2, new DashPathEffect(new float[]{2,2}, 2), Color.BLUE);
            radonTamperingChart.getLegend().setCustom(new LegendEntry[]{radonLegendEntry, tamperingLegendEntry});
        }else{
            LegendEntry radonLegendEntry = new LegendEntry("Radon [" + UserProfile.getInstance().radonUnit() + "]", Legend.LegendForm.LINE, 2, 2, null, Color.RED);
            radonTamperingChart.getLegend().setCustom(new LegendEntry[]{radonLegendEntry});
        }
    }

    /**
     * Sample n is placed at x = n + 1, so the first sample sits at x = 1; every entry method below
     * uses the same mapping, so the series line up on the shared x axis.
     */
    private List<Entry> getRadonEntriesFor(ArrayList<DataSetSample> data){
        List<Entry> entries = new ArrayList<>(data.size());
        for(int n = 0; n < data.size(); n++){
            DataSetSample sample = data.get(n);
            entries.add(new Entry(n+1, sample.radon));
        }
        return entries;
    }

    private List<Entry> getTemperatureEntriesFor(ArrayList<DataSetSample> data){
        List<Entry> entries = new ArrayList<>(data.size());
        for(int n = 0; n < data.size(); n++){
            DataSetSample sample = data.get(n);
            entries.add(new Entry(n+1, sample.temperature));
        }
        return entries;
    }

    private List<Entry> getPressureEntriesFor(ArrayList<DataSetSample> data){
        List<Entry> entriesPressure = new ArrayList<>(data.size());
        for(int n = 0; n < data.size(); n++){
            DataSetSample sample = data.get(n);
            entriesPressure.add(new Entry(n+1, sample.pressure));
        }
        return entriesPressure;
    }

    private List<Entry> getHumidityEntriesFor(ArrayList<DataSetSample> data){
        List<Entry> entries = new ArrayList<>(data.size());
        for(int n = 0; n < data.size(); n++){
            DataSetSample sample = data.get(n);
            entries.add(new Entry(n+1,sample.humidity));
        }
        return entries;
    }

    /**
     * The first two and last two samples always plot as 0, whatever their tampering flag; the rest
     * plot 1 when tampering is set. With 10 samples, indices 0, 1, 8 and 9 are forced to 0 and 2
     * to 7 follow the data; with four or fewer samples every point is 0.
     */
    private List<Entry> getTamperingEntriesFor(ArrayList<DataSetSample> data){
        List<Entry> entries = new ArrayList<>(data.size());
        for(int n = 0; n < data.size(); n++){
            if(n < 2 || n >= data.size()-2){
                entries.add(new Entry(n+1, 0));
                continue;
            }
            DataSetSample sample = data.get(n);
            float tamperingValue = 0;
            if(sample.tampering)
                tamperingValue = 1;
            entries.add(new Entry(n+1, tamperingValue));
        }
        return entries;
    }

    /**
     * Background, logo, statistics and the first hourly table all go on one page, drawn by
     * drawTablePage.
     */
    private void createTablePage(Bitmap backgroundImage, Bitmap logo, PrintedPdfDocument document, int pdfPagetracker, Paint paint, Size margins, Rect workingRect) {
        PdfDocument.Page page = document.startPage(pdfPagetracker);
        Canvas canvas = page.getCanvas();
        canvas = drawTablePage(canvas, paint, margins, workingRect, backgroundImage, logo);
        document.finishPage(page);
    }

    /**
     * The overflow table page has no background or logo. It lists rows 48 to 95 counted back from
     * the newest sample at y = 258, the same height drawTablePage reaches for its own hourly
     * table, so the tables on both pages line up.
     */
    private void createSecondTablePage(PrintedPdfDocument document, int pdfPagetracker, Paint paint, Size margins, Rect workingRect) {

        PdfDocument.Page page = document.startPage(pdfPagetracker);
        Canvas canvas = page.getCanvas();
        Locale locale = Locale.getDefault();
        TextPaint textPaint = new TextPaint();
        // Size 12 is replaced by 9 inside makeHourlyTable before any cell is drawn.
        textPaint.setTextSize(12);

        makeHourlyTable(canvas, paint, margins, workingRect, 35, 258, 19, textPaint, locale, 48, 95);
        document.finishPage(page);
    }

    /**
     * Splits the comment into page-sized chunks: each pass lays out the remaining text at the
     * working width, takes everything up to the end of the line found at the working rectangle's
     * height and draws that on a new page. Each pass uses up at least one line, so the loop ends;
     * only the first page gets a heading.
     */
    private void createCommentPages(Bitmap backgroundImage, Bitmap logo, PrintedPdfDocument document, int pdfPagetracker, Paint paint, Size margins, Rect workingRect, Typeface regularTypeface, Typeface boldTypeface) {
        Boolean firstPage = true;
        int start = 0, end = 0;
        String comment = datasetParams.getComment();
        while( start < comment.length()){
            StaticLayout layout = createStaticLayout(comment.substring(start), getCommentTextPaint(regularTypeface), workingRect);
            // getLineEnd is relative to the substring, so start is added back. If the line at that
            // height ends at offset 2400 of the remaining text and start is 1000, this chunk
            // covers characters 1000 to 3400; text that all fits yields its last line, and the
            // clamp keeps end within the comment.
            end = Math.min(layout.getLineEnd(layout.getLineForVertical(workingRect.height())) + start, comment.length());
            String chunk = comment.substring(start,end);
            createCommentPage(backgroundImage, logo, document, pdfPagetracker, paint, margins, workingRect, regularTypeface, boldTypeface, firstPage, chunk);
            start = end;
            firstPage = false;
            pdfPagetracker++;
        }
    }

    private TextPaint getCommentTextPaint(Typeface typeface) {
        TextPaint p = new TextPaint();
        p.setTextSize(12);
        p.setTypeface(typeface);
        return p;
    }

    /**
     * Wraps text to the working width with normal alignment, single spacing and no extra font
     * padding; measuring and drawing use these same settings, so chunks split in
     * createCommentPages fit as measured.
     */
    private StaticLayout createStaticLayout(CharSequence text, TextPaint paint, Rect workingRect){
        return new StaticLayout(
                text,
                paint,
                workingRect.width(),
                Layout.Alignment.ALIGN_NORMAL,
                1,
                0,
                false);
    }

    /**
     * The heading is drawn only on the first comment page, at a baseline of margins.getHeight() +
     * 120 (150 points); every chunk's text block starts 160 points down.
     */
    private void createCommentPage(Bitmap backgroundImage, Bitmap logo, PrintedPdfDocument document, int pdfPagetracker, Paint paint, Size margins, Rect workingRect, Typeface regularTypeface, Typeface boldTypeface, Boolean firstPage, String comment) {
        PdfDocument.Page page;
        page = document.startPage(pdfPagetracker);
        Canvas canvas = page.getCanvas();

        drawBackgroundImageOnCanvas(canvas, paint, backgroundImage);
        drawLogoImageOnCanvas(canvas, paint, logo);

        if(firstPage){
            TextPaint textPaint = getCommentTextPaint(boldTypeface);
            textPaint.setTypeface(boldTypeface);
            canvas.drawText(context.getString(R.string.measurement_title_comments), workingRect.left, margins.getHeight() + 120, textPaint);
        }
        TextPaint textPaint = getCommentTextPaint(regularTypeface);
        textPaint.setTypeface(regularTypeface);
        StaticLayout sl = createStaticLayout(comment, textPaint, workingRect);

        canvas.save();
        canvas.translate(workingRect.left, 160);
        sl.draw(canvas);
        canvas.restore();

        document.finishPage(page);
    }

    /**
     * Lays out the summary page top to bottom with a running y: title, subtitle, report and serial
     * rows, an address block and an inspector block side by side, a building row, the one-row
     * result table, the optional tampering notice and the signature fields. It also sets the
     * validity flags that later pages and onPostExecute read, and finishes the page it was given.
     */
    private void createFirstPage(Bitmap backgroundImage, Bitmap logo, PrintedPdfDocument document, PdfDocument.Page page, Canvas canvas, Paint paint, Size margins, Rect workingRect, Typeface regularTypeface, Typeface boldTypeface) {
        int padding = 40;
        // With a top margin of 30 and padding of 40, topOffset is 170; the title baseline is then
        // 140, the subtitle 170, the report-number row 210, the serial row 225, and both blocks
        // start at 265.
        int topOffset = margins.getHeight() + padding * 3 + 20;
        int halfWidth = workingRect.width() / 2;

        drawBackgroundImageOnCanvas(canvas, paint, backgroundImage);
        drawLogoImageOnCanvas(canvas, paint, logo);

        paint.setTypeface(boldTypeface);
        paint.setColor(Color.rgb(89, 89, 89));
        paint.setTextSize(24);
        int y = topOffset - padding + 10;
        int x = workingRect.left;

        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(context.getString(R.string.radon_inspection_report), x, y, paint);
        y+=padding - 10;
        paint.setTextSize(18);
        canvas.drawText(context.getString(R.string.measurement_indoor_air), x, y, paint);

        paint.setColor(Color.BLACK);
        int rowPadding = 15;
        y += padding;
        paint.setTextSize(12);
        paint.setTypeface(regularTypeface);
        canvas.drawText(context.getString(R.string.report_nr), x, y, paint);
        // Values sit 90 points right of their labels; the generation date, in the default date
        // format, takes the right half of the row.
        canvas.drawText(datasetParams.getReportNumber(), workingRect.left + 90, y, paint);
        canvas.drawText(context.getString(R.string.report_generated_date, DateFormat.getInstance().format(new Date())), x + halfWidth, y, paint);

        y += rowPadding;

        canvas.drawText(context.getString(R.string.serial_nr), x, y, paint);
        canvas.drawText(datasetParams.getInstrumentSerialNumber(), workingRect.left + 90, y, paint);

        y += padding;
        // The address and inspector blocks start on the same line; the next row follows the last one drawn
        int blockTop = y;
        // Worked through: with both blocks shown, the address ends at 310 and the inspector at
        // 355, so the building row lands at 395; with only the address it lands at 350; with
        // neither, at 305.
        int blockBottom = y;
        if(!"".equals(datasetParams.getCustomerAddress())){
            paint.setTypeface(boldTypeface);
            canvas.drawText(context.getString(R.string.measurement_address), x, y, paint);
            y += rowPadding;
            paint.setTypeface(regularTypeface);
            canvas.drawText(datasetParams.getCustomerAddress(), x, y, paint);
            y += rowPadding;
            canvas.drawText(formCompleteZipCodeAddressLine(datasetParams.getCustomerCity(), datasetParams.getCustomerState(), datasetParams.getCustomerZipCode()), x, y, paint);
            y += rowPadding;
            canvas.drawText(datasetParams.getCustomerCountry(), x, y, paint);
            blockBottom = y;
        }

        if(!"".equals(datasetParams.getInspectorName())){
            // Resets y so the inspector block starts on the address block's first line, half a
            // width to the right.
            y = blockTop;
            paint.setTypeface(boldTypeface);
            canvas.drawText(context.getString(R.string.measurement_performed_by), x + halfWidth, y, paint);
            y += rowPadding;
            paint.setTypeface(regularTypeface);
            canvas.drawText(datasetParams.getInspectorName(), x + halfWidth, y, paint);
            y += rowPadding;
            canvas.drawText(datasetParams.getInspectorCompany(), x + halfWidth, y, paint);
            y += rowPadding;
            canvas.drawText(datasetParams.getInspectorAddress(), x + halfWidth, y, paint);
            y += rowPadding;
            canvas.drawText(formCompleteZipCodeAddressLine(datasetParams.getInspectorCity(), datasetParams.getInspectorState(), datasetParams.getInspectorZipCode()), x + halfWidth, y, paint);
            y += rowPadding;

            // Email, mobile and landline share one line, joined with " / " by
            // StringFormatUtils.join.
            canvas.drawText(StringFormatUtils.join(" / ", datasetParams.getInspectorEmail(), datasetParams.getInspectorCellPhone(), datasetParams.getInspectorPhone()), x + halfWidth, y, paint);
            y += rowPadding;
            canvas.drawText(datasetParams.getInspectorCountry(), x + halfWidth, y, paint);
            blockBottom = y;
        }

        y = blockBottom + padding;
        // The three building fields sit at fixed thirds of the working width, with values 70 or 80
        // points after their labels; each is left out when its value is an empty string.
        if(!"".equals(datasetParams.getVentilation())) {
            canvas.drawText(context.getString(R.string.measurement_ventilation), x, y, paint);
            canvas.drawText(datasetParams.getVentilation(), x + 70, y, paint);
        }
        if(!"".equals(datasetParams.getBuildingType())){
            canvas.drawText(context.getString(R.string.measurement_building_type), x + workingRect.width() / 3, y, paint);
            canvas.drawText(datasetParams.getBuildingType(), x + workingRect.width() / 3 + 80, y, paint);
        }
        if(!"".equals(datasetParams.getBuildingYear())){
            canvas.drawText(context.getString(R.string.measurement_build_year), x + workingRect.width() * 2 / 3, y, paint);
            canvas.drawText(datasetParams.getBuildingYear(), x + (workingRect.width() * 2) / 3 + 80, y, paint);
        }

        y += 50;

        // The result table has five columns: room and floor at 90 each, start and end at 120 each,
        // and the value column takes the rest. On A4 the working width is 525, so the value column
        // is 105 and the column edges fall at 35, 125, 215, 335, 455 and 560; on US Letter it is
        // 122 wide.
        Rect cellSize = new Rect(0,0,90,90);
        TextPaint textPaint = new TextPaint();
        int valueWidth = workingRect.width() - cellSize.width() -cellSize.width() - 120 - 120;
        canvas = drawTableCellContent(canvas, context.getString(R.string.title_room), textPaint, Layout.Alignment.ALIGN_CENTER, cellSize.width(), margins.getWidth(), y - 10);
        canvas = drawTableCellContent(canvas, context.getString(R.string.title_floor), textPaint, Layout.Alignment.ALIGN_CENTER, cellSize.width(), margins.getWidth()+cellSize.width(), y - 10);
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_title_start), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+cellSize.width()+cellSize.width(), y - 10);
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_title_end), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+cellSize.width()+cellSize.width()+120, y - 10);
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_title_value), textPaint, Layout.Alignment.ALIGN_CENTER, valueWidth, margins.getWidth()+cellSize.width()+cellSize.width()+120+120, y - 10);
        // Header text tops sit at y - 10 between rules at y - 20 and y + 10; the vertical rules
        // run 70 points down from y - 20, which meets the closing rule drawn at the new y + 15
        // after y grows by 35.
        canvas.drawLine(margins.getWidth(), y - 20, margins.getWidth()+workingRect.width(), y - 20, paint);
        canvas.drawLine(margins.getWidth(), y +10, margins.getWidth()+workingRect.width(), y + 10, paint);
        canvas.drawLine(margins.getWidth(), y - 20, margins.getWidth(), y - 20 + 70, paint);
        canvas.drawLine(margins.getWidth() + cellSize.width(), y - 20, margins.getWidth() + cellSize.width(), y - 20 + 70, paint);
        canvas.drawLine(margins.getWidth() + cellSize.width() + cellSize.width(), y - 20, margins.getWidth() + cellSize.width() + cellSize.width(), y - 20 + 70, paint);
        canvas.drawLine(margins.getWidth() + cellSize.width() + cellSize.width() + 120, y - 20, margins.getWidth() + cellSize.width() + cellSize.width() + 120, y - 20 + 70, paint);
        canvas.drawLine(margins.getWidth() + cellSize.width() + cellSize.width() + 120 + 120, y - 20, margins.getWidth() + cellSize.width() + cellSize.width() + 120 + 120, y - 20 + 70, paint);
        canvas.drawLine(margins.getWidth() + cellSize.width() + cellSize.width() + 120 + 120 + valueWidth, y - 20, margins.getWidth() + cellSize.width() + cellSize.width() + 120 + 120 + valueWidth, y - 20 + 70, paint);

        y += 35;

        // The measurement starts one hour before the recorded start date.
        Calendar startDate = Calendar.getInstance();
        Date recordedStart = measurementData.getStartDate();
        if(recordedStart != null){
            startDate.setTime(recordedStart);
            startDate.add(Calendar.HOUR, -1);
        }else{
            startDate = null;
        }

        String from = "N/A";
        String to = "N/A";
        if(startDate != null) {
            from = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(startDate.getTime());

            // The end time is the adjusted start plus one hour per sample: a recorded start of
            // 10:00 with 48 samples gives from 09:00 to 09:00 two days later.
            startDate.add(Calendar.HOUR, measurementData.getSamples().size());
            to = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(startDate.getTime());
        }
        // The newest sample, the last in the list, decides validity; an empty sample list makes
        // this get throw, so at least one sample is required.
        DataSetSample sample = measurementData.getSamples().get(measurementData.getSamples().size() - 1);
        canvas = drawTableCellContent(canvas, datasetParams.getRoomType(), textPaint, Layout.Alignment.ALIGN_CENTER, cellSize.width(), margins.getWidth(), y - 10);
        canvas = drawTableCellContent(canvas, datasetParams.getFloor(), textPaint, Layout.Alignment.ALIGN_CENTER, cellSize.width(), margins.getWidth()+cellSize.width(), y - 10);
        canvas = drawTableCellContent(canvas, from, textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+cellSize.width()+cellSize.width(), y - 10);
        canvas = drawTableCellContent(canvas, to, textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+cellSize.width()+cellSize.width()+120, y - 10);
        // Starts red with "NOT VALID". A long-term value below the threshold marks the measurement
        // valid; a value equal to one of the four readiness codes sets that flag and stays red;
        // any other value stays "NOT VALID" but turns black.
        String value = "NOT VALID";
        float longTermRadon = sample.longTermRadon;
        textPaint.setColor(Color.RED);
        if(longTermRadon < DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_THR_EIGHT){
            flag_measurementOk = true;
        }else if(longTermRadon == DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_UP_TO_6_HRS){
            flag_readyIn6Hrs = true;
        } else if(longTermRadon == DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_UP_TO_12_HRS){
            flag_readyIn12Hrs = true;
        } else if(longTermRadon == DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_UP_TO_18_HRS){
            flag_readyIn18Hrs = true;
        } else if(longTermRadon == DalsatiaDeviceDefines.CORDEVICE_RADON_16_BIT_CODING_UP_TO_24_HRS){
            flag_readyIn24Hrs = true;
        } else {
            textPaint.setColor(Color.BLACK);
        }
        // A valid measurement shows avgRadon, the mean of all samples, not the long-term value
        // tested above; metric units print no decimals and others one, so 123.46 gives "123" and
        // 2.37 gives "2.4", followed by the unit.
        if (flag_measurementOk){
            textPaint.setColor(Color.BLACK);
            value = String.format(Locale.getDefault(), UserProfile.getInstance().radonUnits == UserProfile.METRIC_UNITS ? "%.0f" : "%.1f", avgRadon) + " " + UserProfile.getInstance().radonUnit();
        }
        canvas = drawTableCellContent(canvas, value, textPaint, Layout.Alignment.ALIGN_CENTER, valueWidth, margins.getWidth()+cellSize.width()+cellSize.width()+120+120, y - 10);
        textPaint.setColor(Color.BLACK);
        canvas.drawLine(margins.getWidth(), y + 15, margins.getWidth()+workingRect.width(), y + 15, paint);
        y += 35;
        // The notice uses the shared paint at the left edge, 35 points below the result row's top.
        if(includeTamperNote)
            canvas.drawText(context.getString(R.string.report_tampering_notice), x, y, paint);


        // Signature fields are anchored to the page bottom, not to y, so they stay in place
        // however tall the blocks above grow.
        drawSignatureFields(canvas, margins, workingRect, paint);

        // Leaves the shared paint grey, so page titles, rules and the hourly-table range line
        // drawn later with it on table and chart pages come out grey.
        paint.setColor(Color.rgb(102, 102, 102));

        document.finishPage(page);
    }

    /**
     * Centres a rectangle horizontally on the page; its width is the page width less a side margin
     * on each side, so on A4 it is 595 - 70 = 525 wide with its left edge at 35, equal to
     * margins.getWidth(), which other code uses directly as the left edge.
     */
    private Rect getWorkingRect(Canvas canvas, Size margins) {
        int width = canvas.getWidth() - margins.getWidth()*2;
        int height = canvas.getWidth() - margins.getHeight()*2;
        Size workingSize = new Size(width, height);
        int startX = canvas.getWidth()/2 - (workingSize.getWidth()/2);
        int startY = canvas.getHeight()/2 - (workingSize.getHeight()/2);
        return new Rect(startX, startY, workingSize.getWidth() + startX, workingSize.getHeight() + startY);
    }

    /**
     * paperSize 0 selects ISO A4 and any other value US Letter; with no margins the whole page is
     * drawable, so the code's own margins are the only ones.
     */
    private PrintAttributes setupPrintAttributes() {
        return new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(UserProfile.getInstance().paperSize == 0 ? PrintAttributes.MediaSize.ISO_A4 : PrintAttributes.MediaSize.NA_LETTER)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
    }

    private Paint setupPaint(){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        return paint;
    }

    /**
     * Writes to report.pdf in the app cache directory, replacing any earlier report. The document
     * is closed on both paths, so no pages can be added afterwards; on failure null is returned,
     * which doInBackground reports as a failed run.
     */
    private File createPdfFile(PrintedPdfDocument document) {
        // Write the document content
        File fileReport = new File(context.getCacheDir(), "report.pdf");
        OutputStream destination = null;
        try {
            destination = new FileOutputStream(fileReport);
            document.writeTo(destination);
            document.close();
            destination.close();
        } catch (Exception e) {
            Log.i("PDFGenerator", "File NOT created.");
            e.printStackTrace();
            // The document and the stream are closed before the failure is reported.
            document.close();
            try {
                if (destination != null) destination.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }
        return fileReport;
    }

    /**
     * Three underlined fields span the working width: location over 0-30%, date over 30-50% and
     * the signature image over 50-100%, each ending 10 points before the next. The image takes
     * half the working width with its aspect kept: a 600 by 200 signature on A4 becomes 262 by 87,
     * placed from 645 to 732 so it straddles the line at 712 (page height 842 minus 130).
     */
    private void drawSignatureFields(Canvas canvas, Size margins, Rect workingRect, Paint paint) {
        paint.setTextSize(12);
        float ratio = (float)signature.getHeight() / signature.getWidth();
        float fwidth = workingRect.width() / 2f;
        int width = (int) fwidth;
        int height = (int)(fwidth * ratio);
        int y = canvas.getHeight() - 130;
        Rect signatureRect = new Rect(workingRect.left + workingRect.width()/2, y - (height-20), workingRect.left + workingRect.width()/2 + width, height + (y - (height-20)));
        canvas.drawLine(workingRect.left, y, margins.getWidth() + workingRect.width()*3/10 - 10, y, paint);
        canvas.drawLine(workingRect.left + workingRect.width()*3/10, y, margins.getWidth() + workingRect.width()*5/10 - 10, y, paint);
        canvas.drawLine(workingRect.left + workingRect.width()*5/10, y, margins.getWidth() + workingRect.width(), y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        // Typed location and date sit 2 points above their lines; the captions sit 15 points
        // below.
        canvas.drawText(signatureLocation, workingRect.left, y-2, paint);
        canvas.drawText(signatureDate, workingRect.left + workingRect.width()*3/10, y-2, paint);
        canvas.drawText(context.getString(R.string.measurement_title_location), workingRect.left, y + 15, paint);
        canvas.drawText(context.getString(R.string.measurement_title_date), workingRect.left + workingRect.width()*3/10, y + 15, paint);
        canvas.drawText(context.getString(R.string.measurement_title_signature), workingRect.left + workingRect.width()*5/10, y + 15, paint);
        canvas.drawBitmap(signature, null, signatureRect, paint);
    }

    /**
     * Draws the statistics table, then the first hourly table. Columns are a label column of the
     * working width less 360, then minimum, maximum and average at 120 each; on A4 the label
     * column is 165. With the title at y = 120, rows are 19 points apart and their text tops fall
     * at 132, 151, 170, 189 and 208.
     */
    private Canvas drawTablePage(Canvas canvas, Paint paint, Size margins, Rect workingRect, Bitmap backgroundImage, Bitmap logo) {
        int padding = 40;
        int topOffset = margins.getHeight() + padding * 3 + 20;
        int halfWidth = workingRect.width() / 2;
        int x = workingRect.left;
        int y = topOffset - padding - 10;

        drawBackgroundImageOnCanvas(canvas, paint, backgroundImage);
        drawLogoImageOnCanvas(canvas, paint, logo);

        paint.setTextSize(24);
        canvas.drawText(context.getString(R.string.measurement_title_detailed_data), x, y, paint);
        y += 27;

        int width = workingRect.width()-120-120-120;
        // One flag per rule position, 19 points apart from y - 20: only the first, second and last
        // are drawn, giving rules at 127, 146 and 222, that is above the header, under it and
        // under the pressure row.
        boolean[] lines = {true,true,false,false,false,true};
        // The 2-point stroke stays on the shared paint for the hourly tables and later pages.
        paint.setStrokeWidth(2);
        float lineY = y - 20;
        for(boolean line : lines){
            if(line)
                canvas.drawLine(margins.getWidth(), lineY, margins.getWidth()+workingRect.width(), lineY, paint);
            lineY+=19;
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(12);
        Locale locale = Locale.getDefault();
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_units), textPaint, Layout.Alignment.ALIGN_NORMAL, width, margins.getWidth(), y - 15);
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_min), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width, y - 15);
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_max), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width+120, y - 15);
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_average), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width+120+120, y - 15);
        y+=19;
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_radon) + " [" + UserProfile.getInstance().radonUnit() + "] ", textPaint, Layout.Alignment.ALIGN_NORMAL, width, margins.getWidth(), y - 15);

        // Radon cells stay red "NOT VALID" unless the first page marked the measurement valid; the
        // average printed is avgRadon, while the minimum and maximum come from DataSetStatistics.
        DataSetStatistics stats = new DataSetStatistics(measurementData.getSamples());
        String avg = "NOT VALID";
        String max = "NOT VALID";
        String min = "NOT VALID";
        textPaint.setColor(Color.RED);
        if(flag_measurementOk){
            textPaint.setColor(Color.BLACK);
            avg = String.format(locale, UserProfile.getInstance().radonUnits == UserProfile.METRIC_UNITS ? "%.0f" : "%.1f", avgRadon);
            max = String.format(locale, UserProfile.getInstance().radonUnits == UserProfile.METRIC_UNITS ? "%.0f" : "%.1f", stats.getMaxRadon());
            min = String.format(locale, UserProfile.getInstance().radonUnits == UserProfile.METRIC_UNITS ? "%.0f" : "%.1f", stats.getMinRadon());
        }
        canvas = drawTableCellContent(canvas, min, textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width, y - 15);
        canvas = drawTableCellContent(canvas, max, textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width+120, y - 15);
        canvas = drawTableCellContent(canvas, avg, textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width+120+120, y - 15);
        textPaint.setColor(Color.BLACK);
        y+=19;
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_temperature) + " [" + UserProfile.getInstance().tempUnit() + "] ", textPaint, Layout.Alignment.ALIGN_NORMAL, width, margins.getWidth(), y - 15);
        // Temperature shows one decimal, humidity none and pressure two, whatever the unit
        // setting.
        canvas = drawTableCellContent(canvas, String.format(locale, "%.1f", stats.getMinTemp()), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width, y - 15);
        canvas = drawTableCellContent(canvas, String.format(locale, "%.1f", stats.getMaxTemp()), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width+120, y - 15);
        canvas = drawTableCellContent(canvas, String.format(locale, "%.1f", stats.getMeanTemp()), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width+120+120, y - 15);
        y+=19;
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_humidity), textPaint, Layout.Alignment.ALIGN_NORMAL, width, margins.getWidth(), y - 15);
        canvas = drawTableCellContent(canvas, String.format(locale, "%.0f", stats.getMinHum()), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width, y - 15);
        canvas = drawTableCellContent(canvas, String.format(locale, "%.0f", stats.getMaxHum()), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width+120, y - 15);
        canvas = drawTableCellContent(canvas, String.format(locale, "%.0f", stats.getMeanHum()), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width+120+120, y - 15);
        y+=19;
        canvas = drawTableCellContent(canvas, context.getString(R.string.measurement_pressure), textPaint, Layout.Alignment.ALIGN_NORMAL, width, margins.getWidth(), y - 15);
        canvas = drawTableCellContent(canvas, String.format(locale, "%.2f", stats.getMinPress()), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width, y - 15);
        canvas = drawTableCellContent(canvas, String.format(locale, "%.2f", stats.getMaxPress()), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width+120, y - 15);
        canvas = drawTableCellContent(canvas, String.format(locale, "%.2f", stats.getMeanPress()), textPaint, Layout.Alignment.ALIGN_CENTER, 120, margins.getWidth()+width+120+120, y - 15);

        // This lands y at 258 on any paper size, since every step above is fixed;
        // createSecondTablePage passes the same 258, so both hourly tables start at the same
        // height.
        y+= 35;

        canvas = makeHourlyTable(canvas, paint, margins, workingRect, workingRect.left, y, 19, textPaint, locale, 0, 47);

        return canvas;
    }

    /**
     * Prints rows start to end, counted back from the newest sample, as up to three side-by-side
     * columns of 16 rows, oldest row first. With 60 samples, the call (0, 47) gives three columns
     * of 16 covering samples 12 to 59, and (48, 95) clamps end to 59 and gives one column of 12
     * covering samples 0 to 11; the range lines read from 13 to 60 and from 1 to 12.
     */
    @NonNull
    private Canvas makeHourlyTable(Canvas canvas, Paint paint, Size margins, Rect workingRect, int x, int y, int cellHeight, TextPaint textPaint, Locale locale, int start, int end) {
        if(measurementData.getSamples().size() < end+1)
            end = measurementData.getSamples().size() - 1;
        // rowCount is the number of rows to print. Callers pass ranges 48 wide, so it stays at 48 or
        // fewer.
        int rowCount = (end + 1 - start);
        if(measurementData.getSamples().size() <= rowCount)
            rowCount = measurementData.getSamples().size();

        int[] chunks = new int[]{0,0,0};
        int numOfChunks = 0;
        // Rows fill a column of 16 before the next one starts: 20 rows become 16 and 4, and 40
        // become 16, 16 and 8.
        if(rowCount > 0 && rowCount < 17){
            chunks[0] = rowCount;
            numOfChunks = 1;
        }else if(rowCount < 33){
            chunks[0] = 16;
            chunks[1] = rowCount - chunks[0];
            numOfChunks = 2;
        }else if(rowCount < 49){
            chunks[0] = 16;
            chunks[1] = 16;
            chunks[2] = rowCount - chunks[0] - chunks[1];
            numOfChunks = 3;
        }
        // Each column is 175 wide, a 100-point hour cell and a 75-point radon cell. The leftover
        // width is split into two gaps: 0 on A4, where three columns fill exactly 525, and 8 on US
        // Letter.
        int widthTable = 175;
        int widthCells = 100;
        int tableGap = (workingRect.width() - widthTable*3) / 2;
        int currentOffset =margins.getWidth();
        String s = context.getString(R.string.report_table_measurement_title_from) +" "+ Integer.toString(measurementData.getSamples().size() - end) + " " + context.getString(R.string.report_table_measurement_title_to) + " " + Integer.toString(measurementData.getSamples().size() - start);
        canvas.drawText(s, x, y, paint);

        y+=27;
        // Shrinks the caller's TextPaint to 9 points; the change stays on that TextPaint after
        // return.
        textPaint.setTextSize(9);

        Calendar startDate = Calendar.getInstance();
        Date recordedStart = measurementData.getStartDate();
        if(recordedStart != null){
            startDate.setTime(recordedStart);
        }else{
            startDate = null;
        }
        for(int k = 0, last = 0; k < numOfChunks; k++){
            int columnLeft = currentOffset;
            int dividerX = columnLeft + widthCells;
            int columnRight = currentOffset + widthTable;
            // The extra cell height is for the header row.
            int columnBottom = (y-20) + (cellHeight*(chunks[k] + 1));
            canvas.drawLine(columnLeft, y - 20, columnLeft, columnBottom, paint);
            canvas.drawLine(dividerX, y - 20, dividerX, columnBottom, paint);
            canvas.drawLine(columnRight, y - 20, columnRight, columnBottom, paint);
            canvas.drawLine(columnLeft, y - 20, columnRight, y - 20, paint);
            textPaint.setFakeBoldText(true);
            canvas = drawTableCellContent(canvas, "Hour", textPaint, Layout.Alignment.ALIGN_CENTER, widthCells, currentOffset, y - 15);
            canvas = drawTableCellContent(canvas, "Radon [" + UserProfile.getInstance().radonUnit() + "]", textPaint, Layout.Alignment.ALIGN_CENTER, 75, currentOffset + widthCells, y - 15);
            textPaint.setFakeBoldText(false);
            for(int i = 0, j = y - 20 + cellHeight; i < chunks[k]; i++, j+=cellHeight) {

                // last counts rows across all columns, so row r maps to sample size - 1 - end + r;
                // the rows walk forward from the oldest listed sample to the newest.
                int sampleIndex = measurementData.getSamples().size() - 1 - (end - last++);
                DataSetSample sample = measurementData.getSamples().get(sampleIndex);
                canvas.drawLine(currentOffset, j, currentOffset + widthTable, j, paint);
                String date = "";
                // Each row is labelled with the start date plus (sampleIndex - 1) hours. Sample 0
                // is therefore one hour before the recorded start, which matches the "from" time
                // on the first page. Without a start date the label stays empty.
                if(startDate != null){
                    // The calendar is reset from the recorded start on every row, so each offset
                    // is applied fresh rather than adding up row after row.
                    startDate.setTime(measurementData.getStartDate());
                    startDate.add(Calendar.HOUR, sampleIndex - 1);
                    Date d = startDate.getTime();
                    date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(d);
                }
                // Cell text tops sit 5 points below each row's upper rule, one 19-point row per
                // sample.
                canvas = drawTableCellContent(canvas, date, textPaint, Layout.Alignment.ALIGN_CENTER, 100, currentOffset, j + 5);
                canvas = drawTableCellContent(canvas, String.format(locale, UserProfile.getInstance().radonUnits == UserProfile.METRIC_UNITS ? "%.0f" : "%.1f", sample.radon), textPaint, Layout.Alignment.ALIGN_CENTER, 75, currentOffset + widthCells, j + 5);
            }
            // The next column starts a full column width plus the gap to the right.
            currentOffset += widthTable+tableGap;
            canvas.drawLine(columnLeft, columnBottom, columnRight, columnBottom, paint);
        }
        return canvas;
    }


    /**
     * Plain lines with no point circles or highlight crosshairs; callers turn off value labels on
     * the whole LineData.
     */
    private LineDataSet getLineDataSetFor(int color, String description, List<Entry> values){
        LineDataSet lineDataSet = new LineDataSet(values, description);
        lineDataSet.setColor(color);
        lineDataSet.setDrawHighlightIndicators(false);
        lineDataSet.setDrawCircles(false);
        return lineDataSet;
    }


    /**
     * Prefers the image stored in UserProfile; otherwise decodes the bundled backdrop resource for
     * each report.
     */
    private Bitmap retrieveBackgroundImage(){
        return (UserProfile.getInstance().backgroundImage != null)? UserProfile.getInstance().backgroundImage : BitmapFactory.decodeResource(context.getResources(), R.mipmap.backdrop_white);
    }

    /**
     * Falls back to the same bundled resource as the background when no logo is set.
     */
    private Bitmap retrieveLogoImage(){
        return (UserProfile.getInstance().logoImage != null)? UserProfile.getInstance().logoImage : BitmapFactory.decodeResource(context.getResources(), R.mipmap.backdrop_white);
    }

    /**
     * Round-trips the image through JPEG at quality 25 and draws the decoded copy, scaled to fit
     * and centred on the page. Only the local parameter is reassigned, so the caller's bitmap
     * stays as passed and every page repeats the compression.
     */
    private void drawBackgroundImageOnCanvas(Canvas canvas, Paint paint, Bitmap backgroundImage){
        if(backgroundImage == null)
            return;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        backgroundImage.compress(Bitmap.CompressFormat.JPEG, 25, stream);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(stream.toByteArray());
        backgroundImage = BitmapFactory.decodeStream(inputStream);
        Size imageSize = new Size(backgroundImage.getWidth(), backgroundImage.getHeight());
        Size canvasSize = new Size(canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(backgroundImage, null, fitSizeToCanvas(imageSize, canvasSize), paint);
        paint.setAlpha(255);
    }

    // draws the logo on the top right corner
    private void drawLogoImageOnCanvas(Canvas canvas, Paint paint, Bitmap logo) {
        if(logo == null)
            return;
        Size imageSize = new Size(logo.getWidth(), logo.getHeight());
        Size canvasSize = new Size(100, 100);
        Rect result = fitSizeToCanvas(imageSize, canvasSize);
        result.offset(canvas.getWidth() - 120, 20);
        canvas.drawBitmap(logo, null, result, paint);
        paint.setAlpha(255);
    }

    /**
     * The unit setting also picks the address order: US units give "city, state zip", others "zip
     * state city", where an empty state leaves two spaces, so zip 69001 and city Lyon give "69001
     * Lyon".
     */
    private String formCompleteZipCodeAddressLine(String city, String state, String zipCode) {

        String retValue;

        if (UserProfile.getInstance().radonUnits == UserProfile.US_UNITS) {
            retValue = city +
                    ", " +
                    state +
                    " " +
                    zipCode;
        }else{
            retValue = zipCode +
                    " " +
                    (state.length() > 0 ? state : "") +
                    " " +
                    city;
        }

        return retValue;
    }

    /**
     * Lays out content wrapped to width and aligned within it, then draws it with its top-left
     * corner at (x, y). save and restore keep the translation from shifting later draws; text
     * wider than the cell wraps onto extra lines below y.
     */
    private Canvas drawTableCellContent(Canvas canvas, String content, TextPaint textPaint, Layout.Alignment alignment, int width, int x, int y){
        canvas.save();
        StaticLayout sl = new StaticLayout(
                content,
                textPaint,
                width,
                alignment,
                1,
                0,
                false);

        canvas.translate(x, y);
        sl.draw(canvas);
        canvas.restore();
        return canvas;
    }

    /**
     * Scales sizeToFit by the smaller of the width and height ratios so it fits inside canvasSize
     * with its aspect kept, and returns that rectangle centred in canvasSize; equal sizes return
     * the full area. A 1200 by 1800 image on an A4 page (595 by 842) scales by about 0.468 to 561
     * by 842, giving about (16, 0, 577, 842).
     */
    Rect fitSizeToCanvas(Size sizeToFit, Size canvasSize) {
        float width = sizeToFit.getWidth();
        float height = sizeToFit.getHeight();
        float canvasWidth = canvasSize.getWidth();
        float canvasHeight = canvasSize.getHeight();
        float scaleW = 1;
        float scaleH = 1;
        Point origin = new Point(0,0);
        if(!sizeToFit.equals(canvasSize)){
            scaleW = canvasWidth / width;
            scaleH = canvasHeight / height;
            float scale = scaleW < scaleH ? scaleW : scaleH;
            width = width * scale;
            height = height * scale;
            if(scaleW < scaleH){
                origin.x = (int)((canvasHeight - height)*.5);
            }else if(scaleW > scaleH){
                origin.x = (int)((canvasWidth - width)*.5);
            }
            canvasWidth = width;
            canvasHeight = height;
        }
        int canvasCX = canvasSize.getWidth()/2;
        int canvasCY = canvasSize.getHeight()/2;
        return new Rect((int)(canvasCX - canvasWidth/2f), (int)(canvasCY - canvasHeight/2f), (int)(canvasCX + canvasWidth/2f), (int)(canvasCY + canvasHeight/2f));
    }


    /**
     * Runs on the UI thread before doInBackground, so the spinner shows while the pages are drawn.
     */
    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    /**
     * Runs generatePdf off the UI thread and reports success only for a non-null file that exists
     * on disk; the file is also kept in the static pdfFile for getPdfFile.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        pdfFile = generatePdf();
        return pdfFile != null && pdfFile.exists();
    }

    /**
     * Runs on the UI thread after success or failure but not after a cancel. The listener is told
     * first, then at most one toast appears: a readiness message when the first page set a
     * readiness flag, or an error when no file was produced.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        listener.onTaskCompleted();
        if(result) {

            // Checked from the longest wait down, though createFirstPage sets at most one of these
            // flags.
            if(flag_readyIn24Hrs)
                Toast.makeText(context, R.string.radon_not_valid_24hr, Toast.LENGTH_LONG).show();
            else if(flag_readyIn18Hrs)
                Toast.makeText(context, R.string.radon_not_valid_18hr, Toast.LENGTH_LONG).show();
            else if(flag_readyIn12Hrs)
                Toast.makeText(context, R.string.radon_not_valid_12hr, Toast.LENGTH_LONG).show();
            else if(flag_readyIn6Hrs)
                Toast.makeText(context, R.string.radon_not_valid_6hr, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(context, R.string.report_error, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Shows the first value passed to publishProgress; values must hold at least one element.
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d("PDF Generator", "onCancelled()");
    }

    /**
     * Indeterminate spinner with a Cancel button; the button cancels rather than dismisses, which
     * fires the cancel listener set in setupProgressDialog and so stops the task and finishes the
     * activity.
     */
    private class PdfGenerationProgressDialog extends ProgressDialog {

        public PdfGenerationProgressDialog(Context context){
            super(context, R.style.DalsatiaProgressDialog);

            this.setMessage("Generating report.");
            this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.setIndeterminate(true);
            this.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

    }
}
