/*
 * Drives PowerSaveActivity under Robolectric through its three modes (normal, function, off) by
 * clicking their layouts. Each test then checks the "power" preferences, the system brightness
 * settings, Wi-Fi, mobile data and which mode icon is shown as selected. Every test starts at
 * brightness 150 in automatic mode. Write-settings permission is granted or denied through the
 * shadow AppOpsManager by writeSettings, and settingsScreen checks the request the activity makes
 * while permission is denied. The ad-grid tests fill the static MvNativeHandler.INVENTORY before
 * the activity starts and idle the main looper so the stub's posted answer arrives; the @After
 * hook empties the list again.
 */
package com.android.batteryinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.batteryinfo.view.HalfCirleViews;
import com.hdd.batterymaster.R;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveActivityTest {
    /**
     * A file URI of a drawable in the project, so campaign icons load from a local image.
     */
    static final String ICON = new File("src/main/res/drawable/icon_select.png").toURI().toString();

    private Application app;
    private SharedPreferences preferences;

    /**
     * Runs before every test. The 150 is the value later expected to be saved in "power" and
     * restored by normal mode, and starting in automatic mode lets the tests see a mode switch it
     * to manual.
     */
    @Before
    public void brightness150() {
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences("power", Context.MODE_PRIVATE);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * INVENTORY is static and shared by every activity in the JVM. Campaigns left in it would fill
     * the grid in emptyInventoryLeavesGridAndCaptionHidden.
     */
    @After
    public void emptyInventory() {
        MvNativeHandler.INVENTORY.clear();
    }

    /**
     * The -1 default tells an unset setting apart from any brightness value.
     */
    private int setting(String name) {
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    /**
     * The shadow records which resource the drawable was created from, so the test compares
     * resource ids rather than pixels.
     */
    private boolean selected(PowerSaveActivity power, int id) {
        ImageView image = (ImageView) power.findViewById(id);
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.icon_select;
    }

    /**
     * Traces brightness 150 → function saves 150 in "power" and sets 50 manual → off saves 50 and
     * sets 16, turning Wi-Fi and data off. A fresh activity must then keep 16 and show the off
     * icon, not normal.
     */
    @Test
    public void functionAndOffLowerBrightnessAndOffCutsNetworks() {
        // Permission is granted before setup so no clicked mode stops to ask for the settings
        // screen.
        writeSettings(true);
        PowerSaveActivity power = Robolectric.setupActivity(PowerSaveActivity.class);
        power.findViewById(R.id.layout_saving_function).performClick();
        assertEquals(2, preferences.getInt("select", 0));
        assertEquals(150, preferences.getInt("power", 0));
        assertEquals(50, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(selected(power, R.id.img_saving_function));

        // Wi-Fi and data are switched on just before the off click, so finding them off shows that
        // click turned them off.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDataEnabled(true);
        power.findViewById(R.id.layout_saving_off).performClick();
        assertEquals(3, preferences.getInt("select", 0));
        assertEquals(50, preferences.getInt("power", 0));
        assertEquals(16, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(telephony.isDataEnabled());

        // A new instance must read the stored mode back; the brightness staying at 16 shows that
        // reopening does not change it.
        power = Robolectric.setupActivity(PowerSaveActivity.class);
        assertEquals(16, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(selected(power, R.id.img_saving_off));
        assertFalse(selected(power, R.id.img_saving_normal));
    }

    /**
     * Normal after function must restore 150, the value function mode saved in "power".
     */
    @Test
    public void normalRestoresBrightnessAndOptimises() {
        writeSettings(true);
        PowerSaveActivity power = Robolectric.setupActivity(PowerSaveActivity.class);
        power.findViewById(R.id.layout_saving_function).performClick();
        power.findViewById(R.id.layout_saving_normal).performClick();
        assertEquals(1, preferences.getInt("select", 0));
        assertEquals(150, setting(Settings.System.SCREEN_BRIGHTNESS));
        // Advances the main looper 3.5 s so any task posted with a delay within that time has run
        // before the "powerSave" flag is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(preferences.getBoolean("powerSave", false));
    }

    /** What the user leaves on the system's settings screen for writing settings. */
    static void writeSettings(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // The mode is set for this process's uid and package. False maps to MODE_ERRORED, which
        // counts as denied.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Takes the next activity started for result and asserts it is the system's write-settings
     * screen with the given request code. The intent is returned so the test can hand a result
     * back as if the user had come back from that screen.
     */
    static Intent settingsScreen(ShadowActivity shadow, int requestCode) {
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, forResult.intent.getAction());
        assertEquals(requestCode, forResult.requestCode);
        return forResult.intent;
    }

    /**
     * Request codes are 1 for function, 2 for off and 0 for normal. Coming back while permission
     * is still denied changes nothing, and the same intent delivered again after granting applies
     * the mode even with RESULT_CANCELED.
     */
    @Test
    public void eachModeWaitsForWriteSettings() {
        writeSettings(false);
        PowerSaveActivity power = Robolectric.setupActivity(PowerSaveActivity.class);
        ShadowActivity shadow = shadowOf(power);

        power.findViewById(R.id.layout_saving_function).performClick();
        Intent settings = settingsScreen(shadow, 1);
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(150, setting(Settings.System.SCREEN_BRIGHTNESS));
        writeSettings(true);
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(50, setting(Settings.System.SCREEN_BRIGHTNESS));

        writeSettings(false);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        power.findViewById(R.id.layout_saving_off).performClick();
        settings = settingsScreen(shadow, 2);
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(wifi.isWifiEnabled());
        writeSettings(true);
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(16, setting(Settings.System.SCREEN_BRIGHTNESS));

        // The brightness values trace 150 → function saves 150 and sets 50 → off saves 50 and sets
        // 16 → normal restores the saved 50.
        writeSettings(false);
        power.findViewById(R.id.layout_saving_normal).performClick();
        settings = settingsScreen(shadow, 0);
        assertEquals(16, setting(Settings.System.SCREEN_BRIGHTNESS));
        writeSettings(true);
        shadow.receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(50, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void gridShowsCampaignsUnderHalfCircle() throws InterruptedException {
        MvNativeHandler.INVENTORY.add(new Campaign("Notes", ICON, 4.5));
        MvNativeHandler.INVENTORY.add(new Campaign("Maps", ICON, 3));
        PowerSaveActivity power = Robolectric.setupActivity(PowerSaveActivity.class);
        // Runs the load that the handler stub posted to the main looper, so the two campaigns
        // reach the grid.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = (GridView) power.findViewById(R.id.recommend_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, power.findViewById(R.id.recommend_text).getVisibility());
        for (int i = 0; i < 2; i++) {
            final View cell = grid.getAdapter().getView(i, null, grid);
            Campaign campaign = MvNativeHandler.INVENTORY.get(i);
            assertEquals(campaign.getAppName(), ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
            assertEquals(campaign.getRating(), ((RatingBar) cell.findViewById(R.id.rating_bar)).getRating(), 0.1);
            // The icon is waited for with Await.until rather than asserted once, unlike the name
            // and rating.
            Await.until(() -> ((ImageView) cell.findViewById(R.id.app_icon)).getDrawable() != null);
        }

        // The half-circle view is the first child of layout_hu.
        View half = ((LinearLayout) power.findViewById(R.id.layout_hu)).getChildAt(0);
        assertTrue(half instanceof HalfCirleViews);
        WindowManager windowManager = (WindowManager) power.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(windowManager.getDefaultDisplay().getWidth(), half.getMeasuredWidth());
        // The integer division runs first. A height of 470 gives 470 / 8 = 58, and 58 * 3 = 174,
        // not 176.25.
        assertEquals(windowManager.getDefaultDisplay().getHeight() / 8 * 3, half.getMeasuredHeight());
    }

    /**
     * With an empty inventory the stub reports a load error, so the grid stays empty and the
     * caption stays GONE.
     */
    @Test
    public void emptyInventoryLeavesGridAndCaptionHidden() {
        PowerSaveActivity power = Robolectric.setupActivity(PowerSaveActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((GridView) power.findViewById(R.id.recommend_grid)).getAdapter().getCount());
        assertEquals(View.GONE, power.findViewById(R.id.recommend_text).getVisibility());
    }
}
