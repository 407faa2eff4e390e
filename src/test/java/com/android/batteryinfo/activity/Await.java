/*
 * Helpers shared by the activity tests. battery sends a sticky ACTION_BATTERY_CHANGED and drains
 * the main looper, so receivers already registered update at once. until polls a condition while
 * letting posted UI work run, which is how tests wait for worker threads such as the CPU ranking.
 * load adds real CPU work to this JVM, so sampling its process sees a nonzero share.
 */
package com.android.batteryinfo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Test helpers: the system's sticky battery broadcast, and waiting on work of other threads. */
public class Await {

    static void battery(int level, int temperature) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("temperature", temperature));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The 20 ms sleep gives other threads time, and each idle runs what they posted to the
        // main looper, such as an adapter update.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If 20 s pass without the condition, this fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** Keeps this JVM busy, one thread spinning 10 ms of every 50 ms, until interrupted. */
    static Thread load() {
        // About 10 ms busy and 40 ms asleep uses roughly a fifth of one core, keeping the share
        // above 0 and below 100, the range the CPU lists keep.
        Thread thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                long end = System.currentTimeMillis() + 10;
                while (System.currentTimeMillis() < end) {
                    // Math.sqrt only gives the loop work to do.
                    Math.sqrt(end);
                }
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the thread here; one during the spin is
                    // caught by the outer loop's check.
                    return;
                }
            }
        });
        thread.start();
        return thread;
    }
}
