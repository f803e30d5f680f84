/*
 * Checks that MainFragmentActivity writes its last location, server-time offset, run count and
 * rated flag to the "MisPreferencias" preferences when paused, and reads them back on the next
 * create. The first run starts a time server on port 37 through SimulationControllerTest's
 * helpers. It sends a GPS fix and waits for the engine to reach state 4, so both a location and an
 * offset exist to be saved. The static fields are then cleared, as a new process would have them,
 * and a bare create must restore them. A stored latitude out of range must leave the location
 * null.
 */
package com.cyredor.ghostsandspiritspro;

import static com.cyredor.ghostsandspiritspro.SimulationControllerTest.check;
import static com.cyredor.ghostsandspiritspro.SimulationControllerTest.fix;
import static com.cyredor.ghostsandspiritspro.SimulationControllerTest.runUntil;
import static com.cyredor.ghostsandspiritspro.SimulationControllerTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import timeserver.TimeServer;

/** Last location, server-time offset, run count and rated flag survive to the next create. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {
    @Test
    public void stateIsWrittenOnPauseAndReadOnTheNextCreate() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // lastLocation is static, so a value left by an earlier test in the same JVM would
        // otherwise reach this one.
        MainFragmentActivity.lastLocation = null;
        TimeServer server = SimulationControllerTest.timeServer();
        try {
            ActivityController<MainFragmentActivity> first = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            SimulationController engine = MainFragmentActivity.ticker;
            send(first.get(), fix(LocationManager.GPS_PROVIDER, 40.4168, -3.7038, 5));
            check(engine);
            runUntil(() -> engine.state >= 4); // the server's time gave the offset
            // Pausing is the step that writes the preferences; the values are read only after the
            // activity is torn down.
            first.pause().stop().destroy();
        } finally {
            // Closed in finally so port 37 is released for later tests even if an assertion above
            // fails.
            server.close();
        }
        long offset = MainFragmentActivity.getOffset();
        assertTrue(offset + " ms", Math.abs(offset) < 2000); // the server answers in whole seconds, after the local reading
        assertEquals(40.4168f, prefs.getFloat("latitudeultimalocalizacion", 0), 0);
        assertEquals(-3.7038f, prefs.getFloat("longitudeultimalocalizacion", 0), 0);
        assertEquals(offset, prefs.getLong("offsethoraservidor", -1));
        // The first create counted one run.
        assertEquals(1, prefs.getInt("numejecuciones", 0));
        // Written straight into the preferences, so the next create shows that rated is read back,
        // not only set by the activity.
        prefs.edit().putBoolean("evaluada", true).commit();

        // a new process starts from nothing and reads them back
        MainFragmentActivity.lastLocation = null;
        MainFragmentActivity.offset = 0;
        MainFragmentActivity.executionCount = 0;
        MainFragmentActivity.rated = false;
        // Only create is driven, so the restore must happen there rather than on start or resume.
        Robolectric.buildActivity(MainFragmentActivity.class).create().destroy();
        assertEquals(40.4168, MainFragmentActivity.getLastLocation().getLatitude(), 1e-5);
        assertEquals(-3.7038, MainFragmentActivity.getLastLocation().getLongitude(), 1e-5);
        assertEquals(offset, MainFragmentActivity.getOffset());
        // The saved 1 is read back, then counted once more for this create.
        assertEquals(2, MainFragmentActivity.executionCount);
        assertTrue(MainFragmentActivity.rated);

        // a stored point out of range is not restored
        prefs.edit().putFloat("latitudeultimalocalizacion", 95f).commit();
        MainFragmentActivity.lastLocation = null;
        Robolectric.buildActivity(MainFragmentActivity.class).create().destroy();
        // 95 degrees is past the ±90 latitude limit, so the saved point is dropped instead of
        // restored.
        assertNull(MainFragmentActivity.getLastLocation());
    }
}
