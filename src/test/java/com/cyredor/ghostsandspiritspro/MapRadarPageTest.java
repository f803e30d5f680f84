/*
 * Exercises the map radar page and its RadarOverlay through AppRun, a running app whose engine
 * holds the MapRadarFragment. The first test builds a scenario and places the user south of a lone
 * red ghost. It then follows the page as it recentres, sweeps, plays the sonar and rotates with
 * the heading, and as it reacts to the refresh checkbox, the fake-location button, the zoom bar
 * and help. The second test draws the overlay alone into a bitmap and reads its centre pixel for
 * each ghost type. The third calls GhostManager's sector test directly, with a ghost placed by
 * distance and bearing.
 */
package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapRadarPageTest {
    /**
     * Origin for the scenario and for the sector test.
     */
    static final LatLng MADRID = new LatLng(40.4168, -3.7038);

    /** The map radar page from the launcher, with a ghost 30 m north of the user. */
    @Test
    public void radarPageFollowsUserSweepsPingsAndTurns() throws Exception {
        AppRun app = new AppRun(3);
        // The page and its map come from the engine, so the test sees the same instances the app
        // draws.
        MapRadarFragment page = app.engine.mapRadarFragment;
        MapView map = page.mapView;
        // Starts at zoom 18, the same level the zoom bar's progress 7 gives back further down.
        assertEquals(18, map.getZoomLevel());
        assertEquals("MapquestOSM", map.getTileProvider().getTileSource().name());

        app.buildScenario(MADRID);
        // The radar overlay must be the last one in the list, so it is drawn over the others.
        assertTrue(map.getOverlays().get(map.getOverlays().size() - 1) instanceof RadarOverlay);
        // The user stands south of the lone red ghost, which puts the ghost north of the user.
        LatLng user = AppRun.southOf(app.lonelyGhost(GhostTypes.typeRed));
        app.moveTo(user);
        StartApp.run(100);
        // The map must be centred on the user within 2e-5 degrees, about 2 m of latitude.
        assertEquals(user.latitude, map.getMapCenter().getLatitude(), 2e-5);
        assertEquals(user.longitude, map.getMapCenter().getLongitude(), 2e-5);

        // Drawing the page draws the overlay, which sets the radar's range.
        StartApp.save(app.activity.getWindow().getDecorView(), "radar-page");
        // A range over 30 m means the ghost 30 m away falls inside the radar.
        assertTrue(MapRadarFragment.radarView.getMetrosAlcanceRadar() > 30);
        float angle = MapRadarFragment.radarView.getAngulo();
        StartApp.run(150);
        // With a delta of 0.1, only a real turn of the sweep between the two readings passes, not
        // float noise.
        assertNotEquals(angle, MapRadarFragment.radarView.getAngulo(), 0.1f);
        // Polls at most 200 times, running 50 each time, until the sweep has passed the ghost and
        // the sonar sound has played.
        for (int i = 0; i < 200 && !shadowOf(app.engine.audioPlayer.soundPool).wasResourcePlayed(R.raw.sonar2); i++) {
            StartApp.run(50);
        }
        assertTrue(shadowOf(app.engine.audioPlayer.soundPool).wasResourcePlayed(R.raw.sonar2));

        // Turning the device to 30 degrees must rotate the map to the engine's declination minus
        // 30.
        app.turnTo(30);
        StartApp.run(200);
        assertEquals(app.engine.declination - 30, map.getMapOrientation(), 0.01);

        // With the checkbox toggled, the fake-location button keeps the map on the user; after
        // toggling it back, the same button moves the map to a fixed point.
        page.refreshCheckBox.performClick();
        page.fakeLocationButton.performClick();
        assertEquals(user.latitude, map.getMapCenter().getLatitude(), 2e-5);
        page.refreshCheckBox.performClick();
        page.fakeLocationButton.performClick();
        assertEquals(45.51501, map.getMapCenter().getLatitude(), 2e-5);
        assertEquals(25.367111, map.getMapCenter().getLongitude(), 2e-5);

        // Progress 0 gives zoom 11 and progress 7 gives zoom 18.
        page.zoomSeekBar.setProgress(0);
        assertEquals(11, map.getZoomLevel());
        page.zoomSeekBar.setProgress(7);
        assertEquals(18, map.getZoomLevel());

        // Help opens an AlertDialog whose view text must include the help title string.
        page.helpButton.performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertTrue(shadowOf(shadowOf(help).getView()).innerText().contains(app.activity.getString(R.string.ayuda_titulo)));
        // Takes the activity through its whole shutdown before the next test.
        app.controller.pause().stop().destroy();
    }

    /** RadarOverlay: a shown ghost glows black (red type), blue (orange) or red (dark red). */
    @Test
    public void overlayGlowColourFollowsGhostType() {
        AppRun app = new AppRun(3);
        MapView map = app.engine.mapRadarFragment.mapView;
        LatLng centre = new LatLng(map.getMapCenter().getLatitude(), map.getMapCenter().getLongitude());
        GhostEntity.sharedScenario = null; // no user icon or rings over the glow
        // Indexed by type minus 1, so the loop needs typeRed to be 1 and the types to run on
        // consecutively up to typeDarkRed.
        int[] glow = {Color.BLACK, Color.BLUE, Color.RED};
        for (int type = GhostTypes.typeRed; type <= GhostTypes.typeDarkRed; type++) {
            // A ghost of this type, id 0, placed at the map's centre, where the glow is read.
            GhostEntity ghost = AppRun.shownGhost(app.activity, type, 0, centre);
            assertEquals(glow[type - 1], glowAtCentre(app, map, ghost));
            ghost.resetRefresh(); // out of its visible window: no glow
            assertEquals(Color.TRANSPARENT, glowAtCentre(app, map, ghost));
        }
        app.controller.pause().stop().destroy();
    }

    /** The overlay's pixel at the map's centre, opaque colours rounded to full channels. */
    static int glowAtCentre(AppRun app, MapView map, GhostEntity ghost) {
        // Sized to the map, so the map's projection puts the centre pixel under the ghost.
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // A new overlay over this ghost alone, drawn in its non-shadow pass.
        new RadarOverlay(1, new ArrayList<>(Arrays.asList(ghost)), null,
                new DefaultResourceProxyImpl(app.activity), app.activity).draw(new Canvas(bitmap), map, false);
        int p = bitmap.getPixel(map.getWidth() / 2, map.getHeight() / 2);
        // Each channel is snapped to 0 or 255 so a soft glow compares to a plain colour; for
        // example alpha 200, red 180, green 20, blue 20 becomes opaque Color.RED.
        return Color.argb(full(Color.alpha(p)), full(Color.red(p)), full(Color.green(p)), full(Color.blue(p)));
    }

    static int full(int channel) {
        // 0 to 127 become 0, and 128 to 255 become 255.
        return channel < 128 ? 0 : 255;
    }

    /**
     * The sonar's sector test: a shown ghost counts when its sweep angle (90 less its bearing)
     * lies in [start, start + width) and the radar range enabled it.
     */
    @Test
    public void sweepSectorHoldsEnabledShownGhostsOnly() {
        // A GhostManager with no engine around it, so only the sector logic is under test.
        GhostManager ghosts = new GhostManager(RuntimeEnvironment.getApplication());
        Location user = AppRun.location(MADRID);
        // 40 m from the user at bearing 30, which gives a sweep angle of 90 − 30 = 60.
        GhostEntity ghost = AppRun.shownGhost(RuntimeEnvironment.getApplication(), GhostTypes.typeRed, 0,
                GeoUtils.destinationPoint(user, 40, 30));
        ghosts.addGhost(ghost);
        // Enables ghosts within 100 m of the user, and the ghost 40 m away qualifies.
        ghosts.updateVisibility(user, 100);
        // 60 lies in [58, 58 + step), so the step is over 2. The 53 case failing shows the step is
        // at most 7, and 61 starts past the ghost.
        assertTrue(ghosts.isGhostInSector(user, 58, RadarView.sweepStepDegrees));
        assertFalse(ghosts.isGhostInSector(user, 61, RadarView.sweepStepDegrees));
        assertFalse(ghosts.isGhostInSector(user, 53, RadarView.sweepStepDegrees));
        ghosts.updateVisibility(user, 30); // beyond the radar's range
        assertFalse(ghosts.isGhostInSector(user, 58, RadarView.sweepStepDegrees));
        ghosts.updateVisibility(user, 100);
        ghost.resetRefresh(); // enabled, but out of its visible window
        assertFalse(ghosts.isGhostInSector(user, 58, RadarView.sweepStepDegrees));
    }
}
