/*
 * Checks the rounding of DoubleUtils.div, and that CpuUtils and ImageLoadTask give null for
 * sources they cannot read.
 */
package com.android.batteryinfo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.Drawable;

import com.android.batteryinfo.activity.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void divRoundsHalfUp() {
        // 1/8 = 0.125 rounds half up to 0.13, and 100/3 = 33.333… gives 33.33. A delta of 0
        // demands an exact double.
        assertEquals(0.13, DoubleUtils.div(1, 8, 2), 0);
        assertEquals(33.33, DoubleUtils.div(100, 3, 2), 0);
    }

    @Test
    public void unreadableSourcesGiveNull() throws InterruptedException {
        assertNull(CpuUtils.getProcessCpuAction(-1));
        String pid = String.valueOf(ProcessHandle.current().pid());
        // Reading this JVM's own pid must work, and the first field it returns equals the pid.
        assertEquals(pid, CpuUtils.getProcessCpuAction(Integer.parseInt(pid))[0]);

        // The callback runs later, so it sets a flag that the test waits on.
        final AtomicBoolean received = new AtomicBoolean();
        new ImageLoadTask("file:/no/such/icon.png") {
            @Override
            public void onRecived(Drawable drawable) {
                assertNull(drawable);
                received.set(true);
            }
        }.execute();
        Await.until(received::get);
    }
}
