/*
 * Checks that the PRO edition shows no rate dialog when a launch from the splash screen brings the
 * stored run count to three.
 */
package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The edition is PRO, so the third run, where FREE asks for a rating, shows no dialog. */
@RunWith(RobolectricTestRunner.class)
public class EditionTest {
    @Test
    public void proEditionShowsNoRateDialogOnTheThirdRun() {
        assertEquals("PRO", MainFragmentActivity.edition);
        // Storing 2 makes this launch the third run, as the count assertion below confirms.
        RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .edit().putInt("numejecuciones", 2).commit();
        ActivityController<MainFragmentActivity> main = MoreAppsActivityTest.startMainFromSplash();
        assertEquals(3, MainFragmentActivity.executionCount);
        // No alert dialog of any kind may have been shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.pause().stop().destroy();
    }
}
