/*
 * Drives the main screen and its recorder, polygraph and gauss meter pages from a splash launch
 * with the frame thread running. Touches go straight to each page's view; the SoundPool shadow set
 * in Config records played and stopped streams, and the vibrator shadow reports the last
 * vibration. standNearGhost feeds GPS fixes, may start a local time server and waits on the live
 * engine, so runUntil alternates real sleeps with main-looper time until a condition holds or a
 * limit passes.
 */
package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import timeserver.TimeServer;

/** The main screen and the recorder, polygraph and gauss meter pages, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStoppedStreams.class)
public class InstrumentPagesTest {
    /**
     * Set only by standNearGhost; close shuts it so its port is free for the next test.
     */
    TimeServer timeServer;
    ActivityController<MainFragmentActivity> controller;
    MainFragmentActivity activity;
    SimulationController engine;

    @Before
    public void launch() {
        // Giving every source an empty MediaInfo lets ShadowMediaPlayer prepare the background
        // music instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        controller = MoreAppsActivityTest.startMainFromSplash();
        activity = controller.get();
        // The engine is the activity's static ticker.
        engine = MainFragmentActivity.ticker;
    }

    @After
    public void close() throws Exception {
        // The finally block closes the time server even if tearing the activity down throws.
        try {
            controller.pause().stop().destroy();
        } finally {
            if (timeServer != null) {
                timeServer.close();
            }
        }
    }

    @Test
    public void mainScreenTabsPagerScreenOnMusicAndFrameThread() throws Exception {
        ActionBar bar = activity.getSupportActionBar();
        show(2);
        assertEquals(2, activity.pager.getCurrentItem());
        // The gauss meter shows at position 2 yet carries current_page 5 in its arguments.
        assertEquals(5, activity.pagerAdapter.gaussMeterFragment.getArguments().getInt("current_page"));
        // Moving the pager updates the selected tab too, so the link runs both ways.
        activity.pager.setCurrentItem(1);
        idle();
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MediaPlayer music = activity.backgroundMusic;
        assertEquals(R.raw.background1, shadowOf(music).getSourceResId());
        assertTrue(music.isLooping() && music.isPlaying());
        long ticks = engine.tickCount;
        // At least six new frames within 2 s show the frame thread is running.
        assertTrue(runUntil(() -> engine.tickCount > ticks + 5, 2000));

        // Pausing must silence the music and end the sampling thread; 100 ms of sleep with no new
        // tick shows the frames stopped.
        controller.pause();
        assertFalse(music.isPlaying());
        assertFalse(activity.samplingThread.isAlive());
        long paused = engine.tickCount;
        Thread.sleep(100);
        assertEquals(paused, engine.tickCount);

        // Resuming restarts both the music and the frames.
        controller.resume();
        assertTrue(music.isPlaying());
        assertTrue(runUntil(() -> engine.tickCount > paused, 2000));
    }

    @Test
    public void recorderKnobTogglesTapeLoopAndReels() throws Exception {
        show(0);
        MagnetophoneView view = activity.pagerAdapter.magnetophoneFragment.magnetophoneView;
        // A tap at 5, 5 misses the knob: no power and no vibration, and the cancelled gesture
        // after it must leave the tape off for the knob tap below.
        tap(view, 5, 5);
        assertFalse(view.isEncendido());
        assertEquals(0, vibrated());
        cancelWithTrackedFingerSecond(view, 5, 5);

        // The knob turns the tape on, sets the engine's sound flag, vibrates 15 ms and clicks;
        // once its sound has loaded the tape plays with loop -1, SoundPool's endless repeat.
        tap(view, view.knobX, view.knobY);
        assertTrue(view.isEncendido() && engine.isSoundEnabled());
        assertEquals(15, vibrated());
        ShadowStoppedStreams sounds = sounds();
        assertTrue(sounds.wasResourcePlayed(R.raw.button_29));
        sounds.notifyResourceLoaded(R.raw.magnetophone, true);
        assertEquals(-1, sounds.getResourcePlaybacks(R.raw.magnetophone).get(0).loop);
        assertTrue(runUntil(() -> view.getAnguloRotacion() > 0, 2000));

        // A second knob tap turns both off and stops the tape stream, and 200 ms later the reels
        // have not moved.
        tap(view, view.knobX, view.knobY);
        assertFalse(view.isEncendido() || engine.isSoundEnabled());
        assertTrue(sounds.stopped.contains(engine.audioPlayer.magnetophoneStreamId));
        float stopped = view.getAnguloRotacion();
        runUntil(() -> false, 200);
        assertEquals(stopped, view.getAnguloRotacion(), 0);

        // The sound flag set while paused is read back on resume, so the knob comes back on.
        controller.pause();
        engine.setSoundEnabled(true);
        controller.resume();
        assertTrue(view.isEncendido());
    }

    @Test
    public void tapeLeftOnPlaysItsLoopAgainAfterPauseAndResume() {
        show(0);
        MagnetophoneView view = activity.pagerAdapter.magnetophoneFragment.magnetophoneView;
        tap(view, view.knobX, view.knobY);
        // After a pause and resume the tape sound loads again and its loop must play once more.
        sounds().notifyResourceLoaded(R.raw.magnetophone, true);

        controller.pause().resume();
        sounds().notifyResourceLoaded(R.raw.magnetophone, true);
        assertTrue(sounds().wasResourcePlayed(R.raw.magnetophone));
    }

    @Test
    public void polygraphSwitchSwingsNeedleByZoneLevel() throws Exception {
        show(1);
        PoligrafoView view = activity.pagerAdapter.polygraphFragment.poligrafoView;
        // The bottom-left corner is off the switch.
        tap(view, 0, view.getHeight() - 1);
        assertFalse(view.isPowered());
        cancelWithTrackedFingerSecond(view, 0, view.getHeight() - 1);

        tap(view, view.switchX, view.switchY);
        assertTrue(view.isPowered());
        assertTrue(engine.isPaused()); // the engine keeps the polygraph's switch in its paused flag
        assertEquals(15, vibrated());
        assertTrue(sounds().wasResourcePlayed(R.raw.button_29));

        // Near a ghost the level must reach 3; the needle then stays 2 to 50 degrees off centre,
        // swings both ways over ten samples 100 ms apart, and the trace head moves on.
        standNearGhost();
        assertTrue(runUntil(() -> view.getNivelMedido() >= 3, 8000));
        runUntil(() -> false, 300);
        int head = view.trace.head;
        boolean left = false, right = false;
        for (int i = 0; i < 10; i++) {
            float angle = view.getAnguloAguja();
            assertTrue(angle + " at level " + view.getNivelMedido(), Math.abs(angle) >= 2 && Math.abs(angle) <= 50);
            left |= angle < 0;
            right |= angle > 0;
            runUntil(() -> false, 100);
        }
        assertTrue(left && right);
        assertNotEquals(head, view.trace.head);
    }

    @Test
    public void gaussMeterHeldPointsAtBestGhostAndBeeps() throws Exception {
        show(2);
        GaussMeterView view = activity.pagerAdapter.gaussMeterFragment.gaussMeterView;
        // x, y is the middle of the meter's touch rectangle; the miss lands 10 px right of it.
        float x = (view.touchLeft + view.touchRight) / 2f, y = (view.touchTop + view.touchBottom) / 2f;
        tap(view, view.touchRight + 10, y);
        assertFalse(view.isEncendido());
        cancelWithTrackedFingerSecond(view, view.touchRight + 10, y);

        // The press alone turns the meter on, with a 30 ms vibration and the scanner loop.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        assertTrue(view.isEncendido());
        assertEquals(30, vibrated());
        ShadowStoppedStreams sounds = sounds();
        sounds.notifyResourceLoaded(R.raw.scanner4, true);
        assertEquals(-1, sounds.getResourcePlaybacks(R.raw.scanner4).get(0).loop);

        standNearGhost();
        // the ghost 30 m ahead scores at least 0.8 x 0.8, so the best one shown is within 50 m
        // and under 30 degrees off the heading, at level 3 or more
        assertTrue(runUntil(() -> engine.currentGhost != null && view.getMetros() < 50
                && Math.abs(engine.currentGhost.distanceFrom(engine.currentLocation) - view.getMetros()) < 3, 8000));
        assertTrue(engine.currentGhost.isInVisibleWindow());
        assertTrue(view.getNivelMedido() >= 3 && Math.abs(view.getAngulo()) < 30);
        // At least two more beeps must sound within 4 s.
        int beeps = sounds.getResourcePlaybacks(R.raw.beep).size();
        assertTrue(runUntil(() -> sounds.getResourcePlaybacks(R.raw.beep).size() > beeps + 1, 4000));

        // Sliding out of the rectangle turns the meter off and stops the scanner stream before the
        // finger lifts.
        touch(view, MotionEvent.ACTION_MOVE, view.touchRight + 10, y);
        assertFalse(view.isEncendido());
        assertTrue(sounds.stopped.contains(engine.audioPlayer.scannerStreamId));
        touch(view, MotionEvent.ACTION_UP, view.touchRight + 10, y);
    }

    /** Feeds a fix, waits for the ghosts, then stands 30 m south of one that stays visible a while. */
    void standNearGhost() throws Exception {
        try {
            // Binds port 37, the Time Protocol port, and serves on its own thread.
            timeServer = new TimeServer(37);
            new Thread(timeServer).start();
        } catch (BindException busy) {
            // another run on this machine serves the time; without any, the engine waits 10 s for it
        }
        // A first fix lets the engine build ghosts; 15 s covers its 10 s wait when no time server
        // answers.
        fix(40.4168, -3.7038);
        assertTrue(runUntil(() -> engine.state == 5, 15000));
        // A one-slot array lets the lambda keep the chosen ghost.
        GhostEntity[] ghost = new GhostEntity[1];
        assertTrue(runUntil(() -> {
            for (Object o : engine.getActiveGhosts()) {
                GhostEntity g = (GhostEntity) o;
                // Keeps the northernmost ghost in its visible window with more than 20 s left on
                // the engine's simulation clock.
                if (g.isInVisibleWindow() && g.getVisibleEndTime() - engine.simulationTime.getTimeInMillis() > 20000
                        && (ghost[0] == null || g.getCurrentPosition().getLatitude() > ghost[0].getCurrentPosition().getLatitude())) {
                    ghost[0] = g;
                }
            }
            return ghost[0] != null;
        }, 30000));
        Location at = ghost[0].getCurrentPosition();
        // 0.00027 degrees of latitude is about 30 m (0.00027 x 111 km), so the user stands just
        // south of the ghost.
        fix(at.getLatitude() - 0.00027, at.getLongitude());
        // Waits until the engine's location holds exactly the new latitude.
        assertTrue(runUntil(() -> engine.currentLocation.getLatitude() == at.getLatitude() - 0.00027, 5000));
    }

    void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        // Wall-clock and elapsed-realtime stamps of now mark the fix as current.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    void show(int page) {
        activity.getSupportActionBar().setSelectedNavigationItem(page);
        // Draining the main looper lets the page change finish before anything is read.
        idle();
    }

    ShadowStoppedStreams sounds() {
        // Shadow.extract returns the custom shadow from the class's Config, which shadowOf would
        // not type as such.
        return Shadow.extract(engine.audioPlayer.soundPool);
    }

    long vibrated() {
        // The shadow reports the length in ms of the last vibration requested.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Finger 1 goes down, finger 0 joins ahead of it in the event, and the system cancels the gesture. */
    static void cancelWithTrackedFingerSecond(View view, float x, float y) {
        // Pointer ids 0 and 1 share one position.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x;
            at[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Finger id 1 goes down alone as the only pointer.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[] {ids[1]}, new MotionEvent.PointerCoords[] {at[1]}, 0, 0, 1, 1, 0, 0, 0, 0));
        // Both later events list id 0 at index 0, so the finger the view tracks is second;
        // ACTION_POINTER_DOWN carries no index bits and so names index 0 as the new finger, and
        // the view must handle the cancel though its finger is not first.
        for (int action : new int[] {MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    static void idle() {
        // Runs every main-looper task already due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the frame thread run while the main looper handles what it posts, until done or the time is up. */
    static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // Each pass sleeps 50 ms of real time for the frame thread and advances the looper clock
        // 50 ms; the condition is read again at the end, so one met on the last pass counts, and
        // runUntil with a condition that is always false is a plain wait of that many ms.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }
}
