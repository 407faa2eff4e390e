/*
 * Robolectric tests of the main screen: the battery texts and gauge, the rows that open other
 * screens, the optimise step, the power-mode round trip with WRITE_SETTINGS, and the back key.
 * start sends a sticky battery broadcast before creating the activity, so its receiver reads the
 * level on registration. dp applies the test screen's density, so gauge widths are compared in
 * pixels.
 */
package com.android.batteryinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.hdd.batterymaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(int level) {
        Await.battery(level, 300);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int dp(int dp) {
        // Math.round gives the same result as Utils.dip2px's +0.5 rounding for positive values.
        return Math.round(dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }

    @Test
    public void showsLevelGaugeAndHoursOfFirstLevel() {
        Await.battery(50, 300);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("50%", text(main, R.id.text_level));
        assertEquals("12H0M", text(main, R.id.text_hours));
        // The gauge width follows the level at 1.8 dp per percent: 50 gives 90 dp, and 75 gives
        // 135 dp.
        assertEquals(dp(90), ((TextView) main.findViewById(R.id.text_level_)).getMaxWidth());
        assertEquals(dp(90), ((TextView) main.findViewById(R.id.text_level_2)).getMaxWidth());

        // A sticky broadcast sent after start reaches the live receiver and updates the text and
        // gauge in place.
        Await.battery(75, 300);
        assertEquals("75%", text(main, R.id.text_level));
        assertEquals(dp(135), ((TextView) main.findViewById(R.id.text_level_)).getMaxWidth());
        // The hours stay 12H0M after the level moves to 75, so they come from the first level
        // only.
        assertEquals("12H0M", text(main, R.id.text_hours));

        // After pause and resume twice exactly one battery receiver must remain, so each
        // registration has a matching release.
        controller.pause().resume().pause().resume();
        assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(
                new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
    }

    @Test
    public void rowsOpenTheirScreens() {
        MainActivity main = start(50);
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.layout_power_saving).performClick();
        // The power-saving row starts its screen for a result under request code 0; the other rows
        // start their screens plainly.
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(PowerSaveActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(0, forResult.requestCode);
        main.findViewById(R.id.layout_power_consumption).performClick();
        assertEquals(RankActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.layout_cooling_down).performClick();
        assertEquals(CoolingDownActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savePowerRaisesHoursOnce() {
        MainActivity main = start(50);
        main.findViewById(R.id.text_save_power).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Idling exactly the 3500 ms delay is enough to run the posted task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.text_already_save), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSharedPreferences("power", Context.MODE_PRIVATE).getBoolean("powerHome", false));
        // From 12H0M to 13H12M is 720 to 792 minutes, a tenth more, matching the stored level
        // going from 50 to 55.
        assertEquals("13H12M", text(main, R.id.text_hours));

        main.findViewById(R.id.text_save_power).performClick();
        assertEquals(main.getString(R.string.text_already_best), ShadowToast.getTextOfLatestToast());
        // The refused second tap leaves the stored level at 55, not 60.
        assertEquals(55, main.getSharedPreferences("power", Context.MODE_PRIVATE).getInt("time", 0));
    }

    @Test
    public void optimiseCapsStoredLevelAt100() {
        // At level 98 the optimise step's +5 would give 103, so the stored level is capped at 100.
        MainActivity main = start(98);
        main.loadingProgress(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(100, main.getSharedPreferences("power", Context.MODE_PRIVATE).getInt("time", 0));
    }

    @Test
    public void returningFromPowerScreenAppliesStoredMode() {
        MainActivity main = start(50);
        // A known starting brightness; after the saving function it reads 50, and after saving-off
        // it reads 16.
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);
        // With WRITE_SETTINGS granted, the chosen mode applies without the system settings screen.
        PowerSaveActivityTest.writeSettings(true);
        main.findViewById(R.id.layout_power_saving).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PowerSaveActivity power = Robolectric.buildActivity(PowerSaveActivity.class, intent).setup().get();
        power.findViewById(R.id.layout_saving_function).performClick();
        power.finish();
        // The result is RESULT_CANCELED, yet the main screen still applies the stored mode.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.text_saving_function), text(main, R.id.text_power_type));
        assertEquals(50, main.getScreenBrightness(main));

        // With WRITE_SETTINGS withdrawn, choosing saving-off cannot apply at once, and each screen
        // starts the system settings screen instead.
        PowerSaveActivityTest.writeSettings(false);
        main.findViewById(R.id.layout_power_saving).performClick();
        intent = shadowOf(main).getNextStartedActivityForResult().intent;
        power = Robolectric.buildActivity(PowerSaveActivity.class, intent).setup().get();
        assertEquals(50, main.getScreenBrightness(main));
        power.findViewById(R.id.layout_saving_off).performClick();
        PowerSaveActivityTest.settingsScreen(shadowOf(power), 2);
        power.finish();
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        Intent settings = PowerSaveActivityTest.settingsScreen(shadowOf(main), 1);
        // Until permission arrives, the mode text still shows the earlier saving function.
        assertEquals(main.getString(R.string.text_saving_function), text(main, R.id.text_power_type));

        PowerSaveActivityTest.writeSettings(true);
        // Returning from the settings screen goes through BaseActivity.onActivityResult, which
        // reads the grant again, after which saving-off is shown and the brightness becomes 16.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.text_saving_off), text(main, R.id.text_power_type));
        assertEquals(16, main.getScreenBrightness(main));
    }

    @Test
    public void backSendsTaskToBack() {
        MainActivity main = start(50);
        main.onBackPressed();
        // Back moves the task to the back instead of finishing the main screen.
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
