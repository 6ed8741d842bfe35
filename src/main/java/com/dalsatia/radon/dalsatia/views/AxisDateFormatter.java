/*
 * Turns chart axis values into date labels, reading each value as an offset from the
 * MeasurementData start date in the unit that TYPE selects. Both public methods first call
 * updateCalendar to move the one shared calendar, then format that calendar, so each label depends
 * on the calendar state set within that same call. getFormattedValue gives short axis labels and
 * getHeaderFormattedValue gives longer header text.
 */
package com.dalsatia.radon.dalsatia.views;

import android.content.Context;

import com.dalsatia.radon.dalsatia.classes.chartdata.MeasurementData;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AxisDateFormatter implements IAxisValueFormatter {
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    MeasurementData measurementData;
    public enum TYPE {
        HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY
    }
    TYPE type;
    /**
     * Reused by every call and read by both formats, so it holds only the date from the most
     * recent update.
     */
    Calendar calendar;

    public AxisDateFormatter(Context context, MeasurementData _measurementData, TYPE _type) {
        calendar = Calendar.getInstance();
        measurementData = _measurementData;

        type = _type;

        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        // The formats read this same calendar, so the date arithmetic and the formatting share one
        // time zone.
        dateFormat.setCalendar(calendar);
        // Hourly values carry the time of day as well, so the hours of one day can be told apart.
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        timeFormat.setCalendar(calendar);
    }

    /**
     * If the start date is null, the calendar is not reset, so it keeps the previous call's date,
     * or the time of construction on the first call. For example, DAILY with a start of 1 March
     * and value 3 gives 4 March.
     */
    void updateCalendar(int value) {
        if (measurementData.getStartDate() != null) {
            calendar.setTime(measurementData.getStartDate());
            if (type == TYPE.HOURLY) {
                calendar.add(Calendar.HOUR, value);
            } else if (type == TYPE.DAILY) {
                calendar.add(Calendar.DAY_OF_MONTH, value);
            } else if (type == TYPE.WEEKLY) {
                // value weeks from the reference startDate.
                calendar.add(Calendar.WEEK_OF_YEAR, value);
            } else if (type == TYPE.MONTHLY) {
                calendar.add(Calendar.MONTH, value);
            } else if (type == TYPE.YEARLY) {
                calendar.add(Calendar.YEAR, value);
            }
        }
    }

    public String getHeaderFormattedValue(float value) {
        // The cast truncates toward zero, so 2.7 becomes 2 and -0.5 becomes 0.
        updateCalendar((int)value);

        if (type == TYPE.HOURLY) {
            return dateFormat.format(calendar.getTime()) + " " + timeFormat.format(calendar.getTime());
        } else if (type == TYPE.DAILY) {
            return dateFormat.format(calendar.getTime());
        } else if (type == TYPE.WEEKLY) {
            // value is weeks from reference start.
            return "week number "+Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR));
        } else if (type == TYPE.MONTHLY) {
            return dateFormat.format(calendar.getTime());
        } else if (type == TYPE.YEARLY) {
            return dateFormat.format(calendar.getTime());
        } else {
            // Every enum constant is handled above, so only a null type reaches this line.
            throw new RuntimeException("Unknown type "+type);
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        updateCalendar((int)value);

        if (type == TYPE.HOURLY) {
            return dateFormat.format(calendar.getTime()) + " " + timeFormat.format(calendar.getTime());
        } else if (type == TYPE.DAILY) {
            return dateFormat.format(calendar.getTime());
        } else if (type == TYPE.WEEKLY) {
            // value is weeks from reference start.
            return "W "+Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR));
        } else if (type == TYPE.MONTHLY) {
            // This gives the short month name in the default locale, such as the name for March
            // when the offset is 2 from a January start.
            return calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        } else if (type == TYPE.YEARLY) {
            // Calendar has no display names for YEAR, so use the number itself.
            return Integer.toString(calendar.get(Calendar.YEAR));
        } else {
            // As in the header method, only a null type gets here.
            throw new RuntimeException("Unknown type "+type);
        }
    }
}
