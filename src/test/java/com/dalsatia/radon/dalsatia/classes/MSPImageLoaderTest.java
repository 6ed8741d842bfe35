/*
 * Checks MSPImageLoader against firmware files placed in a throwaway asset set. A file name with
 * the "encrypted-image-" prefix passes metadata loading and a "firmware-" prefix does not. The
 * data load fails when NUMWRITES differs from the number of data lines, or when the hex digits are
 * lower case.
 */
package com.dalsatia.radon.dalsatia.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MSPImageLoaderTest {

    private static final String LINE = "0123456789ABCDEF0123456789ABCDEF";

    /** A context whose assets hold only the given msp-firmware file. */
    private static Context assetsWith(String name, String content) throws Exception {
        // Builds a zip laid out like an apk, with the file under assets/msp-firmware, and makes an
        // AssetManager that reads it through the addAssetPath method called by reflection.
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/msp-firmware/" + name));
            zip.write(content.getBytes("US-ASCII"));
        }
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() { return assets; }
        };
    }

    /**
     * The header line is followed by lines data lines in total: lines - 1 copies of LINE, then
     * last. For example, lines = 3 gives two copies of LINE plus last.
     */
    private static String image(String header, int lines, String last) {
        StringBuilder b = new StringBuilder(header).append('\n');
        for (int i = 1; i < lines; i++) b.append(LINE).append('\n');
        return b.append(last).append('\n').toString();
    }

    @Test
    public void nameAndLinesAreChecked() throws Exception {
        MSPImageLoader good = new MSPImageLoader(assetsWith("encrypted-image-0x1F3A.txt", image("NUMWRITES=3 STARTIDX=4", 3, LINE)));
        assertTrue(good.loadFirmwareMetadata());
        assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 31).getTime(), good.getMspAssetDate());
        assertTrue(good.loadFirmwareData());
        assertEquals(4, good.getStartIdx().intValue());
        // LINE holds 32 hex digits, which make 16 bytes; the byte at index 15 comes from its final
        // "EF".
        assertEquals((byte) 0xEF, good.getFirmwareImageData().get(2)[15]);
        assertTrue(good.loadFirmwareData()); // a reload holds the image once, one line per write
        assertEquals(3, good.getFirmwareImageData().size());

        assertFalse(new MSPImageLoader(assetsWith("firmware-0x1F3A.txt", image("NUMWRITES=3 STARTIDX=4", 3, LINE))).loadFirmwareMetadata());

        MSPImageLoader wrongCount = new MSPImageLoader(assetsWith("encrypted-image-0x1F3A.txt", image("NUMWRITES=4 STARTIDX=4", 3, LINE)));
        assertTrue(wrongCount.loadFirmwareMetadata());
        // The header announces four writes but only three data lines follow.
        assertFalse(wrongCount.loadFirmwareData());

        MSPImageLoader lowerCase = new MSPImageLoader(assetsWith("encrypted-image-0x1F3A.txt", image("NUMWRITES=3 STARTIDX=4", 3, LINE.toLowerCase())));
        assertTrue(lowerCase.loadFirmwareMetadata());
        assertFalse(lowerCase.loadFirmwareData());
        assertFalse(lowerCase.isFirmwareDataLoaded());
    }
}
