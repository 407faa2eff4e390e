/*
 * Asserts nothing: it passes whatever the screen shows and fails only if start-up throws, so its
 * printed output is meant for reading by hand.
 */
package com.android.batteryinfo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.batteryinfo.activity.MainActivity;
import com.hdd.batterymaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here: Robolectric creates MyApp, the system's sticky
 * battery broadcast (-Dlevel, -Dtemperature) is sent, MainActivity starts, and what the main
 * screen shows is printed. Run: mvn -q test -Dtest=Launcher -Dlevel=80
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        // The broadcast is sticky and sent before the activity starts, so MainActivity's receiver
        // gets it on registration; the defaults are level 80 and temperature 300, in tenths of a
        // degree.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", Integer.getInteger("level", 80))
                .putExtra("temperature", Integer.getInteger("temperature", 300)));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Runs posted main-looper work, so the texts reflect the broadcast before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName() + " started");
        System.out.println("level: " + ((TextView) main.findViewById(R.id.text_level)).getText());
        System.out.println("hours: " + ((TextView) main.findViewById(R.id.text_hours)).getText());
        System.out.println("mode:  " + ((TextView) main.findViewById(R.id.text_power_type)).getText());
    }
}
