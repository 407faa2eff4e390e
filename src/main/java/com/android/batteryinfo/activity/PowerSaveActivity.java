/*
 * Lets the user pick one of three power-saving modes, stores the choice in the "power" preferences
 * file, applies the mode's settings, and shows a four-column grid of ad campaigns. The stored
 * "select" value links initView and onClick: 1 is normal, 2 is the function mode that dims the
 * screen to a third, and 3 is the off mode. The off mode also dims the screen, then calls
 * StopWifiConnected and setMobileData(false). On Android 6.0 and later, applying a mode needs the
 * settings-write permission. When it is missing, request code 0, 1 or 2 carries the mode into
 * onRequestPermissionsResult. Ads load when the screen is created and again after a delay when
 * normal mode is picked; each load replaces the previous handler.
 */
package com.android.batteryinfo.activity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.batteryinfo.utils.ImageLoadTask;
import com.android.batteryinfo.utils.PermissionUtil;
import com.android.batteryinfo.view.HalfCirleViews;
import com.hdd.batterymaster.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.List;
import java.util.Map;

/**
 * 省电的主活动
 */

public class PowerSaveActivity extends BaseActivity implements MvNativeHandler.NativeAdListener {

    private static final String AD_UNIT_ID = "50529";
    private ImageView saveFunctionImg, saveNormalImg, saveOffImg;
    private AdGridAdapter adGridAdapter;
    private MvNativeHandler nativeHandle;
    private GridView adGridView;
    /**
     * Bound to the main looper, so the delayed ad loads run on the UI thread. onDestroy clears its
     * pending callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_save);
        initView();
        LinearLayout huLayout = (LinearLayout) findViewById(R.id.layout_hu);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The header takes the full width and three eighths of the height, with the integer
        // division done first. A 1280-pixel height gives 160 * 3 = 480.
        HalfCirleViews halfCirleViews = new HalfCirleViews(this, display.getWidth(), display.getHeight() / 8 * 3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        halfCirleViews.setLayoutParams(params);
        huLayout.addView(halfCirleViews);

        adGridView = (GridView) findViewById(R.id.recommend_grid);
        adGridView.setNumColumns(4);
        adGridAdapter = new AdGridAdapter();
        // The adapter is attached before any data arrives. It reports zero items until onAdLoaded
        // sets a list.
        adGridView.setAdapter(adGridAdapter);
        loadNative();
    }

    private void initView() {
        saveFunctionImg = (ImageView) findViewById(R.id.img_saving_function);
        saveNormalImg = (ImageView) findViewById(R.id.img_saving_normal);
        saveOffImg = (ImageView) findViewById(R.id.img_saving_off);
        SharedPreferences sharedPreferences = getSharedPreferences("power", MODE_PRIVATE);
        // Opening the screen reapplies the stored mode. For 2 and 3, brightness is set to a third
        // of the value stored under "power" when the mode was chosen, so 150 gives 50 on every
        // open. Mode 3 here only lowers brightness and leaves Wi-Fi and mobile data as they are.
        final int select = sharedPreferences.getInt("select", 0);
        int currentBright = 0;
        switch (select) {
            case 1:
                saveNormalImg.setImageResource(R.drawable.icon_select);
                break;
            case 2:
                saveFunctionImg.setImageResource(R.drawable.icon_select);

                currentBright = sharedPreferences.getInt("power", getScreenBrightness(this));
                stopAutoBrightness(this);
                setBrightness(PowerSaveActivity.this, currentBright / 3);
                break;
            case 3:
                currentBright = sharedPreferences.getInt("power", getScreenBrightness(this));
                stopAutoBrightness(this);
                setBrightness(PowerSaveActivity.this, currentBright / 3);
                saveOffImg.setImageResource(R.drawable.icon_select);
                break;
            // Any other stored value, including the default 0 when no mode has been chosen yet,
            // shows all three options unselected.
            default:
                saveFunctionImg.setImageResource(R.drawable.icon_un_select);
                saveNormalImg.setImageResource(R.drawable.icon_un_select);
                saveOffImg.setImageResource(R.drawable.icon_un_select);
        }
        findViewById(R.id.layout_saving_function).setOnClickListener(this);
        findViewById(R.id.layout_saving_off).setOnClickListener(this);
        findViewById(R.id.layout_saving_normal).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("power", MODE_PRIVATE);
        // Read once before the switch, so the stored value and the dimmed target come from the
        // same reading. For 255, the function and off modes store 255 and set 255 / 3 = 85. A
        // reading of 100 gives 33, since integer division drops the remainder.
        int currentBright = getScreenBrightness(this);
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.layout_saving_function:
                // The choice and the brightness are committed before the permission check, so they
                // stay stored even when the request that follows is refused and nothing is
                // applied.
                sharedPreferences.edit().putInt("select", 2).commit();
                saveFunctionImg.setImageResource(R.drawable.icon_select);
                saveOffImg.setImageResource(R.drawable.icon_un_select);
                saveNormalImg.setImageResource(R.drawable.icon_un_select);
                // initView divides this stored value by three on later opens.
                sharedPreferences.edit().putInt("power", currentBright).commit();
                // Below API 23 the settings are written directly. From 23 on, a missing permission
                // defers the change to onRequestPermissionsResult with request code 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 如果 API level 是大于等于 23(Android 6.0) 时
                    // 判断是否具有权限
                    if (!PermissionUtil.checkPermission(PowerSaveActivity.this,
                            Manifest.permission.WRITE_SETTINGS)) {
                        // 请求权限
                        requestWriteSettings(1);
                    } else {
                        stopAutoBrightness(PowerSaveActivity.this);
                        setBrightness(PowerSaveActivity.this, currentBright / 3);
                    }
                } else {
                    stopAutoBrightness(PowerSaveActivity.this);
                    setBrightness(PowerSaveActivity.this, currentBright / 3);
                }
                break;
            case R.id.layout_saving_off:
                // After dimming, off mode also runs StopWifiConnected and setMobileData(false),
                // either here or in the result handler for request code 2.
                sharedPreferences.edit().putInt("select", 3).commit();
                saveFunctionImg.setImageResource(R.drawable.icon_un_select);
                saveOffImg.setImageResource(R.drawable.icon_select);
                saveNormalImg.setImageResource(R.drawable.icon_un_select);
                sharedPreferences.edit().putInt("power", currentBright).commit();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 如果 API level 是大于等于 23(Android 6.0) 时
                    // 判断是否具有权限
                    if (!PermissionUtil.checkPermission(PowerSaveActivity.this,
                            Manifest.permission.WRITE_SETTINGS)) {
                        // 请求权限
                        requestWriteSettings(2);
                    } else {
                        stopAutoBrightness(this);
                        setBrightness(this, currentBright / 3);
                        StopWifiConnected(this);
                        setMobileData(this, false);
                    }
                } else {
                    stopAutoBrightness(this);
                    setBrightness(this, currentBright / 3);
                    StopWifiConnected(this);
                    setMobileData(this, false);
                }
                break;
            case R.id.layout_saving_normal:
                // Normal mode commits no new "power" value. Brightness is handled by makeBright
                // instead, either directly or through request code 0.
                sharedPreferences.edit().putInt("select", 1).commit();
                saveFunctionImg.setImageResource(R.drawable.icon_un_select);
                saveOffImg.setImageResource(R.drawable.icon_un_select);
                saveNormalImg.setImageResource(R.drawable.icon_select);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 如果 API level 是大于等于 23(Android 6.0) 时
                    // 判断是否具有权限
                    if (!PermissionUtil.checkPermission(PowerSaveActivity.this,
                            Manifest.permission.WRITE_SETTINGS)) {
                        // 请求权限
                        requestWriteSettings(0);
                    } else {
                        makeBright();
                    }
                } else {
                    makeBright();
                }
                loadingProgress(0);
                // The "powerSave" flag sets the delay before fetching ads: 300 ms when it is true,
                // 3700 ms otherwise. Each click posts another load, and each load releases the
                // handler built by the one before it.
                if (sharedPreferences.getBoolean("powerSave", false) == true) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNative();
                        }
                    }, 300);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNative();
                        }
                    }, 3700);
                }
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each request code matches the mode whose permission was asked for in onClick: 0 is
        // normal, 1 is function, 2 is off. Only the first permission entry is compared, and every
        // grant result must be positive.
        if (requestCode == 0) {
            // grantResults 数组保存着我们申请的权限的授权结果
            // 对应的申请的权限存储在 permissions 数组中
            if (PermissionUtil.hasAllPermissionsGranted(grantResults) && Manifest.permission.WRITE_SETTINGS.equals(permissions[0])) {
                makeBright();
            }
        } else if (requestCode == 1) {
            if (PermissionUtil.hasAllPermissionsGranted(grantResults) && Manifest
                    .permission.WRITE_SETTINGS.equals(permissions[0])) {
                // 设置自动调整亮度不可用
                // Brightness is read again here rather than carried over from onClick, so the
                // third is taken of the value current when the grant arrives.
                int currentBright = getScreenBrightness(this);
                stopAutoBrightness(this);
                setBrightness(this, currentBright / 3);
            }
        } else if (requestCode == 2) {
            if (PermissionUtil.hasAllPermissionsGranted(grantResults) && Manifest
                    .permission.WRITE_SETTINGS.equals(permissions[0])) {
                // 设置自动调整亮度不可用
                int currentBright = getScreenBrightness(this);
                // As with code 1, brightness is read at grant time and the screen is dimmed to a
                // third before Wi-Fi and mobile data are turned off.
                stopAutoBrightness(this);
                setBrightness(this, currentBright / 3);
                StopWifiConnected(this);
                setMobileData(this, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad loads still waiting in mHandler are dropped, so none runs after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (nativeHandle != null)
            nativeHandle.release();
    }

    /**
     * Every call releases the previous handler, builds a new one and replaces nativeHandle. Rows
     * bound afterwards are registered with the newest one.
     */
    private void loadNative() {
        if (nativeHandle != null)
            nativeHandle.release();
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(AD_UNIT_ID);
        // Eight campaigns fill two rows of the four-column grid.
        properties.put("ad_num", 8);
        nativeHandle = new MvNativeHandler(properties, this);
        nativeHandle.setAdListener(this);
        nativeHandle.load();
    }

    @Override
    public void onAdLoaded(List<Campaign> list, int requestId) {
        // The heading is shown only for a non-empty list and is never hidden again here. The list
        // is passed on even when null or empty, and the adapter shows that as zero items.
        if (list != null && list.size() > 0)
            findViewById(R.id.recommend_text).setVisibility(View.VISIBLE);
        adGridAdapter.setData(list);
        adGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdLoadError(String s) {

    }

    @Override
    public void onAdClick(Campaign campaign) {

    }

    @Override
    public void onAdFramesLoaded(List<Frame> list) {

    }

    /**
     * Reuses the Holder stored in a recycled row's tag, or creates and stores one on first
     * inflation. position is refreshed on every bind so the icon callback can drop a download
     * meant for an earlier position.
     */
    private Holder getHolder(View view, int position) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view, position);
            view.setTag(holder);
        }
        holder.position = position;
        return holder;
    }

    private class Holder {
        ImageView appIcon;
        TextView appName;
        SimpleRatingBar ratingBar;
        int position;

        public Holder(View view, int position) {
            appIcon = (ImageView) view.findViewById(R.id.app_icon);
            appName = (TextView) view.findViewById(R.id.app_name);
            ratingBar = (SimpleRatingBar) view.findViewById(R.id.rating_bar);
            this.position = position;
        }
    }

    /**
     * Backs the grid with the latest delivered campaign list. A null list counts as zero items.
     */
    public class AdGridAdapter extends BaseAdapter {
        private List<Campaign> data;

        public void setData(List<Campaign> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Campaign getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflated with no parent, so layout parameters on the item layout's root are not
                // applied from a parent.
                convertView = getLayoutInflater().inflate(R.layout.grid_item_mv_ad, null);
            }
            final Holder holder = getHolder(convertView, position);
            final Campaign item = getItem(position);

            holder.appName.setText(item.getAppName());
            new ImageLoadTask(item.getIconUrl()) {
                @Override
                public void onRecived(Drawable drawable) {
                    // A download that ends after the row was bound to another position is dropped.
                    if (holder.position == position)
                        holder.appIcon.setImageDrawable(drawable);
                }
            }.execute();
            holder.ratingBar.setRating((float) item.getRating());//设置评分
            // Ties the row to this campaign on each bind, since a recycled row may now show a
            // different campaign.
            nativeHandle.registerView(convertView, item);
            return convertView;
        }
    }
}
