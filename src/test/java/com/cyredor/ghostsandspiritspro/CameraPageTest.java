/*
 * Checks the camera page's scan overlay and the ghost rules behind it under Robolectric. The first
 * test launches the app, lets the engine build its ghosts, stands the user 30 m south of a lone
 * red ghost facing it, and follows one held press from the scan through the red effect to release
 * and pause. The other tests build DrawView and GhostEntity objects directly and step onTick or
 * the zone checks by hand, so their timing does not hang on the frame thread. touch, sizedView and
 * fired are the helpers they share.
 */
package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Native graphics mode makes Canvas drawing fill real pixels, which the flash test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPageTest {

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are one clock reading, and the last argument is a zero meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The camera page from the launcher, facing a red ghost 30 m north of the user. */
    @Test
    public void heldCircleScansAndHeldGhostStartsItsEffect() throws Exception {
        // Navigation item 4 opens the camera page before any fix exists.
        AppRun app = new AppRun(4);
        CameraPreviewFragment page = app.activity.pagerAdapter.cameraFragment;
        DrawView overlay = page.overlayView;
        // The overlay must be the container's second child so it is drawn over the preview, and
        // the engine must hold the same instance so its frames drive what the page shows.
        assertEquals(2, page.container.getChildCount());
        assertSame(overlay, page.container.getChildAt(1));
        assertSame(overlay, app.engine.overlayView);

        app.buildScenario(MapRadarPageTest.MADRID);
        GhostEntity ghost = app.lonelyGhost(GhostTypes.typeRed);
        // The ghost is now 30 m due north; turning to the declination makes heading less
        // declination zero, so it lies straight ahead, as the relative-angle test below works out.
        app.moveTo(AppRun.southOf(ghost));
        app.turnTo(app.engine.declination);
        SoundManager sound = app.engine.audioPlayer;

        // A press outside the circle is a harmless mistake: the detector stays off.
        touch(overlay, MotionEvent.ACTION_DOWN, 5, 5);
        touch(overlay, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(overlay.isActive());
        // The geiger id staying 0 shows the miss did not start the scan sound.
        assertEquals(0, sound.geigerSoundId);
        // A cancelled gesture switches the detector off even when its finger is not the first.
        InstrumentPagesTest.cancelWithTrackedFingerSecond(overlay, overlay.centerX, overlay.centerY);
        assertFalse(overlay.isActive());

        touch(overlay, MotionEvent.ACTION_DOWN, overlay.centerX, overlay.centerY);
        // Fires SoundPool's load-complete callback for the geiger resource, after which the page
        // plays it.
        shadowOf(sound.soundPool).notifyResourceLoaded(R.raw.geiger, true);
        assertTrue(shadowOf(sound.soundPool).wasResourcePlayed(R.raw.geiger));
        // Up to 20 runs of 20 ms for the frame thread to bring the ghost in front.
        for (int i = 0; i < 20 && !ghost.isInFront(); i++) {
            StartApp.run(20);
        }
        assertTrue(ghost.isVisible() && ghost.isInFront());
        StartApp.save(app.activity.getWindow().getDecorView(), "camera-page");
        assertTrue(overlay.scrollProgress > 0);
        // The red effect follows the scan: wait up to 100 runs for its fade, then state 4, the
        // held ghost and the noise sound confirm it is the red one.
        for (int i = 0; i < 100 && !overlay.fadeActive; i++) {
            StartApp.run(20);
        }
        assertEquals(4, overlay.state);
        assertSame(ghost, overlay.activeGhost);
        assertTrue(shadowOf(sound.soundPool).wasResourcePlayed(R.raw.noise));

        // Lifting the finger ends the scan and plays the camera-off sound; pausing must release
        // the camera.
        touch(overlay, MotionEvent.ACTION_UP, overlay.centerX, overlay.centerY);
        assertFalse(overlay.isActive());
        assertEquals("playCamaraOFFSound", sound.lastAction);
        app.controller.pause();
        assertTrue(shadowOf(page.camera).isReleased());
        app.controller.stop().destroy();
    }

    /** Red ghosts fade with noise; orange ones whoosh and flash; dark red ones show their big picture with a sound by id. */
    @Test
    public void effectFollowsGhostTypeAndDarkRedId() throws Exception {
        // Page 0 is enough here: only the engine's sound pool and the activity's vibrator are
        // used.
        AppRun app = new AppRun(0);
        ShadowSoundPool sounds = shadowOf(app.engine.audioPlayer.soundPool);
        Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Each row pairs a ghost with the sound and overlay state its effect must reach; dark red
        // ghosts choose their sound by id, and orange id 3 equals VoiceIndex.fourth.
        int[][] cases = { // type, id, sound, state
                {GhostTypes.typeRed, 0, R.raw.noise, 4},
                {GhostTypes.typeOrange, 3, R.raw.whoosh, 2},
                {GhostTypes.typeDarkRed, 0, R.raw.risa_payaso2, 3},
                {GhostTypes.typeDarkRed, 1, R.raw.grito2, 3},
                {GhostTypes.typeDarkRed, 2, R.raw.muerte, 3}};
        for (int[] c : cases) {
            // A new view for every row keeps one row's state and flags out of the next.
            DrawView view = new DrawView(app.activity);
            // What findGhost leaves for a ghost of this type held in view.
            view.activeGhost = AppRun.shownGhost(app.activity, c[0], c[1], MapRadarPageTest.MADRID);
            // Exactly one pending flag is set, the one matching the ghost's type.
            view.fadeRequested = c[0] == GhostTypes.typeRed;
            view.stateTwoPending = c[0] == GhostTypes.typeOrange;
            view.stateThreePending = c[0] == GhostTypes.typeDarkRed;
            // Clearing the played sounds and the vibrator's record lets each row assert only its
            // own effect.
            sounds.clearPlayed();
            ShadowVibrator.reset();
            // Three ticks take the pending flag into its effect state.
            for (int tick = 0; tick < 3; tick++) {
                view.onTick(tick);
            }
            assertEquals(c[3], view.state);
            assertTrue(sounds.wasResourcePlayed(c[2]));
            // Every effect vibrates for 2000 ms.
            assertEquals(2000, shadowOf(vibrator).getMilliseconds());
            // The fade belongs only to red, the flash to orange and dark red, and the off-screen
            // big picture, with its bitmap loaded, only to dark red.
            assertEquals(c[0] == GhostTypes.typeRed, view.fadeActive);
            assertEquals(c[0] != GhostTypes.typeRed, view.flashActive);
            assertEquals(c[0] == GhostTypes.typeDarkRed, view.offScreenActive && view.activeGhost.getBigBitmap() != null);
        }
        app.controller.pause().stop().destroy();
    }

    /** A press that clears the held ghost just as its effect state begins skips that effect and does not pick it again. */
    @Test
    public void pressJustAsAnEffectBeginsSkipsIt() {
        // Walks every type value from typeRed to typeDarkRed.
        for (int type = GhostTypes.typeRed; type <= GhostTypes.typeDarkRed; type++) {
            // sizedView gives the view a 100 x 100 frame to receive the press.
            DrawView view = sizedView(RuntimeEnvironment.getApplication());
            view.activeGhost = AppRun.shownGhost(RuntimeEnvironment.getApplication(), type, 0, MapRadarPageTest.MADRID);
            view.fadeRequested = type == GhostTypes.typeRed;
            view.stateTwoPending = type == GhostTypes.typeOrange;
            view.stateThreePending = type == GhostTypes.typeDarkRed;
            view.onTick(0);
            view.onTick(1);
            // The press lands between the second and third tick; after the third every pending
            // flag must be clear, so the effect neither ran nor was armed again for the same
            // ghost.
            touch(view, MotionEvent.ACTION_DOWN, view.centerX, view.centerY);
            view.onTick(2);
            assertFalse(view.fadeRequested || view.stateTwoPending || view.stateThreePending);
        }
    }

    /** The dark red ghost's big picture draws again after the main screen is closed and opened anew. */
    @Test
    public void darkRedEffectDrawsAfterMainScreenIsOpenedAgain() {
        // Two full open-and-destroy cycles; the second shows the draw still works with a fresh
        // activity, and each passes if draw does not throw.
        for (int run = 0; run < 2; run++) {
            AppRun app = new AppRun(0);
            DrawView view = sizedView(app.activity);
            view.activeGhost = AppRun.shownGhost(app.activity, GhostTypes.typeDarkRed, 0, MapRadarPageTest.MADRID);
            view.stateThreePending = true;
            for (int tick = 0; tick < 3; tick++) {
                view.onTick(tick);
            }
            // Drawing to an offscreen 100 x 100 bitmap runs the big-picture path without a window.
            view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            app.controller.pause().stop().destroy();
        }
    }

    /** The flash is translucent white: the picture under it still shows. */
    @Test
    public void flashLetsThePictureUnderItShow() {
        // Only flashActive is set, so the flash is all that is drawn at the centre pixel.
        DrawView view = sizedView(RuntimeEnvironment.getApplication());
        view.flashActive = true;
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        int pixel = screen.getPixel(50, 50);
        // A red channel above 150 but below 255 is the check on translucency; the hex pixel is the
        // failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 150 && Color.red(pixel) < 255);
    }

    static DrawView sizedView(Context context) {
        DrawView view = new DrawView(context);
        // Measuring with EXACTLY 100 on both axes and laying out at the origin sizes the view
        // without a parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        return view;
    }

    /** A visible ghost inside the 30 degree cone starts only its own type's effect, after 2 s in it. */
    @Test
    public void ghostHeldInViewForTwoSecondsStartsItsOwnEffect() {
        Location user = AppRun.location(MapRadarPageTest.MADRID);
        for (int type = GhostTypes.typeRed; type <= GhostTypes.typeDarkRed; type++) {
            // The ghost is 30 m due north of the user and shown for ten minutes from now.
            GhostEntity ghost = AppRun.shownGhost(RuntimeEnvironment.getApplication(), type, 0,
                    GeoUtils.destinationPoint(user, 30, 0));
            ghost.updateVisibility(user);
            ghost.updateFrameAndPosition(0, 100, 100, 0, 0, user, 0); // straight ahead
            // The first check at 1000 ms starts the hold, 2999 is 1 ms short of 2 s and 3000
            // fires; turning to 40 degrees, outside the cone, restarts it, so the check at 3200
            // starts a new hold, 5199 stays quiet and 5200 fires.
            assertEquals(0, fired(ghost, 1000));
            assertEquals(0, fired(ghost, 2999));
            assertEquals(type, fired(ghost, 3000));
            ghost.updateFrameAndPosition(0, 100, 100, 0, 0, user, 40); // turned away: the hold restarts
            assertEquals(0, fired(ghost, 3100));
            ghost.updateFrameAndPosition(0, 100, 100, 0, 0, user, 0);
            assertEquals(0, fired(ghost, 3200));
            assertEquals(0, fired(ghost, 5199));
            assertEquals(type, fired(ghost, 5200));
        }
    }

    /**
     * Adds the type value of each zone check that fires, so one firing check returns its own type
     * and none returns 0.
     */
    static int fired(GhostEntity g, long time) {
        return (g.checkRedZone(time) ? GhostTypes.typeRed : 0) + (g.checkOrangeZone(time) ? GhostTypes.typeOrange : 0)
                + (g.checkDarkRedZone(time) ? GhostTypes.typeDarkRed : 0);
    }

    /** Angle from the heading less the declination, and screen scale = angle weight x distance weight. */
    @Test
    public void relativeAngleAndScreenScaleWeights() {
        Location user = AppRun.location(MapRadarPageTest.MADRID);
        GhostEntity ghost = AppRun.shownGhost(RuntimeEnvironment.getApplication(), GhostTypes.typeRed, 0,
                GeoUtils.destinationPoint(user, 30, 0));
        // Heading less declination is taken from the first angle and the result wraps into a half
        // turn either way: 350 - 20 = 330 becomes -30, 10 - 350 = -340 becomes 20, and 10 - (20 -
        // 10) = 0.
        assertEquals(-30, ghost.computeRelativeAngle(350, 20, 0), 1e-3);
        assertEquals(20, ghost.computeRelativeAngle(10, 350, 0), 1e-3);
        assertEquals(0, ghost.computeRelativeAngle(10, 20, 10), 1e-3);
        assertEquals(0.8f, ghost.computeScreenScale(user, 0, 0), 1e-6); // 30 m ahead: 1 x 0.8
        // The ghost sits at bearing 0, so headings of 25, 50 and 80 give angle weights 0.8, 0.4
        // and 0.2 times the 0.8 distance weight; 180 degrees away weighs 0.
        assertEquals(0.64f, ghost.computeScreenScale(user, 25, 0), 1e-6);
        assertEquals(0.32f, ghost.computeScreenScale(user, 50, 0), 1e-6);
        assertEquals(0.16f, ghost.computeScreenScale(user, 80, 0), 1e-6);
        assertEquals(0f, ghost.computeScreenScale(user, 180, 0), 0);
        // Angle weight is 1 below 20 degrees and 20 in either direction already drops to 0.8;
        // distance weight is 0.2 at 499 m and 0 from 500 m.
        assertEquals(1f, GeoUtils.angleWeight(19.9f), 0);
        assertEquals(0.8f, GeoUtils.angleWeight(-20), 0);
        assertEquals(0.2f, GeoUtils.distanceWeight(499), 0);
        assertEquals(0f, GeoUtils.distanceWeight(500), 0);
    }
}
