/*
 * Runs the ghost engine, SimulationController, inside a real MainFragmentActivity while the
 * activity's frame thread ticks it. The tests step the engine through its states by sending fixes,
 * by forcing its periodic check with check, and by polling with runUntil. runUntil idles the main
 * looper between polls, so work the frame thread posts gets done. A TimeServer on port 37 answers
 * time requests, and port37 retries while another run holds that port. The tests cover the ghosts
 * built for a fix's cell, the fallbacks when neither a fix nor the time arrives, and how zone
 * level, vibration and voice follow nearby ghosts.
 */
package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;
import timeserver.TimeServer;

/** The ghost engine as MainFragmentActivity creates it and its frame thread drives it. */
@RunWith(RobolectricTestRunner.class)
public class SimulationControllerTest {
    @Test
    public void fixAndServerTimeBuildTheGhostsOfTheCellAndTheZoneLevel() throws Exception {
        TimeServer server = timeServer();
        try {
            ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            SimulationController engine = MainFragmentActivity.ticker;
            Location here = fix(LocationManager.GPS_PROVIDER, 40.4168, -3.7038, 5);
            send(main.get(), here);
            check(engine);
            // Waits up to 20 s for state 5, which the fallback test reaches only after both the
            // fix wait and the time wait end.
            runUntil(() -> engine.state == 5);
            assertEquals(here, engine.getCurrentLocation());
            // the stand-in serves this machine's clock in whole seconds
            assertEquals(MainFragmentActivity.getOffset(), engine.simulationOffset);
            // The offset only reflects the reply's rounding to whole seconds, so it stays under
            // 2000 ms.
            assertTrue(Math.abs(engine.simulationOffset) < 2000);

            // standing on a ghost in its visible window gives at least the level of its type
            runUntil(() -> engine.simulationScenario.getWindowEnd() - engine.simulationTime.getTimeInMillis() > 15000);
            GhostEntity near = null;
            for (Object o : engine.getActiveGhosts()) {
                GhostEntity g = (GhostEntity) o;
                // Keeps the highest-type ghost that is visible for at least 10 more seconds and
                // lies over 20 m from the start, so stepping onto it changes the reading.
                if (g.isInVisibleWindow() && g.getVisibleEndTime() > engine.simulationTime.getTimeInMillis() + 10000
                        && g.distanceFrom(here) > 20 && (near == null || g.getGhostType() > near.getGhostType())) near = g;
            }
            // A new GPS fix exactly at the ghost's position.
            Location at = near.getCurrentPosition(), onGhost = fix(LocationManager.GPS_PROVIDER, at.getLatitude(), at.getLongitude(), 5);
            send(main.get(), onGhost);
            check(engine);
            assertEquals(onGhost, engine.getCurrentLocation());
            // Minimum level by type number: type 1 needs level 3, type 2 needs level 4 and type 3
            // needs level 5.
            assertTrue(engine.getZoneLevel() >= new int[] {0, 3, 4, 5}[near.getGhostType()]);
            // Standing on a ghost must have vibrated for at least 250 ms.
            assertTrue(shadowOf((Vibrator) main.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() >= 250);

            // 60 ghosts in the fix's 1 km cell, ending where a new spawn for this place and window ends
            main.get().stopSampling();
            // Rebuilds the spawn zone for the first fix and the window start, then spawns it
            // afresh through SpawnZoneTest.
            SpawnZone cell = SpawnZoneTest.zone(here, engine.simulationScenario.getWindowStart());
            ArrayList again = SpawnZoneTest.spawn(main.get(), cell).getGhosts();
            ArrayList ghosts = engine.getActiveGhosts();
            assertEquals(60, ghosts.size());
            for (int i = 0; i < ghosts.size(); i++) {
                GhostEntity g = (GhostEntity) ghosts.get(i);
                assertTrue(cell.isInside(g.getCurrentPosition()));
                // The same place and window give the same ghosts: the i-th engine ghost ends where
                // the fresh spawn's i-th ghost ends.
                assertEquals(((GhostEntity) again.get(i)).getEndLocation().toString(), g.getEndLocation().toString());
            }
            main.pause().stop().destroy();
        } finally {
            server.close();
        }
    }

    @Test
    public void withoutFixOrServerTheEngineFallsBackAndTheTimeReplyNeedsAYearAfter2013() throws Exception {
        // holds the time port and closes each connection unanswered, so no stand-in answers
        ServerSocket down = port37(() -> new ServerSocket(37, 50, InetAddress.getByName("127.0.0.1")));
        // Accepts and drops connections until down.close() makes accept throw, which ends the
        // thread.
        new Thread(() -> { try { while (true) down.accept().close(); } catch (IOException closed) { } }).start();
        try {
            // Runs once with saved preferences and once with them cleared.
            for (boolean saved : new boolean[] {true, false}) {
                // The static last location is cleared so only the preferences decide the origin.
                MainFragmentActivity.lastLocation = null;
                SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                        .getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().clear();
                if (saved) {
                    prefs.putFloat("latitudeultimalocalizacion", 41.5f).putFloat("longitudeultimalocalizacion", 2.25f)
                            .putLong("offsethoraservidor", 4321);
                }
                prefs.commit();
                ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
                SimulationController engine = MainFragmentActivity.ticker;
                runUntil(() -> engine.state == 2);
                // Moving startTime back 30 s makes the engine stop waiting for a fix and move to
                // state 3.
                engine.startTime = System.currentTimeMillis() - 30000; // 30 s without a fix
                runUntil(() -> engine.state == 3);
                // Moving it back 10 s makes the engine stop waiting for the server's time.
                engine.startTime = System.currentTimeMillis() - 10000; // 10 s without the server's time
                runUntil(() -> engine.state == 5);
                Location origin = engine.simulationScenario.getOrigin();
                // With saved values the origin and offset are the stored ones; without them, the
                // origin is a fixed default point and the offset is 0.
                assertEquals(saved ? 41.5 : 45.51501, origin.getLatitude(), 1e-5);
                assertEquals(saved ? 2.25 : 25.367111, origin.getLongitude(), 1e-5);
                assertEquals(saved ? 4321 : 0, engine.simulationOffset);
                main.pause().stop().destroy();

                if (!saved) {
                    // A reply one second before the cutoff is refused, and one a day after it is
                    // kept as given; null clears serverTime.
                    engine.onServerTimeReceived(new Date(1388534399000L)); // 2013-12-31 23:59:59 UTC
                    assertNull(engine.serverTime);
                    engine.onServerTimeReceived(new Date(1388534400000L + 86400000L)); // 2014-01-02
                    assertEquals(1388534400000L + 86400000L, engine.serverTime.getTimeInMillis());
                    engine.onServerTimeReceived(null);
                    assertNull(engine.serverTime);
                }
            }
        } finally {
            down.close();
        }
    }

    @Test
    public void zoneLevelComesFromVisibleGhostsByDistanceAndTypeWithVibrationAndVoice() throws Exception {
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        main.get().stopSampling();
        SimulationController engine = MainFragmentActivity.ticker;
        // The location is set directly on the field, so no listener is involved and the empty
        // provider does not matter.
        engine.currentLocation = fix("", 40.4168, -3.7038, 5);
        ShadowVibrator vibrator = shadowOf((Vibrator) main.get().getSystemService(Context.VIBRATOR_SERVICE));
        int red = GhostTypes.typeRed, orange = GhostTypes.typeOrange, darkRed = GhostTypes.typeDarkRed;
        // 600 m of red gives 0 and 300 m gives 1. An orange at 80 m raises this to 2. A dark red
        // outside its window does not count, so the fourth case gets 3 from the red at 30 m alone.
        Object[][] cases = { // ghosts (type, id, metres, in its window), level, vibration range
            {new GhostEntity[] {ghost(engine, red, 0, 600, true)}, 0, 0, 0},
            {new GhostEntity[] {ghost(engine, red, 0, 300, true)}, 1, 0, 0},
            {new GhostEntity[] {ghost(engine, red, 0, 300, true), ghost(engine, orange, 1, 80, true)}, 2, 250, 499},
            {new GhostEntity[] {ghost(engine, red, 0, 30, true), ghost(engine, darkRed, 0, 30, false)}, 3, 250, 499},
            {new GhostEntity[] {ghost(engine, orange, 2, 30, true)}, 4, 250, 749},
            {new GhostEntity[] {ghost(engine, orange, 2, 30, true), ghost(engine, darkRed, 1, 40, true)}, 5, 500, 1499},
        };
        for (Object[] c : cases) {
            // The case's ghosts replace the engine's list directly before the zones are
            // recomputed.
            engine.ghostEngine.ghosts = new ArrayList(Arrays.asList((GhostEntity[]) c[0]));
            engine.updateZones();
            assertEquals(c[1], engine.getZoneLevel());
            long ms = vibrator.getMilliseconds();
            // The duration is checked against a range, for example 250 to 499 ms for levels 2 and
            // 3.
            assertTrue(ms + " ms", ms >= (Integer) c[2] && ms <= (Integer) c[3]);
        }

        // every 8 s, with sound on, a voice of the scariest nearby ghost: dark red id 1
        SoundManager sound = engine.audioPlayer;
        for (boolean on : new boolean[] {false, true}) {
            engine.setSoundEnabled(on);
            // tickCount is reset before each onTick; the voice is expected on that tick only when
            // sound is on.
            engine.tickCount = 0;
            engine.onTick(20);
            assertEquals(on, shadowOf(sound.soundPool).wasResourcePlayed(R.raw.alien));
        }
        // A different sound resource must not have played during any of this.
        assertFalse(shadowOf(sound.soundPool).wasResourcePlayed(R.raw.marcha_nupcial));
        main.pause().stop().destroy();
    }

    /** A ghost standing still at the given distance north-east of the engine's location. */
    static GhostEntity ghost(SimulationController engine, int type, int id, float metres, boolean inWindow) {
        // Placed the given metres at bearing 45 from the engine's current location, with id passed
        // in two argument positions.
        GhostEntity g = new GhostEntity(RuntimeEnvironment.getApplication(), null, id, type, id, engine.mapView,
                GeoUtils.destinationPoint(engine.currentLocation, metres, 45), 0, "", "");
        long now = System.currentTimeMillis();
        // A 120 s segment centred on now.
        g.setSegmentStart(now - 60000);
        g.setSegmentEnd(now + 60000);
        // 0 leaves now inside the visible part. 0.9 moves the start to 108 s into the 120 s
        // segment, 48 s from now, so the ghost is not yet visible.
        g.setStartPercent(inWindow ? 0 : 0.9f);
        g.setEndPercent(1);
        g.requestRefresh();
        return g;
    }

    static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        // Stamped with the wall clock so the fix is current when sent.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Sends a fix a second after the last one (the listeners ask for at most one a second). */
    static void send(Context context, Location fix) {
        // Advances the main looper a second, so this fix comes after the one-per-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Elapsed time is taken after the advance, so it is a second later than the previous
        // fix's.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idles so the listener callbacks run before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the frame thread run its 3 s location and zone check on its next tick. */
    static void check(SimulationController engine) throws InterruptedException {
        // Zero makes the next tick find the check due; that tick then stores its own time.
        engine.lastCheckTime = 0;
        runUntil(() -> engine.lastCheckTime != 0);
        long tick = engine.tickCount;
        runUntil(() -> engine.tickCount > tick); // that tick has ended
    }

    /** Lets the frame thread run while the main looper handles what it posts. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 s of wall time, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static TimeServer timeServer() throws Exception {
        TimeServer server = port37(() -> new TimeServer(37));
        // The server runs on its own thread until the caller closes it.
        new Thread(server).start();
        return server;
    }

    /** Opens something on port 37, waiting while another run on this machine holds it. */
    static <T> T port37(Callable<T> open) throws Exception {
        // Retries every 100 ms until the bind succeeds, for about 60 s, then rethrows the bind
        // error.
        for (int tries = 0; ; tries++) {
            try {
                return open.call();
            } catch (BindException busy) {
                if (tries > 600) throw busy;
                Thread.sleep(100);
            }
        }
    }
}
