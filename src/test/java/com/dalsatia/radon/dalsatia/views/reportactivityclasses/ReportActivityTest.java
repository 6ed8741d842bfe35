/*
 * End-to-end Robolectric tests of the report screen. Each test installs a SimulatedInstrument,
 * goes from the device menu through the data-set browser to ReportActivity for data set 1, fills
 * in the form, and checks the PDF the screen hands to other apps. The helpers share one flow:
 * open() expands a form section and waits for its first row, and pressAndWait() clicks a button
 * and takes the next started intent. pdf() loads the file behind a content URI, and pageText() and
 * pixels() inspect pages by text and by sampled colour. The send test also checks the record
 * stored through the DynamoDB mapper.
 */
package com.dalsatia.radon.dalsatia.views.reportactivityclasses;

import static com.dalsatia.radon.dalsatia.standins.SimulatedInstrument.idleMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.aws.mobile.AWSMobileClient;
import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.classes.nosql.ReportsDO;
import com.dalsatia.radon.dalsatia.standins.SimulatedInstrument;
import com.dalsatia.radon.dalsatia.testutil.InstrumentRoute;
import com.dalsatia.radon.dalsatia.views.DatasetBrowserActivity;
import com.dalsatia.radon.dalsatia.views.DeviceMenuActivity;
import com.dalsatia.radon.dalsatia.views.signatureactivityclasses.SignatureActivity;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The report screen of a data set read from the instrument stand-in, and the record a sent
 * report stores (stubs/dynalite/start.sh must be running).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ReportActivityTest {
    /**
     * Group positions of the form sections in the expandable list, top to bottom; open() takes one
     * of these.
     */
    private static final int PERFORMED_BY = 0, LOCATION = 1, PREMISES = 2, DETAILS = 3, SIGNATURE = 4;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void profile() {
        // MainActivity creates the profile from this test's preferences
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(UserProfile.COMPANY_KEY, "Radon Lab AS")
                .putString(UserProfile.EMAIL_KEY, "lab@example.com")
                .putString(UserProfile.ADDRESS_KEY, "Lab Road 7")
                .putInt(UserProfile.RADON_UNITS_KEY, UserProfile.METRIC_UNITS).commit();
    }

    /** Device menu, Reports, the row of data set 1 in the browser: its report screen, read out. */
    private ReportActivity openReport(SimulatedInstrument instrument) {
        DeviceMenuActivity menu = InstrumentRoute.openDeviceMenu(instrument);
        menu.findViewById(R.id.btnDeviceMenuReports).performClick();
        DatasetBrowserActivity browser = Robolectric.buildActivity(DatasetBrowserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = browser.findViewById(R.id.dataset_recycler_view);
        // The browser row is found by the data set's first metadata tag, the text its label shows,
        // not by its position in the list.
        String name = instrument.getDataSets().get(1).getMetaDataTag(0);
        // Rows may appear only after main-looper work, so the looper is idled until a row with
        // that name exists. performClick returns true when a click listener ran, which ends the
        // wait.
        assertTrue(idleMainLooperUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView label = rows.getChildAt(i).findViewById(R.id.dataset_row_name);
                if (name.equals(label.getText().toString())) return rows.getChildAt(i).performClick();
            }
            return false;
        }, 5000));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The chosen row must reach the report screen as index 1 in the DatasetIndex extra.
        assertEquals(1, intent.getIntExtra("DatasetIndex", -1));
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // Later form and PDF checks need the measurement data, so the looper is idled until the
        // activity has filled it.
        assertTrue(idleMainLooperUntil(() -> report.measurementData != null, 60000));
        return report;
    }

    /** Opens a form section by tapping its header, as the user does. */
    private static void open(ReportActivity report, int group) {
        ExpandableListView list = report.findViewById(R.id.exp_list);
        // Clicking an expanded header collapses it, so the header is clicked only while its group
        // is closed.
        if (!list.isGroupExpanded(group)) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        }
        // getChildCount counts only laid-out views, so the first child's flat position is made
        // relative to the first visible row. The wait ends once that row exists, meaning the
        // section's fields can be found.
        assertTrue(idleMainLooperUntil(() -> list.getChildCount() > list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(group, 0)) - list.getFirstVisiblePosition(), 2000));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a button and waits for the activity the report screen starts with the PDF. */
    private Intent pressAndWait(ReportActivity report, int button) {
        report.findViewById(button).performClick();
        // peek does not remove the intent, so the wait leaves it for getNextStartedActivity to
        // take. The long limit covers building the PDF before the activity starts.
        assertTrue(idleMainLooperUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 60000));
        return shadowOf(app).getNextStartedActivity();
    }

    private PDDocument pdf(Uri uri) throws Exception {
        // The PDF must come as a content URI under the app's FileProvider authority; the
        // read-grant flag checked in the tests applies to that URI.
        assertEquals("content", uri.getScheme());
        assertEquals("com.dalsatia.radon.dalsatia.fileprovider", uri.getAuthority());
        // try-with-resources closes the stream once PDDocument.load has read it.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return PDDocument.load(in);
        }
    }

    private static String pageText(PDDocument doc, int page) throws Exception {
        PDFTextStripper stripper = new PDFTextStripper();
        // PDFTextStripper numbers pages from 1, so page 1 here is the first page.
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(doc);
    }

    /** Pixels of a page picture within the given fractions of its area that match the colour test. */
    private static int pixels(PDDocument doc, int page, float top, float bottom, float left, float right, boolean red) throws Exception {
        // Assumes the page draws its content as one image named Im0. getPage counts from 0, hence
        // page - 1.
        PDImageXObject image = (PDImageXObject) doc.getPage(page - 1).getResources().getXObject(COSName.getPDFName("Im0"));
        Bitmap b = image.getImage();
        int n = 0;
        // Only every second row and column is sampled, so a count is about a quarter of the
        // matching pixels. For top 0.12 and bottom 0.52 on a 1000-pixel-high image, rows 120 to
        // 518 are read.
        for (int y = (int) (b.getHeight() * top); y < b.getHeight() * bottom; y += 2) {
            for (int x = (int) (b.getWidth() * left); x < b.getWidth() * right; x += 2) {
                int p = b.getPixel(x, y);
                // In red mode a pixel must be strongly red with little green and blue, e.g. (200,
                // 40, 40). Otherwise it counts when its channels sum under 150, e.g. (40, 40, 40)
                // sums to 120 and counts as dark.
                boolean match = red ? Color.red(p) > 180 && Color.green(p) < 100 && Color.blue(p) < 100
                        : Color.red(p) + Color.green(p) + Color.blue(p) < 150;
                if (match) n++;
            }
        }
        return n;
    }

    @Test
    public void tamperAlertFormPreviewAndAttachments() throws Exception {
        // The cover and table checks below use this serial and 48 hourly values.
        SimulatedInstrument instrument = SimulatedInstrument.install("Radon 204", 20400204L, 2, 48, 2L);
        SimulatedInstrument.RecordSet set = instrument.getDataSets().get(1);
        ((byte[]) ReflectionHelpers.getField(set, "flags"))[10] = (byte) 0x80;
        ReportActivity report = openReport(instrument);

        String tamper = report.getString(R.string.tamper_alert_title);
        // Polls until the latest alert dialog carries the tamper title.
        assertTrue(idleMainLooperUntil(() -> tamper.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 5000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(report, DETAILS);
        CheckBox notice = report.findViewById(R.id.include_tampering_notice_checkBox);
        // After the alert is confirmed, the tampering-notice box is enabled and ticked, and the
        // cover below is checked for the notice text.
        assertTrue(notice.isEnabled() && notice.isChecked());
        ((EditText) report.findViewById(R.id.report_comments_editText)).setText("Measured behind the sofa.");

        // pre-filled: the data set's metadata, the profile where the metadata has nothing
        open(report, PERFORMED_BY);
        // The name comes from metadata tag 2 and the e-mail from the profile written in profile();
        // the address comes from tag 3.
        assertEquals(set.getMetaDataTag(2), text(report, R.id.textName));
        assertEquals("lab@example.com", text(report, R.id.textEmailAddress));
        open(report, LOCATION);
        assertEquals(set.getMetaDataTag(3), text(report, R.id.address_editText));
        assertEquals("Radonville", text(report, R.id.city_editText));

        // The report number holds the creation time to the minute. The time is read before and
        // after the press, and either value is accepted, in case a minute boundary falls in
        // between.
        String before = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        Intent view = pressAndWait(report, R.id.btnPreviewReport);
        String after = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewing app can open the content URI only if this read-grant flag is set.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("report.pdf", view.getData().getLastPathSegment());
        PDDocument doc = pdf(view.getData());
        int pages = doc.getNumberOfPages();
        assertEquals(5, pages); // cover, table, two graph pages, comment

        String cover = pageText(doc, 1);
        // The cover must show a report number made of the serial followed by twelve digits,
        // matching the yyyyMMddHHmm stamps taken above.
        Matcher number = Pattern.compile("20400204(\\d{12})").matcher(cover);
        assertTrue(cover, number.find());
        assertTrue(number.group(1), number.group(1).equals(before) || number.group(1).equals(after));
        // The cover's radon value is the plain mean of the 48 hourly values, shown with no
        // decimals in Bq/m³, the unit for the metric setting in the profile.
        float sum = 0;
        for (int i = 0; i < 48; i++) sum += set.getRadonHour(i);
        for (String s : new String[]{set.getMetaDataTag(2), set.getMetaDataTag(3), "Radonville", "Radon Lab AS",
                "Lab Road 7", "lab@example.com", String.format(Locale.getDefault(), "%.0f Bq/m\u00b3", sum / 48),
                report.getString(R.string.report_tampering_notice)}) {
            assertTrue(s + " in " + cover, cover.contains(s));
        }
        String table = pageText(doc, 2);
        // The table title must give the range 1 to 48, so all hours fit on one table page.
        assertTrue(table, table.contains(report.getString(R.string.report_table_measurement_title_from) + " 1 "
                + report.getString(R.string.report_table_measurement_title_to) + " 48"));
        assertTrue(pageText(doc, 3).contains(report.getString(R.string.radon_movement_chart)));
        // Counts red pixels in the upper part of the first graph page, where the radon line is
        // expected.
        assertTrue("radon line drawn", pixels(doc, 3, 0.12f, 0.52f, 0.05f, 0.95f, true) > 50);
        assertTrue(pageText(doc, 5).contains("Measured behind the sofa."));
        doc.close();

        // attach an earlier report from the app's files: the merged file holds both
        File dir = new File(app.getExternalFilesDir(null), "reports");
        dir.mkdirs();
        // The earlier report is a byte copy of the preview just made, so the merged file should
        // have exactly twice its pages.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData());
             FileOutputStream out = new FileOutputStream(new File(dir, "earlier.pdf"))) {
            in.transferTo(out);
        }
        // An empty text file next to the PDF checks that the chooser offers only PDFs.
        new File(dir, "notes.txt").createNewFile();
        report.findViewById(R.id.btnAttachPdf).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Only one item: the text file is left out, and the PDF is listed by its path under the
        // external files folder.
        assertEquals(1, shadowOf(chooser).getItems().length);
        assertEquals("reports/earlier.pdf", shadowOf(chooser).getItems()[0].toString());
        shadowOf(chooser).clickOnItem(0);
        assertEquals("PDF attached to the report: earlier.pdf", ShadowToast.getTextOfLatestToast());
        Intent merged = pressAndWait(report, R.id.btnPreviewReport);
        assertEquals("reportAndAttachment.pdf", merged.getData().getLastPathSegment());
        doc = pdf(merged.getData());
        // The attachment comes after the report, so its first graph page is at pages + 3.
        assertEquals(2 * pages, doc.getNumberOfPages());
        assertTrue(pageText(doc, pages + 3).contains(report.getString(R.string.radon_movement_chart)));
        doc.close();

        // After Clear, the preview must again be the plain report.pdf with no merged attachment.
        report.findViewById(R.id.btnClearPdfs).performClick();
        assertEquals("report.pdf", pressAndWait(report, R.id.btnPreviewReport).getData().getLastPathSegment());
    }

    @Test
    public void signatureDateAndSend() throws Exception {
        ReportActivity report = openReport(SimulatedInstrument.install("Radon 117", 11700117L, 2, 30, 1L));
        open(report, SIGNATURE);

        report.findViewById(R.id.button_edit_signature).performClick();
        Intent sign = shadowOf(app).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, sign).setup().get();
        // The pad is signed and saved, and its result is then passed to the report screen with
        // receiveResult.
        SignatureActivityTest.sign(pad);
        pad.findViewById(R.id.signature_save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        assertTrue(pad.isFinishing());
        shadowOf(report).receiveResult(sign, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) report.findViewById(R.id.signature_field_imageView)).getDrawable()).getBitmap();
        // More than 100 dark pixels show the strokes reached the report's signature image, not a
        // blank bitmap.
        assertTrue(SignatureActivityTest.darkPixels(shown) > 100);

        report.findViewById(R.id.text_signature_date).performClick();
        assertTrue(idleMainLooperUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 2000));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate sets the picker's fields; the positive button passes them to the screen's
        // date listener.
        picker.updateDate(2025, Calendar.MARCH, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected text uses the default locale's long date format, so the check holds in any
        // locale.
        String date = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
                .format(new GregorianCalendar(2025, Calendar.MARCH, 14).getTime());
        assertTrue(idleMainLooperUntil(() -> date.equals(text(report, R.id.text_signature_date)), 2000));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here so the same network can be restored before the real
        // send.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, Send must stop at the error dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        report.findViewById(R.id.btnSendReport).performClick();
        assertEquals("Network error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Idles with a condition that never holds, so any delayed work gets a chance to start an
        // activity; a false result is expected.
        idleMainLooperUntil(() -> false, 500);
        assertNull(shadowOf(app).getNextStartedActivity());

        // edits made after a preview are in the sent PDF
        pressAndWait(report, R.id.btnPreviewReport);
        open(report, LOCATION);
        ((EditText) report.findViewById(R.id.address_editText)).setText("Storgata 1");
        ((EditText) report.findViewById(R.id.city_editText)).setText("Oslo");
        open(report, PREMISES);
        ((Spinner) report.findViewById(R.id.room_spinner)).setSelection(2);
        // The record's key is 111111 in the serial-number field and 222222 in the date-time field.
        // Any record under that key is deleted first, so the later load succeeds only after this
        // send.
        DynamoDBMapper mapper = AWSMobileClient.defaultMobileClient().getDynamoDBMapper();
        ReportsDO key = new ReportsDO();
        key.setSERIALNUMBER(111111.0);
        key.setDATETIME(222222.0);
        mapper.delete(key);
        // With the network restored, Send must end in a chooser that wraps an ACTION_SEND share
        // with the PDF as its stream.
        shadowOf(cm).setActiveNetworkInfo(connected);
        Intent chooser = pressAndWait(report, R.id.btnSendReport);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(report.getString(R.string.mail_extra_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        PDDocument doc = pdf(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The sent PDF must show the picked date and the address typed after the preview.
        assertTrue(pageText(doc, 1).contains(date));
        assertTrue(pageText(doc, 1).contains("Storgata 1"));
        // Dark pixels in the lower right of page 1 show the signature drawn in the PDF.
        assertTrue("signature drawn", pixels(doc, 1, 0.70f, 0.85f, 0.5f, 0.95f, false) > 100);
        doc.close();

        // The form values are stored as the report's record
        assertTrue(idleMainLooperUntil(() -> mapper.load(ReportsDO.class, 111111.0, 222222.0) != null, 30000));
        ReportsDO stored = mapper.load(ReportsDO.class, 111111.0, 222222.0);
        assertEquals("Storgata 1", stored.getTAGADDR());
        assertEquals("Oslo", stored.getTAGCITY());
        assertEquals(report.getResources().getStringArray(R.array.room_array)[2], stored.getTAGROOMTYPE());
        assertEquals("1234ReportNo", stored.getREPORTNO());
        // The scan must find exactly one record with this report number, so one send stores a
        // single record.
        assertEquals(1, mapper.scan(ReportsDO.class, new DynamoDBScanExpression()).stream()
                .filter(r -> "1234ReportNo".equals(r.getREPORTNO())).count());
    }

    /** Rules: a last long-term value of 0xFFFE means ready in 18 hours (NOT VALID cells, toast); over 48 hours a second table page. */
    @Test
    public void notYetValidValuesAndSecondTablePage() throws Exception {
        // 60 hourly values, more than the 48 the first table page holds.
        SimulatedInstrument instrument = SimulatedInstrument.install("Radon 204", 20400204L, 2, 60, 5L);
        SimulatedInstrument.RecordSet set = instrument.getDataSets().get(1);
        ((int[]) ReflectionHelpers.getField(set, "radonLongTerm"))[59] = 0xFFFE;
        ReportActivity report = openReport(instrument);

        PDDocument doc = pdf(pressAndWait(report, R.id.btnPreviewReport).getData());
        assertEquals(report.getString(R.string.radon_not_valid_18hr), ShadowToast.getTextOfLatestToast());
        assertTrue(pageText(doc, 1).contains("NOT VALID"));
        String table = pageText(doc, 2);
        // With limit -1, split keeps trailing empty parts, so the number of pieces minus one is
        // the exact count of NOT VALID; the table must show it three times.
        assertEquals(table, 3, table.split("NOT VALID", -1).length - 1);
        String from = report.getString(R.string.report_table_measurement_title_from), to = report.getString(R.string.report_table_measurement_title_to);
        // The first table page holds the latest 48 hours, 13 to 60, and the 60 - 48 = 12 earlier
        // hours go to the next page.
        assertTrue(table, table.contains(from + " 13 " + to + " 60"));
        String second = pageText(doc, 3);
        assertTrue(second, second.contains(from + " 1 " + to + " 12"));
        // Hour index 11 is hour 12, the last row on the second page, printed with no decimals.
        assertTrue(second, second.contains(String.format(Locale.getDefault(), "%.0f", (float) set.getRadonHour(11))));
        doc.close();
    }

    /** A comment of several pages goes on from page 5 in whole lines: every word once, none split. */
    @Test
    public void longCommentRunsOverPagesInWholeLines() throws Exception {
        ReportActivity report = openReport(SimulatedInstrument.install("Radon 117", 11700117L, 2, 30, 1L));
        // The words w1 to w1800 are all different, so the rebuilt text would show any word lost,
        // repeated or split.
        StringBuilder comment = new StringBuilder("w1");
        for (int i = 2; i <= 1800; i++) comment.append(" w").append(i);
        open(report, DETAILS);
        ((EditText) report.findViewById(R.id.report_comments_editText)).setText(comment);
        PDDocument doc = pdf(pressAndWait(report, R.id.btnPreviewReport).getData());
        // More than 6 pages means the comment runs over at least pages 5, 6 and 7.
        assertTrue(doc.getNumberOfPages() > 6);
        StringBuilder text = new StringBuilder();
        for (int page = 5; page <= doc.getNumberOfPages(); page++) text.append(pageText(doc, page)).append(' ');
        doc.close();
        // The section title is removed, then all whitespace, including line and page breaks, is
        // collapsed to single spaces before comparing with the typed comment.
        String words = text.toString().replace(report.getString(R.string.measurement_title_comments), "");
        assertEquals(comment.toString(), words.trim().replaceAll("\\s+", " "));
    }
}
