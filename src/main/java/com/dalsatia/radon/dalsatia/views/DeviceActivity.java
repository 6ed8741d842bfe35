/*
 * Shows a device's readings in seven text fields found in onCreate. updateWithDevice stores a new
 * device and asks each field to redraw, but does nothing unless all seven lookups succeeded;
 * handleReadCharacteristic passes read results to it.
 */
package com.dalsatia.radon.dalsatia.views;

import android.os.Bundle;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;
import com.qualerex.DalsatiaDevice;

public class DeviceActivity extends BaseFragmentActivity {
    /**
     * Current device, replaced by updateWithDevice when a different object is passed.
     */
    DalsatiaDevice _device;
    TextView lblConcLong;
    TextView lblConcWeek;
    TextView lblConcDay;
    TextView lblDaysMeasured;
    TextView lblHumidity;
    TextView lblTemperature;
    TextView lblTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        lblConcLong = findViewById(R.id.lblConcLongValue);
        lblConcWeek = findViewById(R.id.lblConcWeekValue);
        lblConcDay = findViewById(R.id.lblConcDayValue);
        lblDaysMeasured = findViewById(R.id.lblDaysMeasuredValue);
        lblHumidity = findViewById(R.id.lblHumidityValue);
        lblTemperature = findViewById(R.id.lblTemperatureValue);
        lblTime = findViewById(R.id.lblTimeValue);
    }

    /**
     *  UpdateWith invalidates all the text fields of the View. If a new DalsatiaDevice object is provided, the
     *  memory object is replaced with the provided one.
     */

    public void updateWithDevice(DalsatiaDevice device) {
        // Skipped before onCreate has run or if any id was missing from the layout, since every
        // field is touched below.
        if ((lblConcLong != null) && (lblConcWeek != null) && (lblConcDay != null) && (lblDaysMeasured != null)
                && (lblHumidity != null) && (lblTemperature != null)
                && (lblTime != null)) {
            // Reference comparison, so only a different object replaces the stored device.
            if (_device != device) {
                _device = device;
            }
            // invalidate only requests a redraw; it does not change the displayed text.
            lblConcLong.invalidate();
            lblConcWeek.invalidate();
            lblConcDay.invalidate();
            lblDaysMeasured.invalidate();
            lblHumidity.invalidate();
            lblTemperature.invalidate();
            lblTime.invalidate();
        }
    }

    public void handleReadCharacteristic(DalsatiaDevice device) {
        updateWithDevice(device);
    }

    @Override
    public void onStart() {
        super.onStart();
        getIntent().getStringExtra("DEVICE");
    }
}
