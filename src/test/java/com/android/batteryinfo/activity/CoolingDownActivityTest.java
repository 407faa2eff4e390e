/*
 * Robolectric tests for CoolingDownActivity: the temperature text, the list of busy services, the
 * one-time cool-down, and the per-process CPU usage text. runService installs a fake package and
 * registers a running service with the shadow ActivityManager. The list test gives that service
 * this JVM's own pid and runs Await.load, so real /proc sampling finds a genuine share. The
 * cool-down test checks the dialog, the delay, the "powerSave" flag and the refusal on a second
 * tap.
 */
package com.android.batteryinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.batteryinfo.model.CoolingPo;
import com.hdd.batterymaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoolingDownActivityTest {

    /** A running service of the installed package named label, in the process pid. */
    static void runService(List<ActivityManager.RunningServiceInfo> services, String label, long pid) {
        // The package manager's label lookup needs an installed package, and nonLocalizedLabel
        // supplies the label without resources.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.example." + label.toLowerCase();
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageInfo.packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.pid = (int) pid;
        service.service = new ComponentName(packageInfo.packageName, "Service");
        // The caller's list is appended to and then set again in full, so several calls sharing
        // one list register several services.
        services.add(service);
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(services);
    }

    @Test
    public void showsBatteryTemperature() {
        // 312 is in tenths of a degree and is shown as 31.2°C.
        Await.battery(50, 312);
        CoolingDownActivity cooling = Robolectric.setupActivity(CoolingDownActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.2°C", ((TextView) cooling.findViewById(R.id.text_cooling_num)).getText().toString());
    }

    @Test
    public void listsAppsOfBusyServices() throws InterruptedException {
        // The pid is this JVM's own, so /proc/<pid>/stat gives real ticks on a Linux host.
        runService(new ArrayList<>(), "Busy", ProcessHandle.current().pid());
        // Without the extra load the JVM may sit idle while sampled, giving a share of 0, and such
        // services are dropped from the list.
        Thread load = Await.load();
        try {
            final CoolingDownActivity cooling = Robolectric.setupActivity(CoolingDownActivity.class);
            // Captured right after setup, before the worker finishes, so that closing on the
            // list's arrival can be checked later.
            final Dialog waiting = ShadowDialog.getLatestDialog();
            final ListView listView = (ListView) cooling.findViewById(R.id.list_view);
            // Waits for the worker that samples and fills the adapter; until idles the main
            // looper, which runs the posted setData.
            Await.until(() -> listView.getAdapter().getCount() > 0);
            CoolingPo row = (CoolingPo) listView.getAdapter().getItem(0);
            assertEquals("Busy", row.getAppName());
            assertTrue(row.getCpu().endsWith("%"));
            assertFalse(waiting.isShowing());
        } finally {
            // Stops the load thread so it does not keep spinning through later tests.
            load.interrupt();
        }
    }

    @Test
    public void coolsDownOnce() {
        CoolingDownActivity cooling = Robolectric.setupActivity(CoolingDownActivity.class);
        cooling.findViewById(R.id.text_cooling).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 4000 ms covers the 3500 ms delay of the optimise step with some margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(cooling.getString(R.string.text_already_save), ShadowToast.getTextOfLatestToast());
        assertTrue(cooling.getSharedPreferences("power", Context.MODE_PRIVATE).getBoolean("powerSave", false));
        assertTrue(cooling.isFinishing());

        // A new activity reads the same preferences file, where powerSave is still set, so the
        // second tap only shows the "already best" toast.
        cooling = Robolectric.setupActivity(CoolingDownActivity.class);
        cooling.findViewById(R.id.text_cooling).performClick();
        assertEquals(cooling.getString(R.string.text_already_best), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void processCpuUsage() {
        CoolingDownActivity cooling = Robolectric.setupActivity(CoolingDownActivity.class);
        // pid 0 gives an empty string instead of a percentage.
        assertEquals("", cooling.getProcessCpuUsage(0));
        int pid = (int) ProcessHandle.current().pid();
        // The first reading is discarded; the 300 ms spin puts CPU time on this process so that
        // the second reading is above 0.
        cooling.getProcessCpuUsage(pid);
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            Math.sqrt(end);
        }
        String usage = cooling.getProcessCpuUsage(pid);
        // Accepts an integer or a decimal followed by %, e.g. 12% or 12.5%.
        assertTrue(usage, usage.matches("\\d+(\\.\\d+)?%"));
        double rate = Double.parseDouble(usage.substring(0, usage.length() - 1));
        assertTrue(usage, rate > 0 && rate <= 100);
    }
}
