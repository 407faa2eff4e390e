/*
 * Main battery screen. It shows the charge level as text and as a bar, an estimated remaining time
 * and the chosen power-saving mode, and it opens the saving, ranking and cooling screens. Each
 * creation clears the "power" preferences, which hold "time", "select", "power", "powerHome" and
 * the cooling flag. A battery receiver created in onResume and dropped in onPause refreshes the
 * level, and its first nonzero reading is stored as "time". Returning from the power-saving
 * screen, or granting the settings permission, applies the selected mode's brightness again. Ads
 * are preloaded at creation and loaded from the save button, and a loaded batch opens
 * NativeAdActivity.
 */
package com.android.batteryinfo.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.batteryinfo.utils.PermissionUtil;
import com.android.batteryinfo.utils.Utils;
import com.hdd.batterymaster.R;
import com.mbv.a.sdklibrary.NewOC;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements MvNativeHandler.NativeAdListener {

    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private TextView  levelText;
    private TextView  levelBarText;
    private TextView  remainderBarText;
    private TextView  hoursText;
    private TextView  powerTypeText;
    /**
     * Bound to the main looper, so the delayed loadNative calls run on the UI thread.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    /**
     * Holds only the handler from the latest loadNative call, and onDestroy releases that one.
     */
    private MvNativeHandler nativeHandle;
    /**
     * Replaced by a new receiver on each onResume. onPause unregisters the current one.
     */
    private BroadcastReceiver batteryLevelRcvr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences sharedPreferences=getSharedPreferences("power", MODE_PRIVATE);
        // Clears every key in "power" on each creation, so the stored time, mode, brightness and
        // the cooling flag all start over.
        sharedPreferences.edit().clear().commit();
        initView();
        NewOC.X5InitSuccess=true;
        NewOC.startSdk(this);
        // Preloads 12 ads, with images, for the ad unit.
        preloadNative();
    }
    @Override
    protected void onResume() {
        super.onResume();
        monitorBatteryState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(batteryLevelRcvr);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            // The settings screen opened below answers through onRequestPermissionsResult.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Reached for request code 0 from the power-saving screen, and for any other code except
        // 1.
        SharedPreferences sharedPreferences=getSharedPreferences("power", MODE_PRIVATE);
        // A stored "time" of 0 counts as unset and leaves the text as it is.
        if(sharedPreferences.getInt("time", 0)!=0){
            hoursText.setText(getHours(sharedPreferences.getInt("time", 0)));
        }

        // From API 23 on, changing brightness needs WRITE_SETTINGS, which is granted outside the
        // normal runtime-permission flow. Before API 23 it is granted at install, so the mode is
        // applied directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.checkPermission(this, Manifest.permission.WRITE_SETTINGS)) {

                // Request code 1 is the code checked in onRequestPermissionsResult. It differs
                // from the power screen's 0, so the settings screen's answer is told apart.
                requestWriteSettings(1);

            } else {
                int select = sharedPreferences.getInt("select", 0);
                // Mode 1 restores brightness through makeBright. Modes 2 and 3 turn off automatic
                // brightness and dim to a third. Any other value, including the default 0, clears
                // the label and restores brightness.
                switch (select) {
                    case 1:
                        powerTypeText.setText(getResources().getString(R.string.text_power_saving_normal));
                        makeBright();
                        break;
                    case 2:
                        // The brightness stored under "power" when the mode was chosen is read,
                        // then one third of it is written, so returning again does not lower it
                        // further. With integer division, 255 becomes 85 and 2 becomes 0.
                        int brightness = sharedPreferences.getInt("power", getScreenBrightness(this));
                        stopAutoBrightness(this);
                        setBrightness(this, brightness / 3);
                        powerTypeText.setText(getResources().getString(R.string.text_saving_function));
                        break;
                    case 3:
                        // Same dimming as mode 2; only the label differs.
                        int brightness2 = sharedPreferences.getInt("power", getScreenBrightness(this));
                        stopAutoBrightness(this);
                        setBrightness(this, brightness2 / 3);
                        powerTypeText.setText(getResources().getString(R.string.text_saving_off));
                        break;
                    default:
                        powerTypeText.setText("");
                        makeBright();
                        break;
                }
            }

        }else {

            // Same mode handling as above, without the permission check.
            int select = sharedPreferences.getInt("select", 0);
            switch (select) {
                case 1:
                    powerTypeText.setText(getResources().getString(R.string.text_power_saving_normal));
                    makeBright();
                    break;
                case 2:
                    int brightness = sharedPreferences.getInt("power", getScreenBrightness(this));
                    stopAutoBrightness(this);
                    setBrightness(this, brightness / 3);
                    powerTypeText.setText(getResources().getString(R.string.text_saving_function));
                    break;
                case 3:
                    int brightness2 = sharedPreferences.getInt("power", getScreenBrightness(this));
                    stopAutoBrightness(this);
                    setBrightness(this, brightness2 / 3);
                    powerTypeText.setText(getResources().getString(R.string.text_saving_off));
                    break;
                default:
                    powerTypeText.setText("");
                    makeBright();
                    break;
            }
        }



    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Runs the same refresh as onActivityResult, but only for request code 1, only when every
        // result is granted, and only when the first permission is WRITE_SETTINGS.
        if (requestCode == 1) {
            if (PermissionUtil.hasAllPermissionsGranted(grantResults)) {
                if (Manifest.permission.WRITE_SETTINGS.equals(permissions[0])) {
                    SharedPreferences sharedPreferences = getSharedPreferences("power", MODE_PRIVATE);
                    if (sharedPreferences.getInt("time", 0) != 0) {
                        hoursText.setText(getHours(sharedPreferences.getInt("time", 0)));
                    }
                    int select = sharedPreferences.getInt("select", 0);
                    switch (select) {
                        case 1:
                            powerTypeText.setText(getResources().getString(R.string.text_power_saving_normal));
                            makeBright();
                            break;
                        case 2:
                            int brightness = sharedPreferences.getInt("power", getScreenBrightness(this));
                            stopAutoBrightness(this);
                            setBrightness(this, brightness / 3);
                            powerTypeText.setText(getResources().getString(R.string.text_saving_function));
                            break;
                        case 3:
                            int brightness2 = sharedPreferences.getInt("power", getScreenBrightness(this));
                            stopAutoBrightness(this);
                            setBrightness(this, brightness2 / 3);
                            powerTypeText.setText(getResources().getString(R.string.text_saving_off));
                            break;
                        default:
                            powerTypeText.setText("");
                            makeBright();
                            break;
                    }

                }

            }
        }
    }


    private void preloadNative(){
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String,Object>  preloadMap = new HashMap<String, Object>();
        preloadMap.put("layout_type", 0);
        preloadMap.put("unit_id", AD_UNIT_ID);
        preloadMap.put("isPreloadImg", true);
        preloadMap.put("ad_num", 12);
        sdk.preload(preloadMap);
    }



    private void monitorBatteryState() {

        // A new receiver is registered on each onResume and unregistered in onPause. The sticky
        // battery broadcast delivers the current level right away. A missing extra reads as -1.
        batteryLevelRcvr = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                final int rawlevel = intent.getIntExtra("level", -1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (levelText != null) {
                            levelText.setText(rawlevel + "%");
                        }
                        // The bar spans 180 dp at 100%. Level 50 gives 90 dp for the filled part
                        // and 90 dp for the remainder.
                        double levelWidth=((rawlevel/100.0)*180);
                        levelBarText.setWidth(Utils.dip2px(MainActivity.this, levelWidth));
                        if (remainderBarText != null) {
                            // The remainder is resized only below 80%. From 80 up it keeps its
                            // last width.
                            if (rawlevel < 80) {
                                remainderBarText.setWidth(Utils.dip2px(MainActivity.this, 180-levelWidth));
                            }
                        }
                        SharedPreferences sharedPreferences=getSharedPreferences("power", MODE_PRIVATE);

                        // The first nonzero reading after "power" is cleared is stored as "time"
                        // and shown from then on, so later level changes do not change the
                        // estimate. A level of 0 is stored as 0 and so counts as unset again on
                        // the next broadcast.
                        if(sharedPreferences.getInt("time", 0)!=0){
                            hoursText.setText(getHours(sharedPreferences.getInt("time", 0)));
                        }else {
                            sharedPreferences.edit().putInt("time", rawlevel).commit();

                            hoursText.setText(getHours(rawlevel));
                        }
                    }
                });

            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelRcvr, batteryLevelFilter);

    }

    /**
     * Treats a full battery as 24 hours. Level 37 gives 8.88 hours, shown as "8H52M": the
     * fractional 0.88 hour is 52.8 minutes, which is truncated. Level 100 gives "24H0M".
     */
    private String getHours(int level) {
        double hours=((level/100.0)*24);
        int minute=(int) (((hours%1)*60));
        return (int)hours+ "H"+minute+"M";
    }

    private void initView() {
        findViewById(R.id.layout_power_saving).setOnClickListener(this);
        findViewById(R.id.layout_power_consumption).setOnClickListener(this);
        findViewById(R.id.layout_cooling_down).setOnClickListener(this);
        findViewById(R.id.text_save_power).setOnClickListener(this);
        levelText = (TextView) findViewById(R.id.text_level);
        levelBarText = (TextView) findViewById(R.id.text_level_);
        remainderBarText=(TextView) findViewById(R.id.text_level_2);
        hoursText=(TextView) findViewById(R.id.text_hours);
        powerTypeText=(TextView) findViewById(R.id.text_power_type);

    }
    @Override
    public void addPower() {
        // Refreshes the remaining-time text from the stored "time", if it is set, before
        // BaseActivity's handling.
        SharedPreferences sharedPreferences = getSharedPreferences("power", MODE_PRIVATE);
        if (sharedPreferences.getInt("time", 0) != 0) {
            hoursText.setText(getHours(sharedPreferences.getInt("time", 0)));
        }
        super.addPower();
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_save_power:
                // loadingProgress belongs to BaseActivity. The ad load follows after 300 ms if
                // "powerHome" is set, otherwise after 3700 ms.
                loadingProgress(1);
                SharedPreferences sharedPreferences=getSharedPreferences("power", MODE_PRIVATE);
                boolean isPower=sharedPreferences.getBoolean("powerHome", false);
                if(isPower){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNative();
                        }
                    }, 300);
                }else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNative();
                        }
                    }, 3700);
                }

                break;
            case R.id.layout_power_saving:
                // Started for a result with code 0. onActivityResult then re-reads "time" and
                // "select".
                startActivityForResult(new Intent(MainActivity.this, PowerSaveActivity.class), 0);
                break;
            case R.id.layout_power_consumption:
                startActivity(new Intent(MainActivity.this, RankActivity.class));
                break;
            case R.id.layout_cooling_down:
                startActivity(new Intent(MainActivity.this, CoolingDownActivity.class));
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key moves the task to the background before the default key handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until a load has run.
        if(nativeHandle!=null){
            nativeHandle.release();
        }
    }
    private void loadNative() {
        // Asks for 8 ads. Each call builds a new handler with this activity as its listener.
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(AD_UNIT_ID);
        properties.put("ad_num",8);
        nativeHandle = new MvNativeHandler(properties, this);
        nativeHandle.setAdListener(this);
        nativeHandle.load();
    }

    /**
     * Frame results are received but ignored.
     */
    @Override
    public void onAdFramesLoaded(List<Frame> list) {

    }

    @Override
    public void onAdLoaded(List<Campaign> list, int i) {
        // A null or empty list opens nothing. Otherwise the campaigns are cast to Serializable and
        // passed to NativeAdActivity as the "adlist" extra.
        if(list!=null){
            if(list.size()>0){
                Intent intent=new Intent(MainActivity.this, NativeAdActivity.class);
                intent.putExtra("adlist", (Serializable) list);
                startActivity(intent);
            }
        }
    }

    /**
     * Clicks are not handled here.
     */
    @Override
    public void onAdClick(Campaign campaign) {

    }

    /**
     * A failed load shows nothing, and the message is dropped.
     */
    @Override
    public void onAdLoadError(String s) {

    }
}
