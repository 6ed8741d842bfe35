/*
 * Backs an expandable report form in which group positions 0 to 4 map to five sections: performer,
 * location, premises, report options and signature. Each group shows a title from listItems and
 * exactly one child section. getRealChildView inflates each section view once, caches it in a
 * field and reuses it; a section's holder, once non-null, marks that the section exists. Until
 * then the setters only store values in plain fields, which the holders copy into the widgets on
 * first build. Afterwards the getters read the live widgets and copy the result back into those
 * fields, so callers get either the preset or the edited value through one method.
 */
package com.dalsatia.radon.dalsatia.views.reportactivityclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.views.AnimatedExpandableListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportGeneratorListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private static final String TAG = "ReportGenListAdapter";
    /**
     * Preferences file and key read when the report options section is first built, to prefill the
     * comments box; nothing in this class writes them.
     */
    private static final String COMMENT_PREF_NAME = "COMMENT_PREF_NAME";
    private static final String COMMENT_ATTRIBUTE_NAME = "COMMENT";

    /**
     * Group positions; the title at the same index of listItems is shown above the section built
     * for that position, so the list must be ordered to match.
     */
    private static final int PERFORMED_BY = 0;
    private static final int LOCATION = 1;
    private static final int ENVIRONMENT = 2;
    private static final int DETAILS = 3;
    private static final int SIGNATURE = 4;


    private Context context;
    private List<String> listItems;

    /**
     * Each section view is inflated on its first request and reused for every later call, whatever
     * convertView the list passes in.
     */
    private View performedByView;
    private View locationView;
    private View environmentView;
    private View reportOptionsView;
    private View signatureView;

    /**
     * A non-null holder means its section has been inflated; every getter and setter tests this to
     * decide between the widget and the stored field.
     */
    private PerformedByViewHolder performedByViewHolder = null;
    private LocationViewHolder locationViewHolder = null;
    private EnvironmentViewHolder environmentViewHolder = null;
    private ReportOptionsViewHolder reportOptionsViewHolder = null;
    private SignatureViewHolder signatureViewHolder = null;

    /**
     * Set by the PerformedByViewHolder and SignatureViewHolder constructors rather than kept
     * inside those holders, so they are only usable once the matching holder is non-null.
     */
    private EditText nameText;
    private EditText eMailText;
    private EditText signatureDateEditText;
    private EditText signatureLocationEditText;

    /**
     * Built once in the constructor and shared by the position lookups in the setters and the
     * label lookups in the getters; the environment holder attaches the first four to its
     * spinners.
     */
    private ArrayAdapter<CharSequence> roomSpinnerAdapter;
    private ArrayAdapter<CharSequence> floorSpinnerAdapter;
    private ArrayAdapter<CharSequence> ventilationSpinnerAdapter;
    private ArrayAdapter<CharSequence> buildingTypeSpinnerAdapter;
    private ArrayAdapter<String> buildingYearSpinnerAdapter;

    private Button editSignatureBtn;

    private ImageView signatureImageView;

    /**
     * Fallback values: returned by the getters while a section is not built, pushed into the
     * widgets when it is built, and overwritten by the widget text on each later get.
     */
    private String fullName = "";
    private String email = "";
    private String address = "";
    private String zipCode = "";
    private String city = "";
    private String state = "";
    private String country = "";
    private String dateString;
    private String signatureLocationString = "";
    private String comment = "";
    private String buildingYearText = "";

    /**
     * Static, so one bitmap is shared by every instance of the adapter; each constructor call and
     * each setAndDisplaySignature call replaces it.
     */
    private static Bitmap signatureBitmap;

    /**
     * Spinner positions, where 0 means the first entry of each array; the tampering checkbox
     * starts unchecked and disabled until the setters change that.
     */
    private int buildingSpinnerSetting = 0;
    private int floorSpinnerSetting = 0;
    private int roomSpinnerSetting = 0;
    private int ventilationSpinnerSetting = 0;
    private boolean detailedGraphOptionSetting = true;
    private boolean detailedReportOptionSetting = true;
    private boolean tamperingNoticeReportOptionSetting = false;
    private boolean graphReportOptionSetting = true;
    private boolean tamperingNoticeCheckBoxEnabled = false;

    /**
     * The signature date starts as today's date in the default locale's long style, and each
     * spinner adapter is loaded from its string-array resource with the platform's simple item
     * layout.
     */
    public ReportGeneratorListAdapter(Context context, List<String> listItems, Bitmap bitmap) {
        this.context = context;
        this.listItems = listItems;
        signatureBitmap = bitmap;

        Date date = new Date();
        final java.text.DateFormat df = DateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.getDefault());
        dateString = df.format(date);

        roomSpinnerAdapter = ArrayAdapter.createFromResource(context, R.array.room_array, android.R.layout.simple_spinner_item);
        floorSpinnerAdapter = ArrayAdapter.createFromResource(context, R.array.floor_array, android.R.layout.simple_spinner_item);
        ventilationSpinnerAdapter = ArrayAdapter.createFromResource(context, R.array.ventilation_array, android.R.layout.simple_spinner_item);
        buildingTypeSpinnerAdapter = ArrayAdapter.createFromResource(context, R.array.building_array, android.R.layout.simple_spinner_item);
        buildingYearSpinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, generateYearStringArray());

    }

    /**
     * Lists the years from 1900 through the current calendar year as strings, oldest first; with
     * the current year Y the array has Y - 1899 entries, so index 0 is "1900" and index 1 is
     * "1901".
     */
    private String[] generateYearStringArray() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String[] yearArray;
        List<String> yearList = new ArrayList<>();
        for (int i = 1900; i <= year; i++) {
            yearList.add(Integer.toString(i));
        }
        yearArray = new String[yearList.size()];
        yearList.toArray(yearArray);
        return yearArray;
    }

    /**
     * Reads the name box once the performer section exists and stores the text, so the typed name
     * survives later reads; before that it returns what setFullName stored, or "". For example,
     * setFullName("A") and then expanding shows A; if the user edits it to B, this returns B.
     */
    String getFullName() {
        if(performedByViewHolder != null) {
            fullName = String.valueOf(nameText.getText());
        }
        return fullName;
    }

    /**
     * Only reaches the widget if called before the performer section is built; after that, the
     * next getFullName replaces the value with the box's text.
     */
    void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        if(performedByViewHolder != null) {
            email = String.valueOf(eMailText.getText());
        }
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Follows the same widget-first pattern as getFullName, reading through the location holder's
     * fields instead of adapter fields.
     */
    public String getAddress() {
        if(locationViewHolder != null) {
            address = String.valueOf(locationViewHolder.addressText.getText());
        }
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    String getZipCode() {
        if(locationViewHolder != null) {
            zipCode = String.valueOf(locationViewHolder.zipCodeText.getText());
        }
        return zipCode;
    }

    void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        if(locationViewHolder != null) {
            city = String.valueOf(locationViewHolder.cityText.getText());
        }
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        if(locationViewHolder != null) {
            state = String.valueOf(locationViewHolder.stateText.getText());
        }
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        if(locationViewHolder != null) {
            country = String.valueOf(locationViewHolder.countryText.getText());
        }
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Position of the spinner's current selection once the premises section is built, otherwise
     * the stored position from the setters.
     */
    private int getBuildingSpinnerSetting() {
        if(environmentViewHolder != null) {
            buildingSpinnerSetting = environmentViewHolder.buildingSpinner.getSelectedItemPosition();
        }
        return buildingSpinnerSetting;
    }

    /**
     * The position is only pushed to the spinner when the environment view is first built. After
     * that, getBuildingSpinnerSetting replaces it with the spinner's own selection. A value that
     * is not among the entries leaves the position as it was.
     */
    void setBuildingTypeSpinnerSettingFromValue(String value) {
        if(value != null && buildingTypeSpinnerAdapter.getPosition(value) >= 0) {
            buildingSpinnerSetting = buildingTypeSpinnerAdapter.getPosition(value);
        }
    }

    /**
     * Maps the building spinner's current position back to its label; returns null, not the stored
     * preset, while the premises section has not been built.
     */
    String getBuildingTypeSpinnerValue() {
        if(environmentViewHolder != null) {
            return buildingTypeSpinnerAdapter.getItem(getBuildingSpinnerSetting()).toString();
        }
        else return null;
    }

    /**
     * A null year is ignored, so an earlier value stays; the text only reaches the edit box when
     * the premises section is first built.
     */
    void setBuildingConstructionYear (String value) {
        if(value != null) {
            buildingYearText = value;
        }
    }

    /**
     * Unlike the spinner getters, this falls back to the stored text instead of null before the
     * section exists, and it does not copy the edited text back into buildingYearText.
     */
    String getBuildingConstructionYearValue() {
        if(environmentViewHolder != null) {
            return environmentViewHolder.buildingYearEditText.getText().toString();
        }
        else return buildingYearText;
    }

    /**
     * getPosition returns the index of the label in the array, or -1 when the label is missing, so
     * unknown or null labels leave the previous position in place.
     */
    void setRoomSpinnerSettingFromValue(String value) {
        if(value != null && roomSpinnerAdapter.getPosition(value) >= 0) {
            roomSpinnerSetting = roomSpinnerAdapter.getPosition(value);
        }
    }

    /**
     * Returns null before the premises section exists; afterwards, the label at the spinner's
     * selected position.
     */
    String getRoomSpinnerValue() {
        if(environmentViewHolder != null) {
            return roomSpinnerAdapter.getItem(getRoomSpinnerSetting()).toString();
        }
        else return null;
    }

    void setFloorSpinnerSettingFromValue(String value) {
        if(value != null && floorSpinnerAdapter.getPosition(value) >= 0) {
            floorSpinnerSetting = floorSpinnerAdapter.getPosition(value);
        }
    }

    String getFloorSpinnerValue() {
        if(environmentViewHolder != null) {
            return floorSpinnerAdapter.getItem(getFloorSpinnerSetting()).toString();
        }
        else return null;
    }

    void setVentilationSpinnerSettingFromValue(String value) {
        if(value != null && ventilationSpinnerAdapter.getPosition(value) >= 0) {
            ventilationSpinnerSetting = ventilationSpinnerAdapter.getPosition(value);
        }
    }

    String getVentilationSpinnerValue() {
        if(environmentViewHolder != null) {
            return ventilationSpinnerAdapter.getItem(getVentilationSpinnerSetting()).toString();
        }
        else return null;
    }

    private int getFloorSpinnerSetting() {
        if(environmentViewHolder != null) {
            floorSpinnerSetting = (environmentViewHolder.floorSpinner.getSelectedItemPosition());
        }
        return floorSpinnerSetting;
    }

    /**
     * Position setters only write the field; the spinner picks it up in initializeWidgets, and
     * once the section exists the private getters overwrite it with the live selection.
     */
    public void setFloorSpinnerSetting(int floorSpinnerSetting) {
        this.floorSpinnerSetting = floorSpinnerSetting;
    }

    private int getRoomSpinnerSetting() {
        if(environmentViewHolder != null) {
            roomSpinnerSetting = environmentViewHolder.roomSpinner.getSelectedItemPosition();
        }
        return roomSpinnerSetting;
    }

    public void setRoomSpinnerSetting(int roomSpinnerSetting) {
        this.roomSpinnerSetting = roomSpinnerSetting;
    }

    private int getVentilationSpinnerSetting() {
        if(environmentViewHolder != null) {
            ventilationSpinnerSetting = (environmentViewHolder.ventilationSpinner.getSelectedItemPosition());
        }
        return ventilationSpinnerSetting;
    }

    public void setVentilationSpinnerSetting(int ventilationSpinnerSetting) {
        this.ventilationSpinnerSetting = ventilationSpinnerSetting;
    }

    /**
     * Logs each call, then prefers the checkbox state once the options section exists.
     */
    boolean getDetailedReportOptionSetting() {
        Log.i(TAG, "Getting report detail option setting");
        if(reportOptionsViewHolder != null) {
            detailedReportOptionSetting = (reportOptionsViewHolder.includeDetailsCheckBox.isChecked());
        }
        return detailedReportOptionSetting;
    }

    /**
     * Keeps the field and, if the options section is built, the checkbox in step, so the value
     * holds whether it is called before or after the section appears.
     */
    void setTamperingNoticeReportOptionSetting(boolean include) {
        tamperingNoticeReportOptionSetting = include;
        if(reportOptionsViewHolder != null){
            reportOptionsViewHolder.includeTamperingNotice.setChecked(include);
        }
    }

    /**
     * Stored for the first build of the options section, and applied directly to the checkbox when
     * it already exists.
     */
    void setTamperingNoticeCheckBoxEnabled(boolean enabled) {
        tamperingNoticeCheckBoxEnabled = enabled;
        if(reportOptionsViewHolder != null){
            reportOptionsViewHolder.includeTamperingNotice.setEnabled(enabled);
        }
    }

    /**
     * A disabled checkbox still reports its checked state, so a preset value is returned even when
     * the user cannot change it.
     */
    boolean getTamperNoticeReportOptionSetting() {
        if(reportOptionsViewHolder != null) {
            tamperingNoticeReportOptionSetting = reportOptionsViewHolder.includeTamperingNotice.isChecked();
        }
        return tamperingNoticeReportOptionSetting;
    }

    public void setGraphReportOptionSetting(boolean graphReportOptionSetting) {
        this.graphReportOptionSetting = graphReportOptionSetting;
        if(reportOptionsViewHolder != null) {
            reportOptionsViewHolder.includeGraphsCheckBox.setChecked(graphReportOptionSetting);
        }
    }

    public boolean getGraphReportOptionSetting() {
        Log.i(TAG, "Getting graph option setting");
        if(reportOptionsViewHolder != null) {
            graphReportOptionSetting = (reportOptionsViewHolder.includeGraphsCheckBox.isChecked());
        }
        return graphReportOptionSetting;
    }

    /**
     * Returns "" until the options section is built; the comment prefilled from preferences can
     * only be read through the edit box.
     */
    String getReportComments() {
        if(reportOptionsViewHolder != null) {
            return String.valueOf(reportOptionsViewHolder.reportCommentsEditText.getText());
        }
        return "";
    }


    /**
     * The image view exists only after the signature section is built; otherwise the bitmap is
     * shown when that section is first inflated.
     */
    void setAndDisplaySignature(Bitmap bitmap) {
        signatureBitmap = bitmap;
        if(signatureViewHolder != null) {
            signatureImageView.setImageBitmap(signatureBitmap);
        }
    }

    /**
     * Starts as today's date from the constructor; once the section is built, returns whatever the
     * date box holds, including user edits.
     */
    String getDateString() {
        if(signatureViewHolder != null) {
            dateString = String.valueOf(signatureDateEditText.getText());
        }
        return dateString;
    }

    /**
     * Stays "" until the signature section is built, because the location box is never prefilled
     * from this field.
     */
    String getSignatureLocationString() {
        if(signatureViewHolder != null) {
            signatureLocationString = String.valueOf(signatureLocationEditText.getText());
        }
        return signatureLocationString;
    }

    /**
     * Updates the stored date and, if present, the date box, so it works before or after the
     * section is built.
     */
    void setAndDisplayDateString(String dateString) {
        this.dateString = dateString;
        if(signatureViewHolder != null) {
            signatureDateEditText.setText(dateString);
        }
    }

    /**
     * Returns the shared static bitmap, which another adapter instance may have set.
     */
    Bitmap getSignatureBitmap() {
        return signatureBitmap;
    }

    @Override
    public int getGroupCount() {
        return listItems.size();
    }

    /**
     * Children are form sections, not selectable rows.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listItems.get(groupPosition);
    }

    /**
     * Each group has one child, so the child item is simply the group's title.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listItems.get(groupPosition);
    }

    /**
     * Ids are plain positions for groups and 0 for children, so they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);
        // Reuses a recycled header row when the list supplies one, and only refreshes its title.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group_item, parent, false);
        }

        TextView item = convertView
                .findViewById(R.id.group_title_text);
        item.setText(groupTitle);
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Every group holds exactly one form section.
        return 1;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                                                        View convertView, ViewGroup parent) {
        // convertView is ignored for known positions and the cached section view is returned
        // instead, so widget state and typed text persist while groups collapse and expand.
        switch (groupPosition) {
            case PERFORMED_BY: {
                // The first request inflates the performer form; the holder constructor fills the
                // name and e-mail boxes from the stored fields.
                if(performedByView == null) {
                    LayoutInflater inflater = (LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    performedByView = inflater.inflate(R.layout.measurement_performed_by, parent, false);
                    performedByViewHolder = new PerformedByViewHolder(performedByView);
                  //Tag the view with the holder that watches its widgets
                    performedByView.setTag(R.layout.measurement_performed_by, performedByViewHolder);
                }
                else {
                    //Uses the holder associated with this view to get to the widgets
                    performedByViewHolder = (PerformedByViewHolder) performedByView.getTag(R.layout.measurement_performed_by);
                }
                return performedByView;
            }
            case LOCATION: {
                if(locationView == null) {
                    LayoutInflater inflater = (LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    locationView = inflater.inflate(R.layout.measurement_location, parent, false);
                    locationViewHolder = new LocationViewHolder(locationView);
                    // Prefill the location boxes from the stored fields, so values set before
                    // expanding appear.
                    locationViewHolder.addressText.setText(address);
                    locationViewHolder.zipCodeText.setText(zipCode);
                    locationViewHolder.cityText.setText(city);
                    locationViewHolder.stateText.setText(state);
                    locationViewHolder.countryText.setText(country);
                    // setTag with a key requires an application resource id, which the layout id
                    // satisfies.
                    locationView.setTag(R.layout.measurement_location, locationViewHolder);
                }
                else {
                    locationViewHolder = (LocationViewHolder) locationView.getTag(R.layout.measurement_location);
                }
                return locationView;
            }
            case ENVIRONMENT: {
                if(environmentView == null) {
                    LayoutInflater inflater = (LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    environmentView = inflater.inflate(R.layout.measurement_premises, parent, false);
                    environmentViewHolder = new EnvironmentViewHolder(environmentView, context);
                    environmentView.setTag(R.layout.measurement_premises, environmentViewHolder);
                    // Reapplies the building position already set in initializeWidgets.
                    environmentViewHolder.buildingSpinner.setSelection(buildingSpinnerSetting);
                }
                else {
                    environmentViewHolder = (EnvironmentViewHolder) environmentView.getTag(R.layout.measurement_premises);
                }
                return environmentView;
            }
            case DETAILS: {
                if(reportOptionsView == null) {
                    LayoutInflater inflater = (LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    reportOptionsView = inflater.inflate(R.layout.report_options, parent, false);
                    reportOptionsViewHolder = new ReportOptionsViewHolder(reportOptionsView);
                    reportOptionsView.setTag(R.layout.report_options, reportOptionsViewHolder);
                    // Apply the stored option flags; later changes go through the setters, which
                    // also update these widgets directly.
                    reportOptionsViewHolder.includeDetailsCheckBox.setChecked(detailedReportOptionSetting);
                    reportOptionsViewHolder.includeTamperingNotice.setChecked(tamperingNoticeReportOptionSetting);
                    reportOptionsViewHolder.includeTamperingNotice.setEnabled(tamperingNoticeCheckBoxEnabled);
                    reportOptionsViewHolder.includeGraphsCheckBox.setChecked(graphReportOptionSetting);

                    // The preferences come from the parent's context; the comment box is only
                    // filled when the key exists, and is otherwise left as inflated.
                    SharedPreferences prefs = parent.getContext().getSharedPreferences(COMMENT_PREF_NAME, Context.MODE_PRIVATE);
                    if (prefs.getString(COMMENT_ATTRIBUTE_NAME, null) != null) {
                        reportOptionsViewHolder.reportCommentsEditText.setText(prefs.getString(COMMENT_ATTRIBUTE_NAME, ""));
                    }
                }
                else {
                    reportOptionsViewHolder = (ReportOptionsViewHolder) reportOptionsView.getTag(R.layout.report_options);
                }
                return reportOptionsView;
            }
            case SIGNATURE: {
                if(signatureView == null) {
                    LayoutInflater inflater = (LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    signatureView = inflater.inflate(R.layout.signature_list_item, parent, false);
                    signatureViewHolder = new SignatureViewHolder(signatureView);
                    signatureView.setTag(R.layout.signature_list_item, signatureViewHolder);
                    // Replaces the placeholder image set by the holder with the current bitmap,
                    // and shows the stored date.
                    signatureImageView.setImageBitmap(signatureBitmap);
                    signatureDateEditText.setText(dateString);
                }
                else {
                    Log.i("Report", "Recycling view");
                    signatureViewHolder = (SignatureViewHolder) signatureView.getTag(R.layout.signature_list_item);
                }
                return signatureView;
            }
            default: {
                // Positions beyond SIGNATURE have no section and get back whatever view the list
                // passed in, which may be null.
                return convertView;
            }
        }
    }

    /**
     * Looks up the performer widgets into the adapter's own fields and fills them from fullName
     * and email; the holder itself keeps no state.
     */
    private class PerformedByViewHolder {
        PerformedByViewHolder(View performedByView) {
            nameText = performedByView.findViewById(R.id.textName);
            eMailText = performedByView.findViewById(R.id.textEmailAddress);

            nameText.setText(fullName);
            eMailText.setText(email);
        }
    }

    private class ReportOptionsViewHolder {
        CheckBox includeDetailsCheckBox;
        CheckBox includeTamperingNotice;
        CheckBox includeGraphsCheckBox;
        EditText reportCommentsEditText;

        ReportOptionsViewHolder(View view) {
            includeDetailsCheckBox = view.findViewById(R.id.include_details_checkBox);
            includeTamperingNotice = view.findViewById(R.id.include_tampering_notice_checkBox);
            includeGraphsCheckBox = view.findViewById(R.id.include_graphs_checkBox);
            reportCommentsEditText = view.findViewById(R.id.report_comments_editText);

        }
    }

    /**
     * Unlike the performer holder, keeps its widgets as its own fields, which the location getters
     * read.
     */
    private class LocationViewHolder {
        EditText addressText;
        EditText zipCodeText;
        EditText cityText;
        EditText stateText;
        EditText countryText;

        LocationViewHolder(View locationView) {
            addressText = locationView.findViewById(R.id.address_editText);
            zipCodeText = locationView.findViewById(R.id.zip_editText);
            cityText = locationView.findViewById(R.id.city_editText);
            stateText = locationView.findViewById(R.id.state_editText);
            countryText = locationView.findViewById(R.id.country_editText);
        }
    }

    private class EnvironmentViewHolder {
        Context context;
        Spinner buildingSpinner;
        Spinner floorSpinner;
        Spinner roomSpinner;
        Spinner ventilationSpinner;
        EditText buildingYearEditText;


        EnvironmentViewHolder(View envView, Context context) {

            buildingSpinner = envView.findViewById(R.id.building_spinner);
            floorSpinner = envView.findViewById(R.id.floor_spinner);
            roomSpinner = envView.findViewById(R.id.room_spinner);
            ventilationSpinner = envView.findViewById(R.id.ventilation_spinner);
            buildingYearEditText = envView.findViewById(R.id.building_year_editText);
            this.context = context;
            initializeWidgets();
        }

        /**
         * Attaches the shared adapters, then restores the stored positions and year text; this
         * runs once, because the premises view is never rebuilt.
         */
        private void initializeWidgets() {
            roomSpinnerAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
            floorSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ventilationSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            buildingTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            roomSpinner.setAdapter(roomSpinnerAdapter);
            floorSpinner.setAdapter(floorSpinnerAdapter);
            ventilationSpinner.setAdapter(ventilationSpinnerAdapter);
            buildingSpinner.setAdapter(buildingTypeSpinnerAdapter);

            roomSpinner.setSelection(roomSpinnerSetting);
            floorSpinner.setSelection(floorSpinnerSetting);
            ventilationSpinner.setSelection(ventilationSpinnerSetting);
            buildingSpinner.setSelection(buildingSpinnerSetting);

            buildingYearEditText.setText(buildingYearText);
        }
    }

    /**
     * Like the performer holder, stores its widgets in adapter fields; the placeholder image set
     * here is replaced right after construction in getRealChildView.
     */
    private class SignatureViewHolder {
        SignatureViewHolder(View signatureView) {
            editSignatureBtn = signatureView.findViewById(R.id.button_edit_signature);
            signatureDateEditText = signatureView.findViewById(R.id.text_signature_date);
            signatureLocationEditText = signatureView.findViewById(R.id.signature_location);

            signatureImageView = signatureView.findViewById(R.id.signature_field_imageView);
            signatureImageView.setImageResource(R.mipmap.signature_field);
        }
    }


}
