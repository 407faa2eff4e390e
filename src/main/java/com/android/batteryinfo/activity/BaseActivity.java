/*
 * Collects the system-setting helpers that the app's screens extend: screen brightness, Wi-Fi and
 * mobile data, and the timed optimise step. Brightness writes go through Settings.System and so
 * need WRITE_SETTINGS. requestWriteSettings sends the user to the system screen, and
 * onActivityResult turns the answer into an onRequestPermissionsResult call, so subclasses handle
 * both paths in one handler. The "power" preferences file is shared state. makeBright reads the
 * saved brightness under key "power", and loadingProgress sets a per-screen flag and raises "time"
 * before calling addPower, which subclasses can override.
 */
package com.android.batteryinfo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.android.batteryinfo.utils.PermissionUtil;
import com.hdd.batterymaster.R;

/**
 * 所有界面的基类：亮度、网络和一键优化
 */

public class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * 当前屏幕亮度，未设置时为 255
     */
    public int getScreenBrightness(Context context) {
        // Settings.System brightness runs on a 0 to 255 scale; the third argument is used only
        // when the setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * 关闭自动调整亮度
     */
    public void stopAutoBrightness(Context context) {
        // Manual mode is set so that a value written by setBrightness is not replaced by automatic
        // adjustment.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public void setBrightness(Context context, int brightness) {
        // No range check is made here; the value is written as given.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Brings back the brightness that the saving modes stored under "power" before lowering it.
     */
    public void makeBright() {
        SharedPreferences sharedPreferences = getSharedPreferences("power", MODE_PRIVATE);
        // Without the key nothing changes, so calling this before any mode saved a brightness does
        // nothing, and the 0 default is never applied.
        if (sharedPreferences.contains("power")) {
            setBrightness(this, sharedPreferences.getInt("power", 0));
        }
    }

    /**
     * From API 23 WRITE_SETTINGS is allowed on the system's settings screen, not in the runtime
     * dialog. Its answer reaches onRequestPermissionsResult under the same request code.
     */
    public void requestWriteSettings(int requestCode) {
        // The package: URI opens this app's own page of the settings screen, and the answer
        // returns through onActivityResult below.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getPackageName())), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are not used; the grant is read again from the system, so every
        // result reaching this activity, whatever its request code, is reported as a
        // WRITE_SETTINGS answer.
        boolean granted = PermissionUtil.checkPermission(this, Manifest.permission.WRITE_SETTINGS);
        // One permission with one result fits the runtime-permission form, so
        // PermissionUtil.hasAllPermissionsGranted works on it unchanged.
        onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_SETTINGS},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    public void StopWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }

    public void setMobileData(Context context, boolean enabled) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // If the app lacks the permission for this call, the SecurityException is only logged
            // and the data state stays as it was.
            telephonyManager.setDataEnabled(enabled);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The optimise step: type 1 is the main screen's (flag "powerHome"), type 0 the normal power
     * mode's (flag "powerSave"). After 3500 ms the stored "time" level is raised by 5, to at most
     * 100, and addPower is called.
     */
    public void loadingProgress(int type) {
        final String flag = type == 1 ? "powerHome" : "powerSave";
        final SharedPreferences sharedPreferences = getSharedPreferences("power", MODE_PRIVATE);
        // An already-optimised screen only shows the "already best" toast, so the step runs at
        // most once per flag while the flag stays set.
        if (sharedPreferences.getBoolean(flag, false)) {
            Toast.makeText(this, getResources().getString(R.string.text_already_best), Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Touches outside do not close the dialog; the delayed task dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.text_clearing));
        progressDialog.show();
        // The Handler binds to the calling thread's looper, so loadingProgress must be called on
        // the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                SharedPreferences.Editor editor = sharedPreferences.edit().putBoolean(flag, true);
                int time = sharedPreferences.getInt("time", 0);
                // A stored level of 0 counts as none saved and stays 0; e.g. 50 becomes 55, and 98
                // becomes 100 instead of 103.
                if (time != 0) {
                    editor.putInt("time", Math.min(time + 5, 100));
                }
                // commit writes synchronously, so addPower and whatever it triggers already see
                // the new flag and level.
                editor.commit();
                addPower();
            }
        }, 3500);
    }

    public void addPower() {
        Toast.makeText(this, getResources().getString(R.string.text_already_save), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
    }
}
