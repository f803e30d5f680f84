/*
 * Drives the splash screen with Robolectric, takes the intent its start area fires, and opens the
 * main activity with that intent. After the main looper idles, the test compares the action bar's
 * tabs with five title strings in order, then ends the activity's lifecycle.
 */
package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import com.example.splashscreen.MoreAppsActivityNoAds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The splash opens, and a tap on its start area opens the main screen with five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashTapOpensMainScreenWithFiveTabs() {
        MoreAppsActivityNoAds splash = Robolectric.setupActivity(MoreAppsActivityNoAds.class);
        splash.findViewById(R.id.StartAppLayout).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // main activity from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainFragmentActivity> controller =
                Robolectric.buildActivity(MainFragmentActivity.class, next).setup();
        // Runs anything posted to the main thread during setup before the tabs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ActionBar bar = controller.get().getSupportActionBar();
        // Order matters: tab i must show titles[i].
        int[] titles = {R.string.magnetofon_etiqueta, R.string.poligrafo_etiqueta,
                R.string.gaussmeter_etiqueta, R.string.radar_etiqueta, R.string.camara_etiqueta};
        assertEquals(titles.length, bar.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(controller.get().getString(titles[i]), bar.getTabAt(i).getText().toString());
        }
        controller.pause().stop().destroy();
    }
}
