/*
 * Binds a list of DalsatiaDevice objects to list rows: for each position it reuses or inflates a
 * row view, then sets the name, the lock, error, signal and battery icons, and formatted radon,
 * temperature, pressure and humidity text from the device's current scan response. The list is
 * held by reference, and getCount and getView read it on every call. A tap on a row's connect area
 * hands that row's device to mainActivity.
 */
package com.dalsatia.radon.dalsatia.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetFormat;
import com.qualerex.DalsatiaDevice;

import java.util.ArrayList;

/**
 * Renders one row per DalsatiaDevice. mainActivity must be assigned before any row's connect area is
 * tapped, since the click handler calls it.
 */
public class DalsatiaDeviceAdapter extends BaseAdapter {

    /**
     * Used only in the constructor, to obtain the inflater.
     */
    private Activity activity;
    /**
     * Shared by reference with the caller, so positions always refer to its current contents.
     */
    public ArrayList<DalsatiaDevice> data;
    /**
     * Set by the constructor from the adapter's own activity.
     */
    private LayoutInflater inflater = null;
    public MainActivity mainActivity;

    static final String TAG ="DalsatiaDeviceAdapter";

    /**
     * Fetches the LayoutInflater once from the activity's system services so getView can inflate
     * rows without its own Context.
     */
    public DalsatiaDeviceAdapter(Activity a, ArrayList<DalsatiaDevice> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position number itself, not the DalsatiaDevice at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * The id is the position, so a row's id changes when devices are inserted or removed before
     * it.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView may be a row last bound to another device, so every widget below has to be set
     * again on each call or that device's state would stay visible.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Inflating with a null parent means the XML root's layout params are not resolved against
        // the list.
        if(convertView == null)
            vi = inflater.inflate(R.layout.device_list_row, null);

        final DalsatiaDevice device = data.get(position);

        TextView textOfDeviceName = vi.findViewById(R.id.lblDeviceName);
        textOfDeviceName.setText(device.getmDevice().getName());

        ImageView imageOfLock = vi.findViewById(R.id.imgLock);
        // Lock, error and signal icons are each chosen from the scan response or RSSI on every
        // bind, so a recycled row always gets fresh icons.
        if(device.getCurScanRspData().isLocked()) {
            imageOfLock.setImageResource(R.mipmap.mv_lock);
        } else {
            imageOfLock.setImageResource(R.mipmap.mv_unlock);
        }

        ImageView imageOfRGB = vi.findViewById(R.id.imgRGB);
        if(device.getCurScanRspData().hasError()) {
            imageOfRGB.setImageResource(R.mipmap.rgb_red_18px);
        } else {
            imageOfRGB.setImageResource(R.mipmap.rgb_green_18px);
        }

        final ImageView imageOfRSSI = vi.findViewById(R.id.imgRSSI);
        // RSSI bands in dBm. Above -70 the full icon is shown.
        if(device.getCurRSSI() <= -100) {
            imageOfRSSI.setImageResource(R.mipmap.mv_wifi_0);
        } else if(device.getCurRSSI() <= -90) {
            // Example: -95 is above -100 but at most -90, so it gets the 25 icon; exactly -70 gets
            // the 75 icon.
            imageOfRSSI.setImageResource(R.mipmap.mv_wifi_25);
        } else if(device.getCurRSSI() <= -80) {
            imageOfRSSI.setImageResource(R.mipmap.mv_wifi_50);
        } else if(device.getCurRSSI() <= -70) {
            imageOfRSSI.setImageResource(R.mipmap.mv_wifi_75);
        } else {
            imageOfRSSI.setImageResource(R.mipmap.mv_wifi_100);
        }

        ImageView imageOfBattery = vi.findViewById(R.id.imgBattery);
        // Each band includes its upper bound: 10 gives the 0 icon, 11 the 20 icon. A percentage
        // above 100 matches no branch, so a reused row keeps the battery icon it already had.
        if(device.getCurScanRspData().getBatteryPercentage() <= 10) {
            imageOfBattery.setImageResource(R.mipmap.mv_energi_0);
        } else if(device.getCurScanRspData().getBatteryPercentage() <= 20) {
            imageOfBattery.setImageResource(R.mipmap.mv_energi_20);
        } else if(device.getCurScanRspData().getBatteryPercentage() <= 40) {
            imageOfBattery.setImageResource(R.mipmap.mv_energi_40);
        } else if(device.getCurScanRspData().getBatteryPercentage() <= 60) {
            imageOfBattery.setImageResource(R.mipmap.mv_energi_60);
        } else if(device.getCurScanRspData().getBatteryPercentage() <= 80) {
            imageOfBattery.setImageResource(R.mipmap.mv_energi_80);
        } else if(device.getCurScanRspData().getBatteryPercentage() <= 100) {
            imageOfBattery.setImageResource(R.mipmap.mv_energi_100);
        }

        RelativeLayout layoutConnect = vi.findViewById(R.id.layoutConnect);
        // A new listener replaces the one from the view's previous binding, so a tap reports the
        // device now shown; device is final so the anonymous class can capture it.
        layoutConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.handleCellClickWithDevice(device);
            }
        });

        TextView lblRadonLevelTitle = vi.findViewById(R.id.lblRadonLevelTitle);
        // The radon figure is the hourly concentration from the scan response; its unit label
        // comes from the UserProfile singleton, not from the device.
        DataSetFormat format = new DataSetFormat();
        lblRadonLevelTitle.setText(format.formattedRadon(device.getCurScanRspData().getRadonConcHour(),false));
        TextView lblRadonLevelUnit = vi.findViewById(R.id.lblRadonLevelUnit);
        lblRadonLevelUnit.setText(UserProfile.getInstance().radonUnit());

        TextView lblTemperature = vi.findViewById(R.id.lblTemperature);
        lblTemperature.setText(format.formattedTemperature(device.getCurScanRspData().getTemperature(),false));
        TextView lblPressure = vi.findViewById(R.id.lblPressure);
        lblPressure.setText(format.formattedPressure(device.getCurScanRspData().getPressure(),false));
        TextView lblHumidity = vi.findViewById(R.id.lblHumidity);
        lblHumidity.setText(format.formattedHumidity(device.getCurScanRspData().getHumidity(),false));

        return vi;
    }
}
