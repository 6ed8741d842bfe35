/*
 * Stateless helpers that scale raw readings by powers of ten, convert SI values to US units and
 * format numbers as display text. The formatting methods read unit choices from the UserProfile
 * singleton, so UserProfile.create must have run before them. They use the default locale, so the
 * decimal separator follows the device settings.
 */
package com.dalsatia.radon.dalsatia.classes.dataset;

import com.dalsatia.radon.dalsatia.classes.UserProfile;

import java.util.Locale;

// This class contains unit and value conversion helper methods.
public class DataSetFormat {

	// The conversion methods.
	public float rawTempToCelsius(float rawTemp) {
		return moveCommaUpOrDown(rawTemp, 2);
	}

	public float rawHumToRelHum(float rawHumidity) {
		return moveCommaUpOrDown(rawHumidity, 2);
	}

	public float rawPressToKPa(float rawPressure) {
		return moveCommaUpOrDown(rawPressure, 4);
	}

	public float moveCommaUpOrDown(float value, int digits) {
		// Divides by 10 to the power digits: raw temperature 2150 with 2 digits gives 21.5, raw
		// pressure 1013250 with 4 gives 101.325; a negative digits value multiplies instead.
		return value / ((float) Math.pow(10, digits));
	}

	// Gets the radon value based on the same radon unit scaling of the chart.
	public String formattedRadon(float value, boolean withUnit) {
		String str ="";
		if (UserProfile.getInstance().radonUnits == UserProfile.US_UNITS) {
			// The input is taken as Bq/m³ and shown with one decimal in US mode, e.g. 370 becomes
			// 10.0; metric mode rounds to whole numbers, and any other unit value leaves only the
			// optional unit text.
			float usRadon = siToUsRadonUnits(value);
			str = String.format(Locale.getDefault(), "%.1f", usRadon);
		} else if (UserProfile.getInstance().radonUnits == UserProfile.METRIC_UNITS) {
			str = String.format(Locale.getDefault(), "%.0f", value);
		}

		if (withUnit) {
			str += " " + UserProfile.getInstance().radonUnit();
		}

		return str;
	}

	// Gets the temperature value based on the same radon unit scaling of the chart.
	public String formattedTemperature(float value, boolean withUnit) {
		String str = "";
		if (UserProfile.getInstance().radonUnits == UserProfile.US_UNITS) {
			float usTemp = celsiusToFahrenheit(value);
			str = String.format(Locale.getDefault(), "%.1f", usTemp);
        } else if (UserProfile.getInstance().radonUnits == UserProfile.METRIC_UNITS) {
            str = String.format(Locale.getDefault(), "%.0f", value);
        }

        if (withUnit) {
            str += " " + UserProfile.getInstance().tempUnit();
        }

        return str;
    }

    public String formattedHumidity(float value, boolean withUnit) {
        String str = String.format(Locale.getDefault(), "%.0f", value);
        if(withUnit){
            str += " " + "%rH";
        }
        return str;
    }

    public String formattedPressure(float value, boolean withUnit) {
		String str = String.format(Locale.getDefault(), "%.2f", value);
        if(withUnit) {
            str += " " + "kPa";
        }

        return str;
    }

    public float celsiusToFahrenheit(float celsius) {
        return celsius * 1.8f + 32;
    }

    public float siToUsRadonUnits(float radon) {
        // One pCi/L equals 37 Bq/m³, so 370 becomes 10.
        return radon / 37f;
    }
}
