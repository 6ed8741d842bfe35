/*
 * Shows and edits the user profile and app settings held in the UserProfile singleton. onCreate
 * inflates the layout, and initWidgets binds the views, fills them from the stored profile and
 * attaches listeners. The unit and paper-size switches and the two clear buttons write straight
 * into the singleton, while the text fields are copied back only in saveUserProfile, which onStop
 * calls. Picking a background or logo opens a system image chooser; onActivityResult then decodes
 * the chosen image at reduced size through loadBitmap and calculateInSampleSize and displays it.
 */
package com.dalsatia.radon.dalsatia.views;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;
import com.dalsatia.radon.dalsatia.classes.UserProfile;
import com.dalsatia.radon.dalsatia.views.segmentedbutton.SegmentedGroup;

import java.io.IOException;
import java.io.InputStream;

public class ProfileAndSettingsActivity extends BaseFragmentActivity {

   private static final String TAG = "ProfileAndSettings";

   private EditText maxDatasets, maxRecords;
   private TextView versionName;
   private EditText edtName, edtCompany, edtEmail, edtAddress, edtZipCode, edtCity, edtState, edtCountry;
   private ImageView imageBG, imageLogo;
   private SegmentedGroup switchUnits, switchPaperSize;
   private Button btnClearBGImage, btnClearLogoImage;

   /**
    * Request codes that tell onActivityResult whether a chooser result is meant for the logo or
    * for the background.
    */
   public static final int REQUEST_CODE_LOAD_LOGO_IMAGE = 66;
   public static final int REQUEST_CODE_LOAD_BG_IMAGE = 99;

   /**
    * Checked by saveUserProfile before anything is written; being static, it is shared by every
    * instance of this activity.
    */
   private static boolean shouldSave = true;

   /**
    * Picks a power-of-two decode divisor from the bounds already stored in options, so that
    * BitmapFactory can decode a reduced copy of a large image.
    */
   public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
   {
      final int height = options.outHeight;
      final int width = options.outWidth;
      int inSampleSize = 1;

      // Images within both limits keep a divisor of 1; for example 1000x1000 against 1245x1755 is
      // decoded at full size.
      if (height > reqHeight || width > reqWidth) {
         // Doubles the divisor while both divided sides still reach the target; for a 4000x3000
         // image against 1245x1755, 3000/1 passes and 3000/2 = 1500 does not, so the result is 2
         // and the image decodes to 2000x1500.
         while ((height / inSampleSize) >= reqHeight && (width / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
         }
      }

      return inSampleSize;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_profile_and_settings);

      initWidgets();
   }

   //Initializes the controls
   private void initWidgets() {
      maxDatasets = findViewById(R.id.profile_max_datasets_editText);
      maxRecords = findViewById(R.id.profile_max_records_editText);
      edtName = findViewById(R.id.profile_user_name_editText);
      edtCompany = findViewById(R.id.profile_company_name_editText);
      edtEmail = findViewById(R.id.profile_email_editText);
      edtAddress = findViewById(R.id.profile_address_editText);
      edtZipCode = findViewById(R.id.profile_zip_editText);
      edtCity = findViewById(R.id.profile_city_editText);
      edtState = findViewById(R.id.profile_state_editText);
      edtCountry = findViewById(R.id.profile_country_editText);

      switchUnits = findViewById(R.id.switchRadonUnits);
      switchPaperSize = findViewById(R.id.switchPaperSize);

      btnClearBGImage = findViewById(R.id.btnClearImage);
      btnClearLogoImage = findViewById(R.id.btnClearLogoImage);

      versionName = findViewById(R.id.versionName);
      PackageInfo pInfo = null;
      try {
         pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
         // With versionName "2.1" and versionCode 14 this shows the app name followed by "
         // v2.1b14".
         versionName.setText(getString(R.string.app_name) + " v" + pInfo.versionName + "b" + pInfo.versionCode);
      } catch (PackageManager.NameNotFoundException e) {
         // If the package lookup fails, the version text keeps whatever the layout gave it.
         e.printStackTrace();
      }

      imageBG = findViewById(R.id.imgBackground);
      imageLogo = findViewById(R.id.imgLogo);

      loadUserProfile();

      btnClearBGImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Clearing swaps in the bundled white backdrop rather than null, so the profile still
            // holds a bitmap to show and save.
            UserProfile.getInstance().backgroundImage = BitmapFactory.decodeResource(getResources(),R.mipmap.backdrop_white);
            imageBG.setImageBitmap(UserProfile.getInstance().backgroundImage);
         }
      });

      btnClearLogoImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            UserProfile.getInstance().logoImage = BitmapFactory.decodeResource(getResources(),R.mipmap.backdrop_white);
            imageLogo.setImageBitmap(UserProfile.getInstance().logoImage);
         }
      });

      // 1 = US units, 0 = metric units
      if (null != switchUnits) {
         if (UserProfile.getInstance().radonUnits == UserProfile.US_UNITS) {
            switchUnits.check(R.id.us_units_radioButton);
         } else {
            switchUnits.check(R.id.metric_units_radioButton);
         }
      }
      // Attached after the initial check so that restoring the saved choice does not fire it;
      // either button sets radon and temperature units together.
      switchUnits.setOnCheckedChangeListener((new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
               case R.id.metric_units_radioButton:
                  UserProfile.getInstance().radonUnits = UserProfile.METRIC_UNITS;
                  UserProfile.getInstance().tempUnits = UserProfile.METRIC_UNITS;
                  break;
               case R.id.us_units_radioButton:
                  UserProfile.getInstance().radonUnits = UserProfile.US_UNITS;
                  UserProfile.getInstance().tempUnits = UserProfile.US_UNITS;
                  break;
               default:
                  break;
            }
         }
      }));

      // 1 = US letter, 0 = A4
      if (null != switchPaperSize) {
         // Any stored value other than 1 selects A4.
         if (UserProfile.getInstance().paperSize == 1) {
            switchPaperSize.check(R.id.us_letter_radioButton);
         } else {
            switchPaperSize.check(R.id.A4_radioButton);
         }
      }
      // Also attached after the initial check, so only a user's tap writes paperSize.
      switchPaperSize.setOnCheckedChangeListener((new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
               case R.id.A4_radioButton:
                  UserProfile.getInstance().paperSize = 0;
                  break;
               case R.id.us_letter_radioButton:
                  UserProfile.getInstance().paperSize = 1;
                  break;
               default:
                  break;
            }
         }
      }));
   }

   @Override
   protected void onStop() {
      super.onStop();
      // The text fields reach the profile only through this call, so edits are kept whenever the
      // activity stops.
      saveUserProfile();
   }

   /**
    * The chosen image comes back to onActivityResult under the background request code; the toast
    * appears as soon as the chooser opens, before any image is picked.
    */
   public void onLoadImageClicked(View v) {

      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_LOAD_BG_IMAGE);
      Toast.makeText(getApplicationContext(), "Loading background, this may take a few seconds", Toast.LENGTH_LONG).show();
   }

   public void onLoadLogoClicked(View v) {
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_LOAD_LOGO_IMAGE);
      Toast.makeText(getApplicationContext(),"Loading logo, this may take a few seconds", Toast.LENGTH_LONG).show();
   }

   /**
    * A null image, whether none is stored yet or a decode returned null, is replaced with the
    * white backdrop, so the view is never given null.
    */
   void setBackgroundImage(){ Log.i("Profile", "setBackgroundImage();");
      if (UserProfile.getInstance().backgroundImage == null) {
         UserProfile.getInstance().backgroundImage = BitmapFactory.decodeResource(getResources(),R.mipmap.backdrop_white);
      }
      imageBG.setImageBitmap(UserProfile.getInstance().backgroundImage);
   }

   void setLogoImage() { Log.i("Profile", "setLogoImage();");
      if (UserProfile.getInstance().logoImage == null) {
         UserProfile.getInstance().logoImage = BitmapFactory.decodeResource(getResources(),R.mipmap.backdrop_white);
      }
      imageLogo.setImageBitmap(UserProfile.getInstance().logoImage);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A cancelled pick leaves both images as they were.
      if (resultCode == RESULT_OK) {
         if (requestCode == REQUEST_CODE_LOAD_BG_IMAGE || requestCode == REQUEST_CODE_LOAD_LOGO_IMAGE) {
            try {
               if (requestCode == REQUEST_CODE_LOAD_BG_IMAGE) {
                  // The decode result goes straight into the profile, and setBackgroundImage then
                  // swaps a null result for the white backdrop.
                  UserProfile.getInstance().backgroundImage = loadBitmap(data.getData());
                  setBackgroundImage();
               } else {//requestCode == REQUEST_CODE_LOAD_LOGO_IMAGE

                  UserProfile.getInstance().logoImage = loadBitmap(data.getData());
                  setLogoImage();
               }
            } catch (IOException e) {
               // If the stream cannot be opened or read, the previous image stays and the error is
               // only logged.
               Log.e("ERROR", e.toString());
            }//end try
         }//end if
      }//end if
   }

   /**
    * Decodes in two passes: the first reads only the image size, and the second decodes pixels
    * using the divisor derived from that size.
    */
   private Bitmap loadBitmap(Uri uri) throws IOException{
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      InputStream stream = getContentResolver().openInputStream(uri);
      // With inJustDecodeBounds set, decodeStream returns null and only fills outWidth and
      // outHeight; the stream is used up, which is why it is opened again below.
      BitmapFactory.decodeStream(stream, null, options);
      stream.close();
      // The target is 1245 wide by 1755 high.
      options.inSampleSize = calculateInSampleSize(options, 1245, 1755);
      options.inJustDecodeBounds = false;
      stream = getContentResolver().openInputStream(uri);
      Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
      stream.close();
      return bitmap;
   }

   void saveUserProfile() {
      if (!shouldSave) {
         return;
      }
      try {
         UserProfile.getInstance().maxNumberOfDatasets = Integer.valueOf(maxDatasets.getText().toString());
         // The field holds the value divided by 24, so an entry of 7 is stored as 168; if the
         // first field parses and this one does not, only the dataset limit changes.
         UserProfile.getInstance().maxNumberOfRecordsPerDataset = Integer.valueOf(maxRecords.getText().toString()) * 24;
      } catch (NumberFormatException e) {
         // Keep the previous limits when a field is empty or not a number
         Log.e(TAG, e.toString());
      }

      UserProfile.getInstance().fullName = String.valueOf(edtName.getText());//valueOf to avoid null pointer exceptions.
      UserProfile.getInstance().company = String.valueOf(edtCompany.getText());
      UserProfile.getInstance().email = String.valueOf(edtEmail.getText());
      UserProfile.getInstance().address = String.valueOf(edtAddress.getText());
      UserProfile.getInstance().zipCode = String.valueOf(edtZipCode.getText());
      UserProfile.getInstance().city = String.valueOf(edtCity.getText());
      UserProfile.getInstance().state = String.valueOf(edtState.getText());
      UserProfile.getInstance().country = String.valueOf(edtCountry.getText());

      // Called after every field is assigned, so the persisted profile matches what is on screen.
      UserProfile.getInstance().saveProfile();
   }

   void loadUserProfile() {
      // Loaded first so that the widgets below show the stored values rather than defaults.
      UserProfile.getInstance().loadProfile();

      maxDatasets.setText("" + UserProfile.getInstance().maxNumberOfDatasets);
      // Integer division: 170 shows as 7, and saving that unchanged stores 7 * 24 = 168.
      maxRecords.setText("" + UserProfile.getInstance().maxNumberOfRecordsPerDataset / 24);

      edtName.setText(UserProfile.getInstance().fullName);
      edtCompany.setText(UserProfile.getInstance().company);
      edtEmail.setText(UserProfile.getInstance().email);
      edtAddress.setText(UserProfile.getInstance().address);
      edtZipCode.setText(UserProfile.getInstance().zipCode);
      edtCity.setText(UserProfile.getInstance().city);
      edtState.setText(UserProfile.getInstance().state);
      edtCountry.setText(UserProfile.getInstance().country);

      // Both setters also fill in the white backdrop when the stored image is null.
      setBackgroundImage();
      setLogoImage();
   }


}
