/*
 * Builds and delivers a report for one data set stored on the connected measuring device. onCreate
 * reads the data set index from the launching intent and takes measurements from Cache, or asks
 * the device to read them, with the result arriving later through the device callback's
 * didReadDataSet. It then fills a DataSetParams from device metadata, fills empty inspector fields
 * from the user profile, and pushes the values into the list adapter that backs the form. The
 * preview and send buttons copy the form back into dataSetParams and run PDFGenerator, whose
 * completion listener either opens the PDF in a viewer or shares it through a send intent.
 * Signature and picture results come back through onActivityResult by request code, and
 * measurementData must be set before a preview or send uses it.
 */
package com.dalsatia.radon.dalsatia.views.reportactivityclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.aws.mobile.AWSMobileClient;
import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;
import com.dalsatia.radon.dalsatia.classes.Cache;
import com.dalsatia.radon.dalsatia.classes.DalsatiaUtil;
import com.dalsatia.radon.dalsatia.classes.FileProvider;
import com.dalsatia.radon.dalsatia.classes.MeasurementFactory;
import com.dalsatia.radon.dalsatia.classes.PDFGenerator;
import com.dalsatia.radon.dalsatia.classes.ReportDatabase;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.classes.chartdata.MeasurementData;
import com.dalsatia.radon.dalsatia.classes.dataset.DataSetParams;
import com.dalsatia.radon.dalsatia.views.AnimatedExpandableListView;
import com.dalsatia.radon.dalsatia.views.IntentsGlobal;
import com.dalsatia.radon.dalsatia.views.signatureactivityclasses.SignatureActivity;
import com.qualerex.DalsatiaDevice;
import com.qualerex.DalsatiaDeviceCallBack;
import com.qualerex.DalsatiaDeviceDataTypes;
import com.qualerex.DalsatiaDeviceManager;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity itself receives picked dates through onDateSet, which formats them and writes them
 * into the adapter's date field.
 */
public class ReportActivity extends BaseFragmentActivity implements
        DatePickerDialog.OnDateSetListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: SIGNATURE
     * for SignatureActivity, IMAGE for the picture chooser.
     */
    static final int SIGNATURE = 1;  // The request code
    static final int IMAGE = 2;  // The request code
    static final int PDF = 3;  // The request code

    private static final String TAG = "ReportActivity";
    Context context;

    /**
     * SharedPreferences file and key under which storeDataSetFromUI keeps the last report comment.
     */
    private static final String COMMENT_PREF_NAME = "COMMENT_PREF_NAME";
    private static final String COMMENT_ATTRIBUTE_NAME = "COMMENT";

    AnimatedExpandableListView expandableListView;
    ReportGeneratorListAdapter listAdapter;
    List<String> listItems;
    DataSetParams dataSetParams;

    /**
     * Position of the data set, read from the "DatasetIndex" extra (default 0); it indexes the
     * device's metadata, date and data set arrays and is sent to the device as a byte.
     */
    int dataSetIndex;
    DalsatiaDevice currentDevice;
    /**
     * Created when the activity object is constructed, so it already exists when onCreate
     * registers it with the device.
     */
    public DalsatiaDeviceCallBack deviceCallBack = createCallback();
    MeasurementData measurementData;
    /**
     * Full serial of the connected device; together with the data set start date it is the key for
     * saving and loading measurements in Cache.
     */
    private long deviceSerial;
    /**
     * Created only when data is read from the device, so it stays null on the cached path; the
     * progress callback checks for null before using it.
     */
    DataSetLoadingProgress loadingProgressDialog;

    DialogFragment newFragment;
    /**
     * PDFs picked by the user; the same list goes to every PDFGenerator run until clearPDFsPressed
     * empties it, so attachments persist across previews.
     */
    ArrayList<File> pdfsToAttach = new ArrayList<File>();

    // cached Uri of PDF file
    Uri pdfUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        context = this;

        // Get the selected DataSet index from the starting intent
        dataSetIndex = getIntent().getIntExtra("DatasetIndex", 0);

        // Populate listItems with strings from report_list_group_items of string.xml
        populateListItems();

        // Default signature field image
        Bitmap background = BitmapFactory.decodeResource(getResources(),
                R.mipmap.signature_field);

        // The adapter takes listItems as its group titles and the decoded bitmap as the initial
        // signature image.
        listAdapter = new ReportGeneratorListAdapter(this, listItems, background);
        setupListView();

        // Connect to the device and choose callback
        currentDevice = DalsatiaDeviceManager.getInstance(this).getCurrentDevice();
        deviceSerial = currentDevice.getCurScanRspData().getFullSerialNo();
        // The callback must be registered before any retrieval starts, so the device's progress
        // and completion events reach this activity.
        currentDevice.setDeviceCallBack(deviceCallBack);

        // Use cached measurements if available, otherwise read the data set from the device
        if ((currentDevice.dataSetDateArray.get(dataSetIndex) != null) && dataSetIndex > 0) {
            // The cache is consulted only when a date exists for the index and the index is above
            // 0; index 0 always triggers a fresh read from the device.
            Date dateTimeForDataSet = currentDevice.dataSetDateArray.get(dataSetIndex).getStartDateOfDataSet();
            measurementData = Cache.getInstance().loadMeasurements(deviceSerial, dateTimeForDataSet);
            if (measurementData == null) {
                // Cache miss: the measurements arrive asynchronously in didReadDataSet, which also
                // caches them and runs the tampering check.
                initiateDataRetrievalFromDevice();
            }
            else {
                // On a cache hit the tampering check runs at once, because no device callback will
                // follow.
                showAlertIfTamperingDetected(measurementData);
            }
        }
        else {
            initiateDataRetrievalFromDevice();
        }

        // initialize the AWS mobile client
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());

        // get the other info needed to generate the report header and headline
        UserProfile.getInstance().loadProfile();
        // The wrapped metadata list holds the data set's fields at fixed positions, which
        // initDataSetFromDevice reads.
        DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData metaData =
                new DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData(currentDevice.getMetaDataArray().get(dataSetIndex));
        dataSetParams = new DataSetParams();
        // The freshly created params object is filled from the metadata and returned as the same
        // instance.
        dataSetParams = initDataSetFromDevice(dataSetParams, metaData.getMetaData());
        Log.d(TAG, "Print metadata in ReportActivity");
        metaData.printMetaData();

        // The title uses the data set name taken from metadata position 0.
        setTitle("Report for \"" + dataSetParams.getDataSetName() + "\"");

        // fill info from profile, where metadata is unavailable
        fillDataSetFromProfile(dataSetParams);

        // fill the UI from the data set
        fillUiFromDataSet(dataSetParams);

    }

    /**
     * The dialog is shown before the readout starts, so it exists for the progress updates and for
     * the dismiss in didReadDataSet.
     */
    private void initiateDataRetrievalFromDevice() {
        loadingProgressDialog = new DataSetLoadingProgress(this, currentDevice);
        loadingProgressDialog.show();
        // The cast keeps only the low eight bits, so index 200 would be sent as the byte value
        // -56.
        currentDevice.retrieveRecordsForDataSet((byte)dataSetIndex);
    }

    private void setupListView() {
        expandableListView = findViewById(R.id.exp_list);
        expandableListView.setAdapter(listAdapter);

        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        // The click is consumed by returning true, so the list's default expand
                        // and collapse does not run on top of the animated versions.
                        if (expandableListView.isGroupExpanded(groupPosition)) {
                            expandableListView.collapseGroupWithAnimation(groupPosition);

                        } else {
                            expandableListView.expandGroupWithAnimation(groupPosition);
                        }

                        Log.i(TAG, "Group Clicked!");

                        return true;
                    }
                });
    }

    // Populate listItems with strings from report_list_group_items of string.xml
    private void populateListItems() {
        // The order of the string array sets the order of the report's groups in the list.
        String[] listItemsArr = getResources().getStringArray(
                R.array.report_list_group_items);
        listItems = new ArrayList<>();
        listItems.addAll(Arrays.asList(listItemsArr));
    }

    /**
     * Reads metadata by position: 0 name, 2 person, 3 address, 4 zip code, 5 zip place, 8 state, 9
     * city, 10 country, 11 email, 14 building type, 15 year, 16 room type, 17 floor, 19
     * ventilation. A list shorter than 20 entries makes get throw IndexOutOfBoundsException.
     */
    private DataSetParams initDataSetFromDevice(DataSetParams params, ArrayList<String> metaData) {

        // set the data set name
        params.setDataSetName(metaData.get(0));

        // set serial number
        params.setInstrumentSerialNumber(Long.toString(currentDevice.getCurScanRspData().getFullSerialNo()));

        // get the persons name who generated the data set
        String person = metaData.get(2);

        // if available, also get the email
        String email = metaData.get(11);

        // get the building type information
        String buildingType = metaData.get(14);
        String buildingYear = metaData.get(15);
        String buildingFloor = metaData.get(17);
        String buildingRoomType = metaData.get(16);
        String ventilation = metaData.get(19);

        // get the address information
        String address = metaData.get(3);
        String zipCode = metaData.get(4);
        String zipPlace = metaData.get(5);
        String state = metaData.get(8);
        String country = metaData.get(10);
        String city = metaData.get(9);

        // add the information to the dataSet parameter
        if (person != null)
            params.setInspectorName(person);
        // Null entries are skipped, leaving whatever value the params object already had; the
        // email is stored as the customer email, while the inspector email is filled from the
        // profile.
        if (email != null)
            params.setCustomerEmail(email);
        if (buildingType != null)
            params.setBuildingType(buildingType);
        if (buildingYear != null)
            params.setBuildingYear(buildingYear);
        if (buildingFloor != null)
            params.setFloor(buildingFloor);
        if (buildingRoomType != null)
            params.setRoomType(buildingRoomType);
        if (ventilation != null)
            params.setVentilation(ventilation);
        if (address != null)
            params.setCustomerAddress(address);
        if (zipCode != null)
            params.setCustomerZipCode(zipCode);
        if (zipPlace != null)
            params.setCustomerZipPlace(zipPlace);
        if (state != null)
            params.setCustomerState(state);
        if (country != null)
            params.setCustomerCountry(country);
        if (city != null)
            params.setCustomerCity(city);

        return params;
    }

    /**
     * Pushes the params into the form; the spinner setters take the stored text value and select
     * the matching spinner entry.
     */
    private void fillUiFromDataSet(DataSetParams params) {

        listAdapter.setFullName(params.getInspectorName());
        listAdapter.setEmail(params.getInspectorEmail());
        listAdapter.setAddress(params.getCustomerAddress());
        listAdapter.setZipCode(params.getCustomerZipCode());
        listAdapter.setCity(params.getCustomerCity());
        listAdapter.setState(params.getCustomerState());
        listAdapter.setCountry(params.getCustomerCountry());

        // populate building details
        listAdapter.setBuildingTypeSpinnerSettingFromValue(params.getBuildingType());
        listAdapter.setBuildingConstructionYear(params.getBuildingYear());
        listAdapter.setFloorSpinnerSettingFromValue(params.getFloor());
        listAdapter.setRoomSpinnerSettingFromValue(params.getRoomType());
        listAdapter.setVentilationSpinnerSettingFromValue(params.getVentilation());
    }

    /**
     * Only empty fields are replaced, so a value from device metadata wins over the profile. The
     * getters must return non-null strings for isEmpty, and the profile must have been loaded
     * first, as onCreate does.
     */
    private void fillDataSetFromProfile(DataSetParams params) {

        if (params.getInspectorName().isEmpty()) {
            params.setInspectorName(UserProfile.getInstance().fullName);
        }
        if (params.getInspectorCompany().isEmpty()) {
            params.setInspectorCompany(UserProfile.getInstance().company);
        }
        if (params.getInspectorEmail().isEmpty()) {
            params.setInspectorEmail(UserProfile.getInstance().email);
        }
        if (params.getInspectorAddress().isEmpty()) {
            params.setInspectorAddress(UserProfile.getInstance().address);
        }
        if (params.getInspectorZipCode().isEmpty()) {
            params.setInspectorZipCode(UserProfile.getInstance().zipCode);
        }
        if (params.getInspectorCity().isEmpty()) {
            params.setInspectorCity(UserProfile.getInstance().city);
        }
        if (params.getInspectorState().isEmpty()) {
            params.setInspectorState(UserProfile.getInstance().state);
        }
        if (params.getInspectorCountry().isEmpty()) {
            params.setInspectorCountry(UserProfile.getInstance().country);
        }
    }

    public void attachPDFpressed(View view) {
        // The regex accepts names ending in ".pdf". Choosing the same file twice adds it twice to
        // pdfsToAttach.
        ChooserDialog chooserDialog = new ChooserDialog().with(this)
                .withFilterRegex(false, true, ".*\\.(pdf)")
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        Log.d(TAG, "User chose file: " + path);

                        pdfsToAttach.add(pathFile);

                        Toast.makeText(context, "PDF attached to the report: "
                                + pathFile.getName(), Toast.LENGTH_LONG).show();
                    }
                })
                .build();

        chooserDialog.show();

    }

    public void clearPDFsPressed(View view) {
        // Only the pending attachment list is emptied; a PDF that was already generated keeps its
        // attachments.
        pdfsToAttach.clear();
        Toast.makeText(context, "Attachments were cleared", Toast.LENGTH_LONG).show();
    }

    public void editSignatureButtonClicked(View view) {
        startSignatureActivity();
    }

    /**
     * The current signature travels to SignatureActivity as PNG bytes under the "Signature" extra;
     * PNG is lossless, so the quality value 100 has no effect. The edited signature returns
     * through onActivityResult under SIGNATURE.
     */
    private void startSignatureActivity() {
        if (IntentsGlobal.signatureActivityIntent == null) {
            IntentsGlobal.signatureActivityIntent = new Intent(
                    getApplicationContext(), SignatureActivity.class);
        }
        Intent intent = new Intent(this, SignatureActivity.class);

        Bitmap signatureBitmap = listAdapter.getSignatureBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        intent.putExtra("Signature", stream.toByteArray());

        startActivityForResult(intent, SIGNATURE);
    }

    public void signatureFieldLoadButtonClicked(View v) {

        // let the user pick an image for the signature field
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets any app that serves image content answer; the picked image returns
        // under the IMAGE request code.
        startActivityForResult(Intent.createChooser(intent,
                "Select Picture"), IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        Log.i(TAG, "onActivityResult.");
        // SIGNATURE only breaks out to be handled after the switch, IMAGE is handled inside and
        // then reaches the log below, and any other code returns before the signature handling.
        switch (requestCode) {
            case SIGNATURE: {
                break;
            }
            case IMAGE: {
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        final Uri imageUri = data.getData();
                        // The picked image is read through the content resolver and becomes the
                        // signature image; an IOException is logged and leaves the current
                        // signature.
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();

                        listAdapter.setAndDisplaySignature(bitmap);

                    } catch (IOException e) {
                        Log.e(TAG,e.toString());
                    }


                }

                break;
            }
            default:
                return;
        }

        Log.i(TAG, "onActivityResult. SIGNATURE." + Integer.toString(requestCode));
        // Decodes the bytes that SignatureActivity returns under "Signature". If the user backs
        // out and data is null, the resulting exception is caught and logged, and the shown
        // signature stays as it was.
        if (requestCode == SIGNATURE) {
            Log.i(TAG, "onActivityResult. RESULT_OK.");
            try {
                final byte[] byteArray = data.getByteArrayExtra("Signature");
                final Bitmap signatureBitmap = BitmapFactory.decodeByteArray(
                        byteArray, 0, byteArray.length);

                listAdapter.setAndDisplaySignature(signatureBitmap);

            } catch (Exception e) {
                Log.e(TAG,e.toString());
            }

        }

    }

    /**
     * The form is copied into dataSetParams first, so the preview reflects the current edits; true
     * makes the finished PDF open in a viewer.
     */
    public void reportPreviewButtonClicked(View view) {
        storeDataSetFromUI(dataSetParams);
        generateNewPdf(true, dataSetParams, measurementData);
    }

    /**
     * Customer and inspector fields are overwritten even when empty, while building fields change
     * only when the adapter returns non-null. The comment is also saved to preferences, and commit
     * writes synchronously.
     */
    private void storeDataSetFromUI(DataSetParams params)
    {
        params.setCustomerAddress(listAdapter.getAddress());
        params.setCustomerCity(listAdapter.getCity());
        params.setCustomerCountry(listAdapter.getCountry());
        params.setCustomerZipCode(listAdapter.getZipCode());
        params.setCustomerState(listAdapter.getState());

        // get inspector details
        params.setInspectorName(listAdapter.getFullName());
        params.setInspectorEmail(listAdapter.getEmail());

        // get free text comment
        params.setComment(listAdapter.getReportComments());

        // save the value as preferences
        SharedPreferences settings = getSharedPreferences(COMMENT_PREF_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(COMMENT_ATTRIBUTE_NAME, listAdapter.getReportComments());
        editor.commit();

        String buildingYear = listAdapter.getBuildingConstructionYearValue();
        String buildingType = listAdapter.getBuildingTypeSpinnerValue();
        String ventilation = listAdapter.getVentilationSpinnerValue();
        String buildingFloor = listAdapter.getFloorSpinnerValue();
        String buildingRoomType = listAdapter.getRoomSpinnerValue();
        if (buildingYear != null)
            params.setBuildingYear(buildingYear);
        if (buildingType != null)
            params.setBuildingType(buildingType);
        if (ventilation != null)
            params.setVentilation(ventilation);
        if (buildingFloor != null)
            params.setFloor(buildingFloor);
        if (buildingRoomType != null)
            params.setRoomType(buildingRoomType);

        // Create report number
        // HH is the 24-hour clock. Serial 123456 at 21:41 gives "123456" followed by the eight
        // date digits and "2141".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        // The instrument serial number is reset here from the connected device.
        String serialNumber = Long.toString(currentDevice.getCurScanRspData().getFullSerialNo());
        params.setReportNumber(serialNumber + sdf.format(Calendar.getInstance().getTime()));

        // set the serial number
        params.setInstrumentSerialNumber(serialNumber);
    }

    public void reportSendButtonClicked(View view) {

        // Without a network only a dialog appears; nothing is stored, generated or sent.
        if (!DalsatiaUtil.isNetworkAvailable(this)) {
            showNetworkUnavailableAlertDialog();
            return;
        }

        storeDataSetFromUI(dataSetParams);

        // generate a PDF from the current values and send it, so edits made after a preview are sent
        generateNewPdf(false, dataSetParams, measurementData);

        ReportDatabase reportDb = ReportDatabase.getInstance();
        // The report row is written right after generation is started, from the params just taken
        // from the form.
        reportDb.insertReportWithDataSetParams(dataSetParams, 0, "1234ReportNo", this);
    }

    private void showNetworkUnavailableAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DalsatiaBasicDialog);
        builder.setTitle("Network error");
        builder.setMessage("The phone must be connected to the Internet in order to send reports.");
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {

                    // The empty listener means the button only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    private void showTamperAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DalsatiaBasicDialog);
        builder.setTitle(R.string.tamper_alert_title);
        builder.setMessage(R.string.tamper_alert_body);
        // The user's answer sets the adapter's tampering notice option: the negative button clears
        // it, the positive button sets it.
        builder.setNegativeButton(R.string.tamper_alert_negative_option, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "Clicked negative button");
                listAdapter.setTamperingNoticeReportOptionSetting(false);
            }
        });
        builder.setPositiveButton(R.string.tamper_alert_positive_option, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "Clicked positive button");
                listAdapter.setTamperingNoticeReportOptionSetting(true);
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    private void sendPdf() {

        // pdfUri is set only by handlePdfDocument, so it is null until a PDF has been generated.
        if ((pdfUri != null) && (pdfUri != Uri.EMPTY)) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_extra_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_extra_text));

            // Add file attachment
            shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.mail_share_title)));

        } else {
            Log.e(TAG, "TODO: No report to be sent! Handle this situation.");
        }
    }

    /*
    * Generate new PDF, then show it in a PDF viewer or send it, as determined by showPdf value
    * */
    private void generateNewPdf(boolean showPdf, DataSetParams dataSetParams, MeasurementData data) {
        // The signature location and date are read when generation starts; the listener captures
        // showPdf and, when the task completes, takes the file from PDFGenerator.getPdfFile.
        String signatureLocation = listAdapter.getSignatureLocationString();
        String reportDate = listAdapter.getDateString();
        PDFGenerator.OnTaskCompleted listener = new PDFGenerator.OnTaskCompleted() {
            @Override
            public void onTaskCompleted() {
                handlePdfDocument(PDFGenerator.getPdfFile(), showPdf);
            }

        };

        // generate PDF
        PDFGenerator pdfGenerator = new PDFGenerator(signatureLocation,
                reportDate, listAdapter.getSignatureBitmap(),
                listAdapter.getDetailedReportOptionSetting(),
                listAdapter.getGraphReportOptionSetting(),
                listAdapter.getTamperNoticeReportOptionSetting(), dataSetParams, data,
                this, listener, pdfsToAttach);
        // The string "dummy" is simply the argument handed to execute; the report content comes
        // from the constructor arguments.
        pdfGenerator.execute("dummy");
    }

    /**
     * The existence check only logs; the Uri is built either way. pdfUri is cached here so that
     * sendPdf can attach the same file.
     */
    private void handlePdfDocument(File pdf, boolean showPdf) {
        if (pdf.exists()) {
            Log.i(TAG, "File exists");
        }
        Log.i(TAG, "File path: " + pdf.getPath());

        // cache the Uri for the PDF
        pdfUri = FileProvider.getUriForFile(
                "com.dalsatia.radon.dalsatia.fileprovider", pdf);

        if (showPdf) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The read grant lets the viewer app open the content Uri; if no app handles PDFs, the
            // ActivityNotFoundException is only logged.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                intent.setDataAndType(pdfUri, "application/pdf");
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                Log.e("SHOWING PDF", e.getMessage());
            }
        }
        else {
            // send the report if the user has requested to send
            sendPdf();
        }

    }

    public void showDatePickerDialog(View v) {
        showDialog();
    }

    public void showDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Removing an existing "dialog" fragment first ensures only one date picker is shown, and
        // adding the transaction to the back stack lets Back undo it.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        newFragment = new DatePickerFragment();
        newFragment.show(ft, "dialog");
    }

    public void handlePickedDate(String dateText) {
        listAdapter.setAndDisplayDateString(dateText);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        // monthOfYear is zero-based, as Calendar.set expects, so it passes through unchanged; the
        // LONG format in the default locale yields a spelled-out month name.
        c.set(year, monthOfYear, dayOfMonth);
        Date date = c.getTime();
        String dateString = DateFormat.getDateInstance(
                DateFormat.LONG, Locale.getDefault()).format(date);

        handlePickedDate(dateString);
    }

    /**
     * Only didReadDataSet and dataSetReadoutProgressUpdate have bodies; every other device event
     * is ignored here.
     */
    private DalsatiaDeviceCallBack createCallback() {
        return new DalsatiaDeviceCallBack() {
            @Override
            public void didReadDataSet(byte index, DalsatiaDevice device) {
                // The progress dialog is dismissed, measurements are built from the device's data
                // set at dataSetIndex and saved to the cache, and then reloaded so measurementData
                // is the same form the cached path in onCreate uses.
                loadingProgressDialog.dismiss();
                DalsatiaDeviceDataTypes.DalsatiaDataSet dataSet =
                        currentDevice.dataSetArray.get(dataSetIndex);
                measurementData = MeasurementFactory.create(deviceSerial, dataSet);
                Cache.getInstance().saveMeasurements(deviceSerial, dataSet.getStartDateOfDataSet(), measurementData);
                measurementData = Cache.getInstance().loadMeasurements(deviceSerial, dataSet.getStartDateOfDataSet());
                showAlertIfTamperingDetected(measurementData);
            }

            @Override
            public void dataSetReadoutProgressUpdate(byte progress) {
                // Progress is applied only while the loading dialog exists and is showing, so
                // updates after a cancel or on the cached path are dropped.
                if ((loadingProgressDialog != null) && (loadingProgressDialog.isShowing())) {
                    loadingProgressDialog.setProgress(progress);
                }
            }

            @Override
            public void didCountNumberOfDataSets(int total, DalsatiaDevice device) {

            }

            @Override
            public void didCountRecordsForDataSet(byte dataSetIndex, int totalRecords, DalsatiaDevice device) {

            }

            @Override
            public void didFetchDatesForDataSet(byte index, DalsatiaDevice device) {

            }

            @Override
            public void didReadFirmwareVersionMetaData(ArrayList<Byte> version, DalsatiaDevice device) {

            }

            @Override
            public void didReadSerialNumberAndDelayDurationMetaData(ArrayList<Byte> serialNoDelay, DalsatiaDevice device) {

            }

            @Override
            public void didRetrieveMetaDataForDataSet(byte index, DalsatiaDevice device) {

            }

            @Override
            public void didSendFirmwareUpdate() {

            }

            @Override
            public void didStartNewMeasurementOnDevice(DalsatiaDevice device) {

            }

            @Override
            public void didUpdateCurrentSensorData(DalsatiaDevice device) {

            }

            @Override
            public void didUpdateDeviceClock(DalsatiaDevice device) {

            }

            @Override
            public void didWriteMetaDataToDevice(DalsatiaDevice device) {

            }

            @Override
            public void failedToReadFirmwareVersionMetaData() {

            }

            @Override
            public void failedToReadSerialNumberAndDelayDurationMetaData() {

            }

            @Override
            public void failedToRetrieveMetaDataForDataSet(byte index, DalsatiaDevice device) {

            }

            @Override
            public void failedToSendFirmwareUpdate() {

            }

            @Override
            public void firmwareProgressUpdate(int percentProgress) {

            }
        };
    }

    /**
     * Progress dialog for a device readout. With name "Basement" at metadata position 0 and index
     * 3, the message is "Loading Data Set Basement (3)"; a null name leaves an empty name.
     */
    private class DataSetLoadingProgress extends ProgressDialog {

        DataSetLoadingProgress (Context context, DalsatiaDevice device) {
            super(context, R.style.DalsatiaProgressDialog);
            DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData dataSetMetaData = new DalsatiaDeviceDataTypes.DalsatiaDataSetMetaData(
                    device.metaDataArray.get(dataSetIndex));
            setMessage("Loading Data Set "
                    + (dataSetMetaData.getMetaData().get(0) != null ?
                    dataSetMetaData.getMetaData().get(0)
                    : "") + " (" + dataSetIndex + ")");
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            setIndeterminate(false);
            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel closes the dialog and finishes the activity, so the report screen is
                    // left without measurement data.
                    dialog.cancel();
                    finish();
                }
            });
        }
    }

    /**
     * Wrapped in runOnUiThread so the dialog and checkbox change run on the UI thread whichever
     * thread calls this; the checkbox is enabled only when tampering is found.
     */
    private void showAlertIfTamperingDetected(MeasurementData measurementData) {
        if (measurementData.hasTampering()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showTamperAlertDialog();
                    listAdapter.setTamperingNoticeCheckBoxEnabled(true);
                }
            });
        }
    }
}
