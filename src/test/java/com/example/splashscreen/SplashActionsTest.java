/*
 * Clicks the splash's share button and privacy text, checking each intent Robolectric records. It
 * then checks the options menu through a shared helper from MoreAppsActivityTest, passing in the
 * store search string.
 */
package com.example.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.cyredor.ghostsandspiritspro.MoreAppsActivityTest;
import com.cyredor.ghostsandspiritspro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash's share button, privacy text and options menu start their intents. */
@RunWith(RobolectricTestRunner.class)
public class SplashActionsTest {
    @Test
    public void shareButtonPrivacyTextAndMenuStartTheirIntents() {
        MoreAppsActivityNoAds splash = Robolectric.setupActivity(MoreAppsActivityNoAds.class);
        splash.findViewById(R.id.compartir_button).performClick();
        MoreAppsActivityTest.assertShareChooser(splash, shadowOf(splash).getNextStartedActivity());

        // Each getNextStartedActivity call takes the next recorded intent, so each click is
        // followed by its own read.
        splash.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the action and the http scheme are checked, not the full address.
        assertEquals("http", privacy.getData().getScheme());

        MoreAppsActivityTest.assertOptionsMenu(splash, "market://search?q=pub:SAMPLEDEV");
    }
}
