/*
 * Makes sure location can be used by chaining two asynchronous steps. checkLocationPermission asks
 * for the permission and then stops; when the user grants it, onRequestPermissionsResult calls it
 * again so the GPS check runs. A denial ends the flow with no message. The permission request and
 * the settings dialog both use code 11, since the two arrive through separate callbacks.
 */
package jp.co.norvolin.flightnavi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import jp.co.norvolin.flightnavi.common.AlertDialogFragment;

/**
 * 位置情報の利用可否を確認するActivityです。<br>
 * 権限が無ければ要求し、権限があっても位置情報サービスがオフなら設定画面を案内します。<br>
 * EarthActivity が要求コード1とダイアログコード1、2を super を呼ばずに処理するため、それ以外を使います。
 */
public class LocationActivity extends BaseActivity implements AlertDialogFragment.Listener {

    /** 位置情報権限の要求コード */
    private static final int PERMISSION_REQUEST_CODE_CHECK_LOCATION = 11;

    /** 位置情報サービス設定ダイアログの要求コード */
    private static final int MESSAGE_DIALOG_REQUEST_CODE_LOCATION_SETTINGS = 11;

    /**
     * 位置情報の権限とサービスを確認します。
     */
    public void checkLocationPermission() {
        // Only the fine location permission is checked and requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_CHECK_LOCATION);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is tested, so the settings dialog appears even when network-based
        // location is on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialogFragment.showDialog(getSupportFragmentManager(), MESSAGE_DIALOG_REQUEST_CODE_LOCATION_SETTINGS, R.string.e_031,
                    R.string.btn_gps_setting, R.string.button_dialog_cancel, false, null, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE_CHECK_LOCATION) {
            // An empty result array, which the platform returns when the request is interrupted,
            // is handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocationPermission();
            }
            // Code 11 is handled here in full and is not passed to super; any other request code
            // goes to the parent class.
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onAlertDialogFragmentPositiveButtonClick(int requestCode, Bundle extras) {
        if (requestCode == MESSAGE_DIALOG_REQUEST_CODE_LOCATION_SETTINGS) {
            // Opens the system location settings. Nothing here checks the state again when the
            // user comes back.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return true;
        }
        // False is returned for any dialog code this class does not own.
        return false;
    }

    @Override
    public boolean onAlertDialogFragmentNegativeButtonClick(int requestCode, Bundle extras) {
        // Cancel on the settings dialog, and on any other dialog, does nothing here and returns
        // false.
        return false;
    }

    @Override
    public void onAlertDialogFragmentCancel(int requestCode, Bundle extras) {
    }
}
