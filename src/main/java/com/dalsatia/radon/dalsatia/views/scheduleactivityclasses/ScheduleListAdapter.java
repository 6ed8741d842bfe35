package com.dalsatia.radon.dalsatia.views.scheduleactivityclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.views.AnimatedExpandableListView;

import java.util.List;

/**
 * Custom adapter for the schedule settings list, using custom views and custom configuration
 */
public class ScheduleListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private static final String TAG = "ReportGenListAdapter";

    /**
     * Group positions dispatched by getRealChildView; the list passed to the constructor must hold
     * its groups in this order for each title to sit over the matching form.
     */
    public static final int PROPERTIES = 0;
    public static final int PERFORMED_BY = 1;
    public static final int LOCATION = 2;
    public static final int ENVIRONMENT = 3;

    private static Bitmap signatureBitmap;
    List<String> listGroups;
    List<String> listItems;
    /**
     * These widget fields are filled in by the inner view holder constructors and stay null until
     * that group's child has been inflated once.
     */
    Spinner buildingSpinner;
    Spinner floorSpinner;
    Spinner roomSpinner;
    Spinner ventilationSpinner;
    EditText buildingYearEditText;
    EditText nameText;
    EditText eMailText;
    View propertiesView;
    View performedByView;
    View locationView;
    View environmentView;
    // View holders stay null until their child views have been inflated
    PropertiesViewHolder propertiesViewHolder = null;
    PerformedByViewHolder performedByViewHolder = null;
    LocationViewHolder locationViewHolder = null;
    EnvironmentViewHolder environmentViewHolder = null;
    EditText addressText;
    EditText zipCodeText;
    EditText cityText;
    EditText stateText;
    EditText countryText;
    Context context;
    /**
     * Last known values. Getters refresh them from the widgets once the group is inflated, so a
     * value survives even if the form was never opened; setters seed what the forms show when
     * first built.
     */
    private String datasetName = "";
    /**
     * Defaults returned before the properties form exists: whole hours off, on/off button enabled.
     */
    private boolean useWholeHours = false;
    private boolean onOffEnabled = true;
    private String fullName = "";
    private String email = "";
    private String address = "";
    private String zipCode = "";
    private String city = "";
    private String state = "";
    private String country = "";

    /**
     * Only listItems drives the group count and titles.
     */
    public ScheduleListAdapter(Context cont, List<String> list) {
        context = cont;
        listItems = list;
    }

    /**
     * Get the user's setting for the building's year of construction.
     *
     * @return user's setting
     */
    public String getBuildingYearSetting() {
        // The year is typed into an EditText, so the result is free text; it is an empty string
        // until the environment form is inflated.
        if (buildingYearEditText != null) {
            return buildingYearEditText.getText().toString();
        }
        return "";
    }

    /**
     * Get the user's setting for the building spinner selection.
     *
     * @return user's setting
     */
    public int getBuildingSpinnerSetting() {
        // Returns 0 before inflation, which is the same as the first item being selected, so
        // callers cannot tell the two apart.
        if (buildingSpinner != null)
            return buildingSpinner.getSelectedItemPosition();
        else {
            return 0;
        }
    }

    /**
     * Get the user's setting for the floor spinner selection.
     *
     * @return user's setting
     */
    public int getFloorSpinnerSetting() {
        if (floorSpinner != null)
            return floorSpinner.getSelectedItemPosition();
        else {
            return 0;
        }
    }

    /**
     * Get the user's setting for room spinner selection.
     *
     * @return user's setting
     */
    public int getRoomSpinnerSetting() {
        if (roomSpinner != null)
            return roomSpinner.getSelectedItemPosition();
        else {
            return 0;
        }
    }

    /**
     * Get the user's setting for ventilation spinner selection.
     *
     * @return user's setting
     */
    public int getVentilationSpinnerSetting() {
        if (ventilationSpinner != null)
            return ventilationSpinner.getSelectedItemPosition();
        else {
            return 0;
        }
    }

    /**
     * Get the user's setting for delay duration spinner selection.
     *
     * @return user's setting
     */
    public int getDelaySpinnerSetting() {
        // Returns 0 before the properties form is built, not the default of 2 that the form itself
        // selects.
        if (propertiesViewHolder != null) {
            return propertiesViewHolder.delaySpinner.getSelectedItemPosition();
        }
        return 0;
    }

    /**
     * Get the user's setting for duration spinner selection.
     *
     * @return user's setting
     */
    public int getDurationSpinnerSetting() {
        if (propertiesViewHolder != null) {
            return propertiesViewHolder.durationSpinner.getSelectedItemPosition();
        }
        return 0;
    }

    /**
     * Get the name of the dataset that the user has entered.
     *
     * @return the dataset name
     */
    public String getDatasetName() {
        // Copies the typed text back into the cached field, so a later call still returns it.
        if (propertiesViewHolder != null) {
            datasetName = String.valueOf(propertiesViewHolder.dataSetNameText.getText());
        }
        Log.i("ScheduleListAdapter", "datasetName: " + datasetName);
        return datasetName;
    }

    /**
     * Set the datasetName member for this adapter.
     */
    public void setDatasetName(String name) {
        datasetName = name;
    }

    /**
     * Get the full name of the user entered by them.
     *
     * @return the user's name
     */
    public String getFullName() {
        // The holder is only a marker that nameText has been assigned; the text itself comes from
        // the outer field.
        if (performedByViewHolder != null) {
            fullName = String.valueOf(nameText.getText());
        }
        Log.i("ScheduleListAdapter", "Get name: " + fullName);
        return fullName;
    }

    /**
     * Set the fullName member for this adapter.
     */
    public void setFullName(String name) {
        // Once the form has been built, this value is not shown in the field and is replaced by
        // the field's text on the next getFullName call.
        fullName = name;
    }

    /**
     * Get the email entered by the user.
     *
     * @return email address as entered by user
     */
    public String getEmail() {
        if (performedByViewHolder != null) {
            email = String.valueOf(eMailText.getText());
        }
        Log.i("ScheduleListAdapter", "Get email: " + email);
        return email;
    }

    /**
     * Set the email addess member for this adapter.
     */
    public void setEmail(String mail) {
        email = mail;
    }

    /**
     * Get the address entered by the user.
     *
     * @return address as entered by user
     */
    public String getAddress() {
        if (locationViewHolder != null) {
            address = String.valueOf(addressText.getText());
        }
        Log.i("ScheduleListAdapter", "address: " + address);
        return address;
    }

    /**
     * Set the address member for this adapter.
     */
    public void setAddress(String address) {
        // Same rule as the other setters: it only affects the form if called before the location
        // group is first expanded.
        this.address = address;
    }

    /**
     * Get the zip code entered by the user.
     *
     * @return the zip code
     */
    public String getZipCode() {
        if (locationViewHolder != null) {
            zipCode = String.valueOf(zipCodeText.getText());
        }
        return zipCode;
    }

    /**
     * Set the zip code member for this adapter.
     */
    public void setZipCode(String code) {
        zipCode = code;
    }

    /**
     * Get the city entered by the user.
     *
     * @return the city
     */
    public String getCity() {
        if (locationViewHolder != null) {
            city = String.valueOf(cityText.getText());
        }
        return city;
    }

    /**
     * Set the city member for this adapter.
     */
    public void setCity(String c) {
        city = c;
    }

    /**
     * Get the state entered by the user.
     *
     * @return the state
     */
    public String getState() {
        if (locationViewHolder != null) {
            state = String.valueOf(stateText.getText());
        }
        return state;
    }

    /**
     * Set the state member for this adapter.
     */
    public void setState(String s) {
        state = s;
    }

    /**
     * Get the country entered by the user.
     *
     * @return the country
     */
    public String getCountry() {
        if (locationViewHolder != null) {
            country = String.valueOf(countryText.getText());
        }
        return country;
    }

    /**
     * Set the country member for this adapter.
     */
    public void setCountry(String c) {
        country = c;
    }

    /**
     * Get the user's setting for whether to use whole hours only.
     *
     * @return user's setting.
     */
    public boolean getUseHoursCheckBoxSetting() {
        Log.i("ReportGenListAdapter", "Getting report detail option setting");
        if (propertiesViewHolder != null)
            useWholeHours = propertiesViewHolder.useHoursCheckBox.isChecked();
        return useWholeHours;
    }

    /**
     * Get the user's setting for whether the on/off button is enabled
     *
     * @return user's setting
     */
    boolean getOnOffEnabled() {
        if (propertiesViewHolder != null)
            onOffEnabled = propertiesViewHolder.onOffEnabledRadioButton.isChecked();
        return onOffEnabled;
    }

    public int getGroupCount() {
        return listItems.size();
    }

    /**
     * Every group has exactly one child, which is its whole settings form.
     */
    public int getRealChildrenCount(int groupPosition) {
        return 1;
    }

    public Object getGroup(int groupPosition) {
        return listItems.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's own title; the child has no separate data.
        return listItems.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // With a single child per group, 0 is unique within each group.
        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group_item, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.group_title_text)).setText(groupName);
        return convertView;
    }

    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
        Log.i(TAG, "getChildView, groupPosition: " + Integer.toString(groupPosition));
        switch (groupPosition) {
            case PROPERTIES:
                // Each form is inflated once and kept, and convertView is ignored. Returning the
                // same instance keeps typed text and selections across collapse and expand, which
                // the getters depend on.
                if (propertiesView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    propertiesView = inflater.inflate(R.layout.measurement_properties, parent, false);
                    propertiesViewHolder = new PropertiesViewHolder(propertiesView, context);
                    // The holder is stored under the layout id as tag key, so the later getTag
                    // call with the same key returns this same object.
                    propertiesView.setTag(R.layout.measurement_properties, propertiesViewHolder);
                } else {
                    Log.i("Report", "Recycling view");
                    // The view is already cached here, so this only reassigns the holder it
                    // already carries.
                    propertiesViewHolder = (PropertiesViewHolder) propertiesView.getTag(R.layout.measurement_properties);
                }
                return propertiesView;
            case PERFORMED_BY:
                if (performedByView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    performedByView = inflater.inflate(R.layout.measurement_performed_by, parent, false);
                    performedByViewHolder = new PerformedByViewHolder(performedByView);
                    performedByView.setTag(R.layout.measurement_performed_by, performedByViewHolder);
                } else {
                    performedByViewHolder = (PerformedByViewHolder) performedByView.getTag(R.layout.measurement_performed_by);
                }
                return performedByView;
            case LOCATION:
                if (locationView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    locationView = inflater.inflate(R.layout.measurement_location, parent, false);
                    locationViewHolder = new LocationViewHolder(locationView);
                    locationView.setTag(R.layout.measurement_location, locationViewHolder);
                } else {
                    locationViewHolder = (LocationViewHolder) locationView.getTag(R.layout.measurement_location);
                }
                return locationView;
            case ENVIRONMENT:
                if (environmentView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    environmentView = inflater.inflate(R.layout.measurement_premises, parent, false);
                    environmentViewHolder = new EnvironmentViewHolder(environmentView, context);
                    environmentView.setTag(R.layout.measurement_premises, environmentViewHolder);
                } else {
                    environmentViewHolder = (EnvironmentViewHolder) environmentView.getTag(R.layout.measurement_premises);
                }
                return environmentView;
        }
        // Any position other than the four known groups gets convertView back unchanged.
        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are forms, not list choices; the widgets inside still receive input.
        return false;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Non-static so it can sit beside the other holders that write the adapter's widget fields.
     */
    class PropertiesViewHolder {
        EditText dataSetNameText;
        Spinner delaySpinner;
        Spinner durationSpinner;
        CheckBox useHoursCheckBox;
        RadioButton onOffEnabledRadioButton;
        Context context;

        PropertiesViewHolder(View v, Context c) {
            dataSetNameText = v.findViewById(R.id.dataset_name_editText);
            dataSetNameText.setText(datasetName);

            delaySpinner = v.findViewById(R.id.delay_spinner);
            durationSpinner = v.findViewById(R.id.duration_spinner);
            onOffEnabledRadioButton = v.findViewById(R.id.on_off_button_enabled_radioButton);
            useHoursCheckBox = v.findViewById(R.id.use_hours_checkBox);
            context = c;
            // The widgets must be looked up before this call, because it sets adapters on the
            // spinners.
            initializeWidgets();
        }

        private void initializeWidgets() {
            // Update spinners' adapters and configuration
            ArrayAdapter<CharSequence> delayAdapter = ArrayAdapter.createFromResource(context,
                    R.array.delay_array, android.R.layout.simple_spinner_item);
            ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter.createFromResource(context,
                    R.array.duration_array, android.R.layout.simple_spinner_item);
            delayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            delaySpinner.setAdapter(delayAdapter);
            durationSpinner.setAdapter(durationAdapter);

            // Default selected item, index = 2
            if (2 < durationAdapter.getCount())
                durationSpinner.setSelection(2);
        }
    }

    /**
     * Holds no fields of its own. It assigns the adapter's nameText and eMailText, which the
     * getters read, so it has to be an inner class.
     */
    class PerformedByViewHolder {
        PerformedByViewHolder(View v) {
            nameText = v.findViewById(R.id.textName);
            eMailText = v.findViewById(R.id.textEmailAddress);

            // Display user's previous settings in the edit fields
            nameText.setText(fullName);
            eMailText.setText(email);
        }
    }

    /**
     * Like PerformedByViewHolder, it writes the outer EditText fields that getAddress and the
     * other location getters read.
     */
    class LocationViewHolder {
        LocationViewHolder(View v) {
            addressText = v.findViewById(R.id.address_editText);

            zipCodeText = v.findViewById(R.id.zip_editText);

            cityText = v.findViewById(R.id.city_editText);

            stateText = v.findViewById(R.id.state_editText);

            countryText = v.findViewById(R.id.country_editText);

            // Fills the new fields from the cached values, so setters called before first
            // expansion show up here.
            addressText.setText(address);
            zipCodeText.setText(zipCode);
            cityText.setText(city);
            stateText.setText(state);
            countryText.setText(country);
        }
    }

    class EnvironmentViewHolder {
        Context context;

        /**
         * Assigns the outer spinner fields, which makes the environment getters stop returning
         * their defaults.
         */
        EnvironmentViewHolder(View v, Context c) {
            buildingSpinner = v.findViewById(R.id.building_spinner);

            floorSpinner = v.findViewById(R.id.floor_spinner);

            roomSpinner = v.findViewById(R.id.room_spinner);

            ventilationSpinner = v.findViewById(R.id.ventilation_spinner);

            buildingYearEditText = v.findViewById(R.id.building_year_editText);
            context = c;
            initializeWidgets();
        }

        /**
         * No default selection is set here, so each spinner starts at item 0, matching what the
         * getters return before inflation.
         */
        private void initializeWidgets() {
            // Update spinners' adapters and configuration.
            ArrayAdapter<CharSequence> roomAdapter = ArrayAdapter.createFromResource(context,
                    R.array.room_array, android.R.layout.simple_spinner_item);
            ArrayAdapter<CharSequence> floorAdapter = ArrayAdapter.createFromResource(context,
                    R.array.floor_array, android.R.layout.simple_spinner_item);
            ArrayAdapter<CharSequence> ventilationAdapter = ArrayAdapter.createFromResource(context,
                    R.array.ventilation_array, android.R.layout.simple_spinner_item);
            ArrayAdapter<CharSequence> buildingAdapter = ArrayAdapter.createFromResource(context,
                    R.array.building_array, android.R.layout.simple_spinner_item);
            roomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ventilationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            buildingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            roomSpinner.setAdapter(roomAdapter);
            floorSpinner.setAdapter(floorAdapter);
            ventilationSpinner.setAdapter(ventilationAdapter);
            buildingSpinner.setAdapter(buildingAdapter);
        }
    }
}
