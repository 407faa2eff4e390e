/*
 * Tests that the main screen's optimise step opens NativeAdActivity only when campaigns are
 * loaded, and that its grid shows each campaign. Campaigns come from the handler's static
 * INVENTORY list, which a test fills before starting MainActivity. Because the list is static,
 * every test shares it, and it is emptied after each one.
 */
package com.android.batteryinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hdd.batterymaster.R;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeAdActivityTest {

    @After
    public void emptyInventory() {
        // Without clearing, campaigns from one test would carry into the next, and the
        // empty-inventory test would then open the grid.
        MvNativeHandler.INVENTORY.clear();
    }

    @Test
    public void savePowerOpensGridOfLoadedCampaigns() {
        MvNativeHandler.INVENTORY.add(new Campaign("Notes", PowerSaveActivityTest.ICON, 4.5));
        MvNativeHandler.INVENTORY.add(new Campaign("Maps", PowerSaveActivityTest.ICON, 3));
        Await.battery(50, 300);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.text_save_power).performClick();
        // 3700 ms passes the 3500 ms optimise delay, after which the ad screen is started when
        // campaigns are loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeAdActivity.class.getName(), intent.getComponent().getClassName());

        NativeAdActivity ads = Robolectric.buildActivity(NativeAdActivity.class, intent).setup().get();
        GridView grid = (GridView) ads.findViewById(R.id.recommend_grid);
        // One cell per loaded campaign, in inventory order.
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            Campaign campaign = MvNativeHandler.INVENTORY.get(i);
            assertEquals(campaign.getAppName(), ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
            // RatingBar holds a float, so ratings are compared to within 0.1.
            assertEquals(campaign.getRating(), ((RatingBar) cell.findViewById(R.id.rating_bar)).getRating(), 0.1);
        }
        ads.findViewById(R.id.img_back).performClick();
        assertTrue(ads.isFinishing());
    }

    @Test
    public void emptyInventoryOpensNothing() {
        Await.battery(50, 300);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.text_save_power).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        // With nothing loaded, no activity is started at all.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
