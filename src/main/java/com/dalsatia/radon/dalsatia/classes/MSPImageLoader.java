package com.dalsatia.radon.dalsatia.classes;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Reads the firmware image stored in the msp-firmware asset folder.
// The folder must contain exactly one file named encrypted-image-0xXXXX.txt,
// where XXXX is the date code of the image, and the file has to have the right format
public class MSPImageLoader {
    final String TAG = "MSPImageLoader";
    final String numWritesKeyword = "NUMWRITES=";
    final String startIdxKeyword = "STARTIDX=";

    // name of the asset file containing the firmware image
    private String pathToAsset = "";

    // The metadata about the firmware image,
    // i.e. date compiled this is based on the firmware file name
    private Boolean loadedValidMetaData = false;
    private Date mspAssetDate;

    // The actual image data
    private ArrayList<byte []> firmwareByteData = new ArrayList<byte[]>();
    private Integer startIdx = 0;
    private Integer numWrites = 0;
    private Boolean loadedValidFirmwareData = false;

    // The application context, required to read the asset file
    private Context mContext;

    // Constructor requires the application context
    public MSPImageLoader(Context context) {
        mContext = context;
    }

    // return whether of not the firmware image data has been loaded
    public Boolean isFirmwareDataLoaded() {return loadedValidFirmwareData;}

    // get the image data
    public ArrayList<byte[]> getFirmwareImageData() {return firmwareByteData;}

    // get the firmware flash start index
    public Integer getStartIdx() { return startIdx; }

    // get the number of firmware flash writes
    public Integer getNumWrites() { return numWrites; }

    // get the date compiled for the firmware asset
    public Date getMspAssetDate() { return mspAssetDate; }

    // return the asset filename for the firmware image
    public String getPathToAsset() { return pathToAsset; }

    // return whether or not the firmware image metadata has been loaded
    public Boolean isFirmwareMetaDataLoaded() { return loadedValidMetaData; }

    // get the metadata for the firmware image
    public boolean loadFirmwareMetadata(){
        boolean res = loadStoredMSPImageMetadata();
        loadedValidMetaData = res;
        return res;
    }

    // get the img & flash parameters data into memory
    public boolean loadFirmwareData(){
        boolean res = loadAndVerifyStoredMSPImageData();
        loadedValidFirmwareData = res;
        return res;
    }

    // Read the firmware asset, parse the header (number of writes and start index),
    // verify the image lines and convert them to bytes
    private boolean loadAndVerifyStoredMSPImageData() {
        ArrayList<String> imageLines = new ArrayList<String>();

        // the metadata has to be loaded first
        if (!loadedValidMetaData) {
            // pathToAsset stays empty until a metadata load succeeds, so there would be no asset
            // to open.
            Log.e(TAG, "Metadata not yet loaded");
            return false;
        }

        // read the file
        if (!readAssetFile(imageLines)) {
            Log.e(TAG, "Couldn't read firmware asset file");
            return false;
        }

        // remove the header
        String header = imageLines.remove(0);

        // parse the header
        String[] headerParts = header.split(" ");
        // The first file line was removed as the header, and an empty file makes that removal
        // throw. The header must split on single spaces into exactly two tokens, e.g.
        // "NUMWRITES=12 STARTIDX=4".
        if (headerParts.length != 2) {
            Log.e(TAG, "Couldn't find header components");
            return false;
        }

        // extract the number of writes
        String[] numWritesStrs = headerParts[0].split(numWritesKeyword);
        // "NUMWRITES=12" splits into "" and "12"; a missing keyword leaves one part. A non-numeric
        // remainder makes parseInt throw NumberFormatException instead of returning false.
        if (numWritesStrs.length != 2){
            // we didn't find the number of writes
            return false;
        }

        // save the number of writes in an Integer
        numWrites = Integer.parseInt(numWritesStrs[1]);

        // make sure the number of writes is the same as the number of lines in the firmware image
        if (numWrites != imageLines.size()) {
            Log.e(TAG, "Firmware files has wrong number of lines.");
            return false;
        }

        // extract the starting index
        String[] startIdxStrs = headerParts[1].split(startIdxKeyword);
        // Same rule as for NUMWRITES: "STARTIDX=4" gives startIdx 4.
        if (startIdxStrs.length != 2) {
            // we didn't find the flash img starting index
            return false;
        }

        // set the image starting index
        startIdx = Integer.parseInt(startIdxStrs[1]);

        // check that the lines are correct syntax
        if (!verifyImageContents(imageLines)) return false;

        // convert to bytes and save into firmware
        if (!convertImageDataToBytes(imageLines)) return false;

        return true;
    }

    // convert the hex lines of the firmware image to byte arrays
    private boolean convertImageDataToBytes(ArrayList<String> imageData)
    {
        firmwareByteData.clear();
        for (String s : imageData)
        {
            firmwareByteData.add(hexStringToByteArray(s));
        }

        return true;
    }

    /**
     * Two hex characters per byte, high nibble first: "A0" gives (10 << 4) + 0 = 160, stored as
     * byte -96. Needs an even length; verified lines are 32 characters, giving 16 bytes.
     */
    private byte [] hexStringToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    // every line must have 32 upper case hex characters
    private boolean verifyImageContents(ArrayList<String> imageLines) {
        for(String l: imageLines) {
            if(l.length() != 32) {
                return false;
            }

            // regex all hex chars
            String regex = "^[0-9A-F]+$";
            // Upper case only, so a line with lower case hex fails even though the byte conversion
            // would accept it.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(l);
            if(matcher.matches()) {
                continue;
            } else {
                return false;
            }
        }

        return true;
    }

    // Read the file from the assets
    private boolean readAssetFile(ArrayList<String> fileLines) {
        BufferedReader reader = null;

        try {
            // open the asset file
            reader = new BufferedReader(
                    new InputStreamReader(mContext.getAssets().open(pathToAsset)));

            // read all lines
            String fileLine;
            while ((fileLine = reader.readLine()) != null) {
                fileLines.add(fileLine);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return true;
    }

    // Find the firmware asset and its date-compiled code. The date code is part
    // of the name of the asset.
    private boolean loadStoredMSPImageMetadata() {
        // get the name of the file
        String mspDirectory = "msp-firmware";
        // The asset list is read twice: validity is taken from the second call, the name from this
        // one.
        ValueAndState<String> getFirmwareFileNameResult = findMspImage(mspDirectory);

        // verify that the name is valid
        ValueAndState<String> findImageResult = findMspImage(mspDirectory);
        if (!findImageResult.isValid()) return false;

        // verify there was a img on the device
        String mspAssetName = getFirmwareFileNameResult.val;
        if (mspAssetName.isEmpty()) {
            Log.e(TAG, "Couldn't find the msp firmware image");
            return false;
        }

        // verify the name is formatted correctly
        ValueAndState<String> verifyImgResult = verifyImageNameAndGetDateCode(mspAssetName);
        if (!verifyImgResult.isValid()) {
            return false;
        }

        // Convert date code to integers
        String dateCode = verifyImgResult.val;
        // The date code holds hex fields DDMY: "1F3A" gives day 0x1F = 31, month 3, year 0xA +
        // 2010 = 2020. The name check admits any letter, so a non-hex character like 'G' makes
        // parseInt throw.
        Integer day = Integer.parseInt(dateCode.substring(0,2), 16);
        Integer month = Integer.parseInt(dateCode.substring(2,3), 16);
        Integer year = Integer.parseInt(dateCode.substring(3,4), 16) + 2010;

        // Calendar is lenient by default, so out-of-range fields roll over, e.g. month 0 becomes
        // December of the previous year. The time is midnight in the default time zone.
        Calendar gcal = Calendar.getInstance();
        gcal.set(Calendar.YEAR, year);
        gcal.set(Calendar.MONTH, month-1);  // indexed from 0
        gcal.set(Calendar.DAY_OF_MONTH, day);
        gcal.set(Calendar.HOUR_OF_DAY, 0);
        gcal.set(Calendar.MINUTE, 0);
        gcal.set(Calendar.SECOND, 0);
        gcal.set(Calendar.MILLISECOND, 0);
        mspAssetDate = gcal.getTime();
        pathToAsset = mspDirectory + "/" + mspAssetName;

        return true;
    }

    // verify that the name of the firmware image is formatted correctly
    private ValueAndState<String> verifyImageNameAndGetDateCode(String mspAssetName) {
        ValueAndState<String> res = new ValueAndState<>(false, "");
        // find() matches anywhere in the name and the '.' matches any character, so extra text
        // around the pattern is accepted. Group 1 is the four-character date code.
        String patternStr = "encrypted-image-0x([0-9A-Za-z]{4}).txt";

        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(mspAssetName);
        if (matcher.find()) {
            if (matcher.groupCount() != 1) return res.setState(false);
            res.val = matcher.group(1);  // group 1 contains the date code
        } else {
            return res.setState(false);
        }
        return res.setState(true);
    }

    // find the firmware assets file
    private ValueAndState<String> findMspImage(String directory) {
        // find the file that contains the msp firmware image
        ValueAndState<String> res = new ValueAndState<>(false, "");
        String[] mspImages;
        try {
            mspImages = mContext.getAssets().list(directory);
        } catch (IOException e) {
            e.printStackTrace();
            return res.setState(false);
        }

        if(mspImages != null) {
            // Zero files or more than one file in the folder are both rejected.
            if(mspImages.length != 1) return res.setState(false);
            res.val = mspImages[0];
            return res.setState(true);
        }
        return res.setState(false);
    }

    // Create a type that contains the state and a value
    public class ValueAndState<V> {
        private Boolean isValid;
        public V val;

        public ValueAndState(Boolean v, V value) {
            this.isValid = v;
            this.val = value;
        }

        public ValueAndState<V> setState(boolean state) {
            isValid = state;
            return this;
        }

        public Boolean isValid() {
            return isValid;
        }
    }
}
