package com.cyredor.ghostsandspiritspro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import com.google.android.gms.maps.model.LatLng;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone's part for the page tests: starts the app from its launcher, gives the phone an
 * orientation sensor, feeds location fixes and headings, and lets the frame thread run.
 */
final class AppRun {
    static final Sensor ORIENTATION = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    final ActivityController<MainFragmentActivity> controller;
    final MainFragmentActivity activity;
    final SimulationController engine;

    AppRun(int page) {
        // Added before the app starts, so the app finds an orientation sensor when it looks for
        // one.
        shadowOf(sensors()).addSensor(ORIENTATION);
        controller = MoreAppsActivityTest.startMainFromSplash();
        activity = controller.get();
        engine = MainFragmentActivity.ticker;
        activity.getSupportActionBar().setSelectedNavigationItem(page);
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Feeds a GPS fix each second until the engine has taken it (it reads fixes every 3 s). */
    void moveTo(LatLng point) throws InterruptedException {
        // The null check comes first so that getLatitude is never called on a missing fix. Only
        // latitude is compared. After 200 rounds the method returns even if no fix was taken.
        for (int i = 0; i < 200 && (engine.getCurrentLocation() == null
                || engine.getCurrentLocation().getLatitude() != point.latitude); i++) {
            // A new fix goes out every 20th round, not every round.
            if (i % 20 == 0) {
                Location fix = location(point);
                fix.setProvider(LocationManager.GPS_PROVIDER);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            }
            StartApp.run(20);
        }
    }

    /**
     * Runs until the engine has built its ghosts (state 5). No time server is started: the
     * engine's 10 s wait for it is cut short by moving that state's start back.
     */
    void buildScenario(LatLng user) throws InterruptedException {
        moveTo(user);
        // Gives up after 200 rounds without failing and leaves the engine in whatever state it
        // reached.
        for (int i = 0; i < 200 && engine.state != 5; i++) {
            if (engine.state == 3) {
                // Moving the start of state 3 back by 10 s makes the engine's wait for a time
                // server end on the next pass.
                engine.startTime -= 10000;
            }
            StartApp.run(50);
        }
    }

    /**
     * The slowest ghost of a type that stays in its visible window for the next minute and has no
     * other shown ghost within 60 m of the point 30 m south of it; waits for the engine's next
     * 10-minute window if there is none yet.
     */
    GhostEntity lonelyGhost(int type) throws InterruptedException {
        GhostEntity ghost = null;
        // Returns null if no ghost qualifies within 150 rounds.
        for (int i = 0; i < 150 && (ghost = findLonelyGhost(type)) == null; i++) {
            StartApp.run(500);
        }
        return ghost;
    }

    GhostEntity findLonelyGhost(int type) {
        GhostEntity best = null;
        float bestTrip = Float.MAX_VALUE;
        for (Object o : engine.getGhostEngine().getLoadedGhosts()) {
            GhostEntity g = (GhostEntity) o;
            // The slowest ghost is the one with the shortest distance from start to end.
            float trip = g.getStartLocation().distanceTo(g.getEndLocation());
            if (g.getGhostType() != type || !g.isInVisibleWindow() || trip >= bestTrip
                    || g.getVisibleEndTime() < System.currentTimeMillis() + 60000) {
                continue;
            }
            Location spot = location(southOf(g));
            boolean alone = true;
            for (Object other : engine.getGhostEngine().getLoadedGhosts()) {
                GhostEntity h = (GhostEntity) other;
                // Any other visible ghost within 60 m of the spot rules g out. The comparison with
                // g itself is skipped.
                alone &= h == g || !h.isInVisibleWindow() || h.distanceFrom(spot) > 60;
            }
            if (alone) {
                best = g;
                bestTrip = trip;
            }
        }
        return best;
    }

    static Location location(LatLng point) {
        Location location = new Location("");
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        return location;
    }

    /** A ghost shown from now on for ten minutes at a point; its big picture follows its id. */
    static GhostEntity shownGhost(Context context, int type, int id, LatLng at) {
        long now = System.currentTimeMillis();
        GhostEntity ghost = new GhostEntity(context, null, id, type, id, null, at, now, "", "");
        // The visible window ends one SpawnZone.windowMillis after creation.
        ghost.setSegmentEnd(now + SpawnZone.windowMillis);
        ghost.setEndPercent(1);
        ghost.requestRefresh();
        return ghost;
    }

    static LatLng southOf(GhostEntity g) {
        // 30 m at bearing 180 degrees, so the point lies due south of the ghost.
        return GeoUtils.destinationPoint(g.getCurrentPosition(), 30, 180);
    }

    /** The phone turns to this compass heading. */
    void turnTo(float azimuth) {
        // For the orientation sensor, value 0 is the azimuth; pitch and roll stay 0.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ORIENTATION).setValues(new float[] {azimuth, 0, 0}).build());
    }
}
