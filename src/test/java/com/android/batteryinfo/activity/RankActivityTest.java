/*
 * Checks that RankActivity puts the service with the higher CPU share first, using two real shell
 * processes: one spins without stopping and one spins about 40% of the time. Their pids are
 * registered as running services through CoolingDownActivityTest.runService. The test waits for
 * two rows, asserts the order, checks that back finishes the activity, and always kills both
 * processes.
 */
package com.android.batteryinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.widget.ListView;

import com.android.batteryinfo.model.CoolingPo;
import com.hdd.batterymaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    @Test
    public void ranksHigherShareFirst() throws Exception {
        // One child process spins all the time, the other 40 ms of every 100 ms.
        Process busy = new ProcessBuilder("sh", "-c", "while :; do :; done").start();
        Process light = new ProcessBuilder("sh", "-c",
                "while :; do timeout 0.04 sh -c 'while :; do :; done'; sleep 0.06; done").start();
        try {
            List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
            // Light is registered first, so finding Busy on top shows the order comes from
            // ranking, not from registration.
            CoolingDownActivityTest.runService(services, "Light", light.pid());
            CoolingDownActivityTest.runService(services, "Busy", busy.pid());
            RankActivity rank = Robolectric.setupActivity(RankActivity.class);
            final ListView listView = (ListView) rank.findViewById(R.id.list_view);
            // The rows are not there when setupActivity returns, so the test waits for both.
            Await.until(() -> listView.getAdapter().getCount() == 2);
            assertEquals("Busy", ((CoolingPo) listView.getAdapter().getItem(0)).getAppName());
            assertEquals("Light", ((CoolingPo) listView.getAdapter().getItem(1)).getAppName());
            rank.findViewById(R.id.img_back).performClick();
            assertTrue(rank.isFinishing());
        } finally {
            // Kills the processes in finally so they do not keep spinning after a failed
            // assertion.
            busy.destroy();
            light.destroy();
        }
    }
}
