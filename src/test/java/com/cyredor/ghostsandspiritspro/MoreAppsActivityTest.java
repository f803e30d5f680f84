/*
 * Follows the path from the splash screen to MainFragmentActivity, then back from there to
 * MoreAppsActivity, and through that screen's buttons and menu. Two public static helpers check
 * the share chooser and the options menu by reading the intents each action started from the
 * activity's shadow. The test also pins when MoreAppsActivity finishes. It does not finish on a
 * pause while the chooser is in front. It does finish on back, and on a pause straight after
 * setup.
 */
package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import com.example.splashscreen.MoreAppsActivityNoAds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Back on the main screen opens the more-apps screen; its actions work; back or leaving finishes it. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {
    /**
     * Clicks the splash's start layout and builds the main activity from the very intent the
     * splash started, so it gets whatever that intent carries.
     */
    static ActivityController<MainFragmentActivity> startMainFromSplash() {
        MoreAppsActivityNoAds splash = Robolectric.setupActivity(MoreAppsActivityNoAds.class);
        splash.findViewById(R.id.StartAppLayout).performClick();
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(
                MainFragmentActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Runs what setup posted to the main looper before the caller uses the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The share chooser: a text/plain message from the strings, ending in this package's store link. */
    public static void assertShareChooser(Activity activity, Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent itself sits inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.etiqueta_sharesubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the share text, then two CRLF pairs that leave a blank line, then the store
        // address for this package.
        assertEquals(activity.getString(R.string.etiqueta_sharebody) + "\r\n\r\n"
                + "https://play.google.com/store/apps/details?id=com.cyredor.ghostsandspiritspro",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Both menu ids share and search the market; an id the screen does not know is left to the framework. */
    public static void assertOptionsMenu(Activity activity, String marketSearch) {
        ShadowActivity shadow = shadowOf(activity);
        // A RoboMenu lets onCreateOptionsMenu fill a menu without a real action bar.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        // Each handled item returns true and starts an intent, which is popped in turn from the
        // shadow's queue of started activities.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_compartir)));
        assertShareChooser(activity, shadow.getNextStartedActivity());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_mas_aplicaciones)));
        Intent market = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(marketSearch, market.getDataString());
        // The home id is not handled, so false comes back and nothing further is started.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void backFromMainOpensMoreAppsWhoseActionsWorkAndBackOrLeavingFinishesIt() {
        ActivityController<MainFragmentActivity> main = startMainFromSplash();
        // Back on the main screen finishes it and starts the more-apps screen.
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        assertEquals(MoreAppsActivity.class.getName(), next.getComponent().getClassName());

        // The more-apps screen is built from the intent that main started.
        ActivityController<MoreAppsActivity> controller = Robolectric.buildActivity(MoreAppsActivity.class, next).setup();
        MoreAppsActivity more = controller.get();
        more.findViewById(R.id.compartir_button).performClick();
        assertShareChooser(more, shadowOf(more).getNextStartedActivity());
        controller.pause(); // the chooser in front: this screen stays for the return
        assertFalse(more.isFinishing());
        controller.resume();
        // The more-apps button opens a market search by publisher.
        more.findViewById(R.id.moreapps_button).performClick();
        assertEquals("market://search?q=pub:ExampleStudio", shadowOf(more).getNextStartedActivity().getDataString());
        // The menu must give the same market search as the button.
        assertOptionsMenu(more, "market://search?q=pub:ExampleStudio");
        more.onBackPressed();
        assertTrue(more.isFinishing());

        // A screen paused straight after setup, with nothing in front, finishes; this is how
        // leaving it closes it.
        assertTrue(Robolectric.buildActivity(MoreAppsActivity.class, next).setup().pause().get().isFinishing());
    }
}
