/*
 * Shows one data set recorded by the current device as a chart of one sensor over a chosen time
 * interval, with first and last dates in the footers and an average or a selected value in the
 * header. onCreate reads the data-set index from the intent, wires the views and two segmented
 * switches, then either loads the measurements from the cache or asks the device for a readout
 * behind a progress dialog. The device callback builds measurements from the read data set, saves
 * them to the cache, reloads them and redraws on the UI thread. updateChart is the only place
 * chart data is set: it picks the sensor series, takes the recent window for the interval, fills
 * hints and headers, and sets line or bar data. The fields measurementData, newChartData,
 * weightedAverage, type, sensor and mAxisDateFormatter are shared state that updateChart sets
 * before fillHeaders reads it.
 */
package com.dalsatia.radon.dalsatia.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;
import com.dalsatia.radon.dalsatia.classes.Cache;
import com.dalsatia.radon.dalsatia.classes.MeasurementFactory;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.classes.chartdata.MeasurementData;
import com.dalsatia.radon.dalsatia.views.segmentedbutton.SegmentedGroup;
import com.qualerex.DalsatiaDevice;
import com.qualerex.DalsatiaDeviceCallBack;
import com.qualerex.DalsatiaDeviceDataTypes;
import com.qualerex.DalsatiaDeviceManager;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChartActivity extends BaseFragmentActivity
{
    private static final String TAG = "ChartActivity";

    /**
     * Parses a hex colour string, with or without '#', and keeps only its low 24 bits as red,
     * green and blue, so any alpha byte is dropped and the result is opaque. For "#002f33" the
     * value 0x002F33 splits into r=0, g=47, b=51. Parsing goes through Long so an eight-digit
     * string such as "FF002F33" does not overflow int parsing.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

    /**
     * Created once per activity instance and handed to the current device in onCreate; only the
     * readout-progress and data-set-read events do any work.
     */
    public DalsatiaDeviceCallBack callBack = createCallback();

    protected  void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        // Defaults to 0 when the extra is absent, and with the check below index 0 always leads to
        // a readout from the device.
        dataSetIndex =  getIntent().getIntExtra("DatasetIndex", 0);

        // Captures the current month, hour and week once; the tooltip hints use these values for
        // the activity's whole lifetime.
        initCurrentMonthHourWeek();

        footerViewLeft = findViewById(R.id.footerViewLeft);
        footerViewRight = findViewById(R.id.footerViewRight);
        informationLabelTitle = findViewById(R.id.informationLabelTitle);
        informationLabelValue = findViewById(R.id.informationLabelValue);
        informationLabelUnit = findViewById(R.id.informationLabelUnit);

        setupChart();

        // Each switch calls check() before installing its listener, so the initial selection does
        // not run updateChart before any data exists.
        setupSwitchTimeInterval();

        setupSwitchSensorType();

        DalsatiaDevice device = DalsatiaDeviceManager.getInstance(this).getCurrentDevice();

        // Used together with the data set's start date as the cache key.
        deviceSerial = device.getCurScanRspData().getFullSerialNo();

        // Registered before any readout is started, so the read events reach this activity.
        device.setDeviceCallBack(callBack);

        // The cache is consulted only for a positive index whose dates entry is present; every
        // other case reads from the device.
        if(device.dataSetDateArray.get(dataSetIndex) != null && dataSetIndex > 0)
        {
            Date startDateOfDataSet = device.dataSetDateArray.get(dataSetIndex).getStartDateOfDataSet();

            // Cached measurements for the selected data set
            measurementData = Cache.getInstance().loadMeasurements(deviceSerial, startDateOfDataSet);

            // A cache miss falls back to a device readout; a hit draws at once without a progress
            // dialog.
            if (measurementData == null)
            {
                // Retrieve from Dalsatia Device
                initiateDataRetrievalFromDevice(device);
            } else {
                // Fetch data from cache to update chart
                updateChart();
            }
        }else
        {
            initiateDataRetrievalFromDevice(device);
        }
    }

    /**
     * The dialog is created before the request is sent, since the readout callbacks update and
     * dismiss this same field.
     */
    private void initiateDataRetrievalFromDevice(DalsatiaDevice device)
    {
        // Show loading progress
        dataSetLoadingProgress = new DataSetLoadingProgress(this, device);
        dataSetLoadingProgress.show();

        // Retrieve data sets from  Dalsatia Device
        device.retrieveRecordsForDataSet((byte) dataSetIndex);
    }

    /**
     * Most events are ignored on this screen; only readout progress and the completed readout
     * change it.
     */
    private DalsatiaDeviceCallBack createCallback(){
        return new DalsatiaDeviceCallBack() {
            @Override
            public void didCountNumberOfDataSets(int i, DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void didFetchDatesForDataSet(byte b, DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void didCountRecordsForDataSet(byte b, int i, DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void firmwareProgressUpdate(int i) {

            }

            @Override
            public void didSendFirmwareUpdate() {

            }

            @Override
            public void failedToSendFirmwareUpdate() {

            }

            @Override
            public void didReadSerialNumberAndDelayDurationMetaData(ArrayList<Byte> arrayList, DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void failedToReadSerialNumberAndDelayDurationMetaData() {

            }

            @Override
            public void didReadFirmwareVersionMetaData(ArrayList<Byte> arrayList, DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void failedToReadFirmwareVersionMetaData() {

            }

            @Override
            public void didRetrieveMetaDataForDataSet(byte b, DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void failedToRetrieveMetaDataForDataSet(byte b, DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void didReadDataSet(byte dataSetIndex, DalsatiaDevice device)
            {
                // Dismissal, conversion and cache work run on whatever thread delivers this event;
                // only the redraw is posted to the UI thread.
                dataSetLoadingProgress.dismiss();

                // The parameter shadows the activity's dataSetIndex field, so the set is looked up
                // by the index the device reports.
                DalsatiaDeviceDataTypes.DalsatiaDataSet dataSet = device.dataSetArray.get(dataSetIndex);

                // Builds the measurement object whose getters supply the four sensor series used
                // by getSensorData.
                measurementData = MeasurementFactory.create(deviceSerial, dataSet);

                // The data is saved and then reloaded, so the chart shows exactly what the cache
                // returns, the same as when onCreate finds cached data.
                Cache.getInstance().saveMeasurements(deviceSerial, dataSet.getStartDateOfDataSet(), measurementData);

                measurementData = Cache.getInstance().loadMeasurements(deviceSerial, dataSet.getStartDateOfDataSet());

                // Chart and view updates must happen on the UI thread, so the redraw is posted
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update chart with fresh data from cache
                        updateChart();
                    }
                });
            }


            @Override
            public void dataSetReadoutProgressUpdate(byte b) {
                // Progress is applied only while the dialog is showing, so updates after dismissal
                // or cancel are dropped, and a null dialog is skipped.
                if(dataSetLoadingProgress != null && dataSetLoadingProgress.isShowing())
                    dataSetLoadingProgress.setProgress(b);
            }

            @Override
            public void didUpdateDeviceClock(DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void didStartNewMeasurementOnDevice(DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void didWriteMetaDataToDevice(DalsatiaDevice dalsatiaDevice) {

            }

            @Override
            public void didUpdateCurrentSensorData(DalsatiaDevice device) {

            }
        };
    }

    /**
     * A horizontal progress dialog whose message names the data set by its first metadata entry,
     * or "[NoName]" when that entry is null, plus its index, e.g. "Loading Data Set [NoName] (2)".
     * Its Cancel button only closes the dialog; nothing in this class sends anything to the
     * device.
     */
    private class DataSetLoadingProgress extends ProgressDialog
    {
        public DataSetLoadingProgress(Context context, DalsatiaDevice device) {
            super(context, R.style.DalsatiaProgressDialog);

            // Reads the activity's dataSetIndex field, so that field must already be set when the
            // dialog is built.
            DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData metaData = new DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData(device.metaDataArray.get(dataSetIndex));

            setMessage("Loading Data Set " + (metaData.getMetaData().get(0) != null ? metaData.getMetaData().get(0) : "[NoName]") + " (" + dataSetIndex + ")");
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            setIndeterminate(false);

            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
        }
    }

    private long deviceSerial;
    /**
     * Null until loaded from the cache or built from a readout; updateChart draws nothing while it
     * is null.
     */
    private MeasurementData measurementData;

    int dataSetIndex;

    /**
     * Stays null when the data came from the cache; the progress callback checks for that.
     */
    DataSetLoadingProgress dataSetLoadingProgress;

    /**
     * Indexed by month number minus one for the monthly hints.
     */
    String monthNames[] = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    TextView footerViewLeft, footerViewRight;
    TextView informationLabelTitle, informationLabelValue, informationLabelUnit;

    // Managers
    CombinedChart mChart;
    AxisDateFormatter mAxisDateFormatter;

    // Chart
    float weightedAverage;
    /**
     * Samples of the current window; sample i is drawn at x = i + 1, and fillTooltips and
     * fillHeaders size their output from this list.
     */
    ArrayList<Float> newChartData = new ArrayList<Float>();

    // Section related
    AxisDateFormatter.TYPE type = AxisDateFormatter.TYPE.HOURLY;
    /**
     * Set once in initCurrentMonthHourWeek; currentMonth is 1-based.
     */
    private int currentMonth, currentHour, currentWeekOfYear;
    /**
     * One hint per sample, rebuilt by fillTooltips on each redraw.
     */
    ArrayList<String> arrayHints = new ArrayList<String>();
    /**
     * Set on each redraw; while it is null, fillHeaders blanks every label and fillTooltips leaves
     * the hints empty.
     */
    Date chartsDate;

    SegmentedGroup switchTimeInterval;
    SegmentedGroup switchSensorType;

    /**
     * Assigned in formatChart and by the sensor switch; getSensorData and unitLabel read it.
     */
    SENSOR sensor;

    public enum SENSOR
    {
        TEMPERATURE,
        HUMIDITY,
        PRESSURE,
        RADON
    }

    private void setupChart()
    {
        mChart = findViewById(R.id.chart1);

        formatChart();
    }

    /**
     * Configures the chart once: dragging and highlight by tap or drag are on, zooming is off.
     * Selecting a point re-runs fillHeaders so the header shows that point instead of the window
     * average.
     */
    private void formatChart()
    {
        // Mains
        mChart.setDescription(null);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);

        // Interaction
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setHighlightPerTapEnabled(true);
        // A large distance lets a tap well away from the line still pick the nearest point.
        mChart.setMaxHighlightDistance(1000);

        // Section
        type = AxisDateFormatter.TYPE.HOURLY;
        // These defaults match the Hour and Radon buttons the switches check at start-up.
        sensor = SENSOR.RADON;

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry e, Highlight h)
            {
                fillHeaders();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        mChart.setDrawOrder(new CombinedChart.DrawOrder[]
                {
                        CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
                });

        // The right axis is fully hidden; values are labelled on the left axis only.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(12);
        leftAxis.setTextColor(rgb("#002f33"));

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLimitLinesBehindData(false);
        xAxis.setDrawAxisLine(false);

        // Disable Legend
        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Maps the four sensor buttons onto sensor and redraws with the same interval; an unrecognised
     * button id leaves sensor unchanged.
     */
    private void setupSwitchSensorType()
    {
        switchSensorType = findViewById(R.id.switchSensorType);
        switchSensorType.check(R.id.buttonRadon);
        switchSensorType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (switchSensorType.getCheckedRadioButtonId()) {
                    case R.id.buttonTemp:
                        // Temperature button clicked
                        sensor = SENSOR.TEMPERATURE;
                        break;
                    case R.id.buttonHumidity:
                        // Humidity button clicked
                        sensor = SENSOR.HUMIDITY;
                        break;
                    case R.id.buttonPressure:
                        sensor = SENSOR.PRESSURE;
                        break;
                    case R.id.buttonRadon:
                        sensor = SENSOR.RADON;
                        break;
                }

                // Clearing the highlight first means fillHeaders, run inside updateChart, shows
                // the window average rather than a point from the previous series.
                mChart.highlightValue(-1, -1);

                updateChart();
            }
        });
    }
    
    /**
     * Maps the four interval buttons onto type; unlike the sensor switch, an unknown button id
     * throws.
     */
    private void setupSwitchTimeInterval()
    {
        // Switch
        switchTimeInterval = findViewById(R.id.switchTimeInterval);
        switchTimeInterval.check(R.id.buttonHour);

        switchTimeInterval.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (switchTimeInterval.getCheckedRadioButtonId()) {
                    case R.id.buttonHour:
                        // Hour button clicked
                        type = AxisDateFormatter.TYPE.HOURLY;
                        break;
                    case R.id.buttonDay:
                        // Day button clicked
                        type = AxisDateFormatter.TYPE.DAILY;
                        break;
                    case R.id.buttonWeek:
                        // Week button clicked
                        type = AxisDateFormatter.TYPE.WEEKLY;
                        break;
                    case R.id.buttonMonth:
                        // Month button clicked
                        type = AxisDateFormatter.TYPE.MONTHLY;
                        break;
                    default:
                        throw new RuntimeException("Unknown buttonID " + switchTimeInterval.getCheckedRadioButtonId());
                }

                mChart.highlightValue(-1, -1);

                updateChart();
            }
        });
    }

    /**
     * The 0xFF masks change nothing for these ranges (month 1 to 12, hour 0 to 23, week 1 to 53);
     * in March at 14:00, currentMonth is 3 and currentHour is 14.
     */
    private void initCurrentMonthHourWeek()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        currentMonth = (cal.get(Calendar.MONTH) + 1) & 0xFF ; // Jan == 1
        currentHour = cal.get(Calendar.HOUR_OF_DAY) & 0xFF;
        currentWeekOfYear = cal.get(Calendar.WEEK_OF_YEAR) & 0xFF;
    }

    /**
     * Redraws from measurementData for the current sensor and interval. It takes the recent
     * window, then fills hints and headers before building chart data, because fillHeaders reads
     * newChartData, weightedAverage and mAxisDateFormatter set just above it.
     */
    void updateChart()
    {
        // Before the readout has delivered the data there is nothing to draw; didReadDataSet
        // draws the current selection when it arrives.
        if (measurementData == null)
            return;

        // The labels are formatted for the interval shown now.
        mAxisDateFormatter = new AxisDateFormatter(getApplicationContext(), measurementData, type);

        // Marks that chart content now exists; fillTooltips and fillHeaders treat a null date as
        // nothing to show.
        chartsDate = new Date();

        ChartDataContainer sensorData = getSensorData();

        // Recent samples for the selected interval
        ChartDataResult result;
        // Window sizes are 168 hourly samples (one week), 30 days, 52 weeks or 12 months.
        if (type == AxisDateFormatter.TYPE.HOURLY)
            result  = sensorData.getPreviousHours(24*7);
        else {
            if (type == AxisDateFormatter.TYPE.DAILY)
                result = sensorData.getPreviousDays(30);
            else if (type == AxisDateFormatter.TYPE.WEEKLY)
                result = sensorData.getPreviousWeeks(52);
            else if (type == AxisDateFormatter.TYPE.MONTHLY)
                result = sensorData.getPreviousMonths(12);
            else
                throw new RuntimeException("Unknown type " + type);
        }

        // The window yields both the samples and their weighted average, which the header shows
        // when no point is selected.
        newChartData = result.getSamples();
        weightedAverage  = result.getWeightedAverage();

        fillTooltips(type);

        fillHeaders();

        CombinedData data = new CombinedData();

        // Hourly data is drawn as a line and other intervals as bars; both hide x labels, and the
        // footers carry the first and last dates instead.
        if (type == AxisDateFormatter.TYPE.HOURLY){
            data.setData(generateLineData(newChartData));

            mChart.getAxisLeft().setSpaceBottom(20f);
            mChart.getAxisLeft().setSpaceTop(10f);

            mChart.getXAxis().setDrawLabels(false);
        }
        else{
            BarData bd = generateBarData(newChartData);
            // Narrows each bar to 95% of the data's bar width, leaving small gaps between
            // neighbours.
            bd.setBarWidth(bd.getBarWidth() * 0.95f);
            data.setData(bd);

            mChart.getAxisLeft().setSpaceBottom(20f);
            mChart.getAxisLeft().setSpaceTop(10f);

            mChart.getXAxis().setDrawLabels(false);
        }

        data.setDrawValues(false);

        // Entries start at x = 1, so this range leaves one unit of padding on each side; 30 daily
        // bars at x = 1 to 30 give an axis from 0 to 31.
        mChart.getXAxis().setAxisMinValue(0);
        mChart.getXAxis().setAxisMaxValue(data.getXMax() + 1);


        mChart.setData(null);
        mChart.setData(data);

        mChart.invalidate();
    }

    /**
     * Selects the series for the current sensor; all four enum values are covered, so the default
     * branch is reached only if SENSOR gains a value.
     */
    private ChartDataContainer getSensorData() {

        ChartDataContainer sensorData;

        switch (sensor)
        {
            case TEMPERATURE:
                sensorData = measurementData.getTemperature();
                break;
            case HUMIDITY:
                sensorData = measurementData.getHumidity();
                break;
            case RADON:
                sensorData = measurementData.getRadon();
                break;
            case PRESSURE:
                sensorData = measurementData.getPressure();
                break;
            default:
                throw new RuntimeException("Unknown source " + sensor);
        }

        return sensorData;
    }

    /**
     * One bar per sample at x = index + 1, so values [4, 7] become bars at x = 1 and x = 2. The
     * colour is a resource id resolved through the application context.
     */
    BarData generateBarData(ArrayList<Float> values) {
        BarData d = new BarData();

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

        for(int i = 0; i < values.size(); i++)
        {
            entries.add(new BarEntry(1 + i , values.get(i)));
        }

        BarDataSet set = new BarDataSet(entries, "Bar DataSet");
        set.setColors(new int[]{R.color.airthings_color_blue_2}, getApplicationContext());

        d.addDataSet(set);

        return d;
    }

    /**
     * Same x layout as the bars, drawn as a line of width 2 without point circles, which keeps a
     * week of hourly samples readable.
     */
    LineData generateLineData(ArrayList<Float> values)
    {
        LineData d = new LineData();

        ArrayList<Entry> entries = new ArrayList<Entry>();

        for(int i = 0; i < values.size(); i++)
        {
            entries.add(new Entry(1 + i, values.get(i)));
        }

        LineDataSet set = new LineDataSet(entries, "Line DataSet");
        set.setDrawCircles(false);
        set.setLineWidth(2f);
        set.setColors(new int[]{R.color.airthings_color_blue_2}, getApplicationContext());

        d.addDataSet(set);

        return d;
    }

    /**
     * Builds one hint per sample, oldest first, relative to the captured hour, week or month.
     * Hourly with 3 samples gives "3 Hours Ago", "2 Hours Ago", "1 Hours Ago".
     */
    void fillTooltips(AxisDateFormatter.TYPE section)
    {
        arrayHints = new ArrayList<String>();

        if (chartsDate == null)
            return;

        if (section == AxisDateFormatter.TYPE.HOURLY)
        {
            int hourIndex = newChartData.size() - 1;
            for (int i = 0; i < newChartData.size() && hourIndex >= 0; i++)
            {
                arrayHints.add(String.format(Locale.getDefault(),"%d Hours Ago", hourIndex + 1));
                hourIndex--;
            }
        }
        else if (section == AxisDateFormatter.TYPE.DAILY)
        {
            // afterFirstHour is 1 unless the current hour is 0. With 3 samples at 14:00 the hints
            // are "2 Days Ago", "Yesterday", "Today"; during hour 0 each shifts one day back to "3
            // Days Ago", "2 Days Ago", "Yesterday".
            int afterFirstHour = (currentHour > 0) ? 1 : 0;
            int daysXIndex = newChartData.size() - 1;
            for (int i = 0; i < newChartData.size() && daysXIndex >= 0; i++)
            {
                if (daysXIndex == 0)
                {
                    arrayHints.add((afterFirstHour !=0) ?  "Today" : "Yesterday");
                }
                else
                {
                    if (daysXIndex == 1)
                        arrayHints.add((afterFirstHour !=0) ?  "Yesterday" : "2 Days Ago");
                    else
                        arrayHints.add(String.format(Locale.getDefault(),"%d Days Ago", daysXIndex + ((afterFirstHour != 0) ? 0 : 1)));
                }
                daysXIndex--;
            }
        }
        else if (section == AxisDateFormatter.TYPE.WEEKLY)
        {
            // Numbers run up to the current week; in week 10 with 4 samples the hints are "Week 7"
            // to "Week 10".
            int startWeek = (currentWeekOfYear - (newChartData.size() - 1));
            for (int i = 0; i < newChartData.size(); i++)
            {
                arrayHints.add(String.format(Locale.getDefault(),"Week %d", startWeek));
                startWeek++;
            }
        }
        else if (section == AxisDateFormatter.TYPE.MONTHLY)
        {
            // Walks back from the current month, inserting at the front and wrapping from JAN to
            // DEC; in February with 3 samples the hints are DEC, JAN, FEB.
            int monthIndex = currentMonth - 1;
            for (int i = newChartData.size() - 1; i >= 0; i--)
            {
                String strMonth = monthNames[monthIndex];
                arrayHints.add(0, strMonth);
                monthIndex--;
                if (monthIndex < 0)
                    monthIndex = monthNames.length - 1;
            }
        }
    }

    /**
     * Fills the footers with the formatted labels of the first and last samples, and the header
     * with either the highlighted point's value or the window's weighted average.
     */
    void fillHeaders()
    {
        if (chartsDate == null)
        {
            footerViewLeft.setText("");
            footerViewRight.setText("");

            informationLabelTitle.setText("");
            informationLabelValue.setText("");
            informationLabelUnit.setText("");

            return;
        }



        // The value for the last index goes to the right footer and the value for index 0 goes to
        // the left footer.
        String rightFooterText = mAxisDateFormatter.getFormattedValue(newChartData.size() - 1, null );

        String labelTitleText = measureLabel();


        String leftFooterText = mAxisDateFormatter.getFormattedValue( 0 , null);





        footerViewLeft.setText(leftFooterText);
        footerViewRight.setText(rightFooterText);

        if (sensor == SENSOR.RADON)
        {
            String radonValueText;

            // US units are shown with one decimal, other units as whole numbers
            boolean useDecimal =  UserProfile.getInstance().radonUnits == UserProfile.US_UNITS;
            // An average of 3.46 shows as "3.5" in US units and "3" otherwise, because the int
            // cast truncates.
            if (useDecimal)
                radonValueText = String.format(Locale.getDefault(),"%.1f", weightedAverage);
            else
                radonValueText = String.format(Locale.getDefault(),"%d", (int)weightedAverage);

            informationLabelValue.setText(radonValueText);
            informationLabelUnit.setText(unitLabel());

        }
        else
        {
            informationLabelValue.setText(String.format(Locale.getDefault(),"%.1f", weightedAverage));
            informationLabelUnit.setText(unitLabel());
        }




        // Exactly one highlight means the user picked a point; its x is reduced by one because
        // entries start at x = 1 while the formatter is indexed from 0, as the footers' use of 0
        // and size - 1 shows.
        Highlight[] highlightedData = mChart.getHighlighted();
        if (highlightedData != null && highlightedData.length == 1)
        {
            Highlight highlight = highlightedData[0];

            Log.d(TAG, "Index 2 : " + Float.toString(highlight.getX()));

            String timePeriod =  mAxisDateFormatter.getHeaderFormattedValue(highlight.getX() - 1);

            // Display highlighted data
            labelTitleText = "Average value for " + timePeriod;

            informationLabelValue.setText(String.format(Locale.getDefault(),"%.1f", highlight.getY()));
            informationLabelTitle.setText(labelTitleText);
        }
        else
        {
            String timePeriod = labelTitleText;
            // 30 daily samples give "Average for 30 Days", and a single sample gives "Average for
            // 1 Day".
            labelTitleText = "Average for " + newChartData.size() + " " + timePeriod + ( newChartData.size() > 1 ? "s" : "" );
            informationLabelTitle.setText(labelTitleText);
        }
    }

    /**
     * Singular unit name for the interval, which fillHeaders pluralises; YEARLY has a label
     * although the interval switch never selects it.
     */
    String measureLabel()
    {
        String measureLabel = "";
        switch (type) {
            case HOURLY:
                measureLabel = "Hour";
                break;
            case DAILY:
                measureLabel = "Day";
                break;
            case WEEKLY:
                measureLabel = "Week";
                break;
            case MONTHLY:
                measureLabel = "Month";
                break;
            case YEARLY:
                measureLabel = "Year";
                break;
        }
        return measureLabel;
    }

    /**
     * Temperature and radon units come from the user profile and follow its settings; humidity and
     * pressure use fixed strings.
     */
    String unitLabel()
    {
        String unitLabel = "";
        switch (sensor) {
            case TEMPERATURE:
                unitLabel = UserProfile.getInstance().tempUnit();
                break;
            case HUMIDITY:
                unitLabel = "%";
                break;
            case RADON:
                unitLabel = UserProfile.getInstance().radonUnit();
                break;
            case PRESSURE:
                unitLabel = "kPa";
                break;
        }
        return unitLabel;
    }
}
