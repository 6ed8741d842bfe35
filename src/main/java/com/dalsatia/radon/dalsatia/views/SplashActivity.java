/*
 * Runs a chain of start-up checks without a layout of its own: location permissions, then
 * Bluetooth being on, then license acceptance, and only after all of them pass does it open
 * MainActivity and finish. cycleActivities makes the checks in that order and stops at the first
 * that fails, starting a permission request, the Bluetooth enable prompt or the license screen.
 * onRequestPermissionsResult and onActivityResult call it again when that step returns, so each
 * pass rechecks everything from the start.
 */
package com.dalsatia.radon.dalsatia.views;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dalsatia.radon.dalsatia.classes.BaseFragmentActivity;

public class SplashActivity extends BaseFragmentActivity {

   /**
    * Of these request codes, only the location one is examined when a result arrives, because
    * onActivityResult ignores its codes.
    */
   private static final int ACCESS_LOCATION_REQUEST = 12345;
   private static final int AIRTHINGS_LICENSE_REQUEST = 44;
   private static final int AIRTHINGS_BLE_REQUEST_ENABLE = 55;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      cycleActivities();
   }

   private void cycleActivities() {
      // Check for permission to access location
      if (ContextCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
              ContextCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
         // Reached only once both location permissions are held.
         if (!btManager.getAdapter().isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, AIRTHINGS_BLE_REQUEST_ENABLE);
         } else {
            if (!licenseMan.isEulaAccepted()) {
               // The license screen is started only while the shared intent is unset; once it is
               // set, a later pass that still finds the license unaccepted starts nothing, and the
               // splash stays open.
               if (IntentsGlobal.licenseActivityIntent == null) {
                  IntentsGlobal.licenseActivityIntent = new Intent(getApplicationContext(), LicenseActivity.class);
                  startActivityForResult(IntentsGlobal.licenseActivityIntent, AIRTHINGS_LICENSE_REQUEST);
               }
            } else {
               // Finishing removes the splash, so Back from MainActivity does not return here.
               startActivity(new Intent(this, MainActivity.class));
               this.finish();
            }
         }
      } else {
         // After an earlier denial a message tells why, and the permissions are asked for again.
         if (ActivityCompat.shouldShowRequestPermissionRationale(
                 SplashActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ||
                 ActivityCompat.shouldShowRequestPermissionRationale(
                         SplashActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            //Show why you need the permission
            Toast.makeText(this, "The application requires the location permission to work", Toast.LENGTH_LONG).show();
         }
         ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                 android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_LOCATION_REQUEST);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request and result codes are ignored, so declining the Bluetooth prompt leads straight to
      // the prompt being shown again.
      cycleActivities();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if (requestCode == ACCESS_LOCATION_REQUEST) {
         // Both permissions must be granted; an interrupted request delivers an empty array, which
         // fails this test and quits the app.
         if ((grantResults.length == 2)
                 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                 && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            // Permission is granted. Continue on
            cycleActivities();
         } else {
            Toast.makeText(this, "The application requires the permissions to work. Airthings Pro will now quit.", Toast.LENGTH_LONG).show();
            this.finish();
         }
      }
   }
}
