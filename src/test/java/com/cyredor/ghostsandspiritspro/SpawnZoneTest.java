/*
 * Checks that a SpawnZone built from one fix and one clock reading fixes a time window and a cell.
 * GhostManager must then spawn the same ghosts for any fix and time inside that cell and window,
 * and each ghost must move from its start point to its end point across the window. The helpers
 * build a zone in the order origin, calendar, update, then spawn and place ghosts on a fresh map.
 * They read start points in spawn order, so lists compare position by position.
 */
package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The spawn rules: the 1 km UTM cell, the 10-minute window, its seeds and the segments. */
@RunWith(RobolectricTestRunner.class)
public class SpawnZoneTest {
    /**
     * T lies 296000 ms after a multiple of 600000, so its window runs from T minus 296000 ms to
     * 600000 ms later, as the asserts below show.
     */
    static final long T = 1591014896000L; // 2020-06-01 12:34:56 UTC

    @Test
    public void sameCellAndWindowGiveTheSameGhostsWhichMoveAlongTheirSegments() {
        Context app = RuntimeEnvironment.getApplication();
        Location madrid = SimulationControllerTest.fix("", 40.4168, -3.7038, 5);
        SpawnZone zone = zone(madrid, T);
        assertEquals(1591014600000L, zone.getWindowStart()); // 12:30:00
        assertEquals(1591015200000L, zone.getWindowEnd());   // 12:40:00
        assertFalse(zone.isExpired());
        // A clock set exactly to the window end already counts as expired, so the end bound is
        // exclusive.
        zone.setCalendar(calendar(zone.getWindowEnd()));
        assertTrue(zone.isExpired());

        GhostManager ghosts = spawn(app, zone(madrid, T));
        // The array is sized four, so every ghost type must lie in 0 to 3; the three asserted
        // counts add up to 60.
        int[] perType = new int[4];
        for (Object o : ghosts.getGhosts()) perType[((GhostEntity) o).getGhostType()]++;
        assertEquals(53, perType[GhostTypes.typeRed]);
        assertEquals(4, perType[GhostTypes.typeOrange]);
        assertEquals(3, perType[GhostTypes.typeDarkRed]);

        List<String> starts = starts(ghosts);
        Location sameCell = SimulationControllerTest.fix("", 40.4175, -3.7030, 5);
        // T minus 100000 still falls after the window start, and this point is only about 100 m
        // away, so the same cell and window must yield identical starts.
        assertEquals(starts, starts(spawn(app, zone(sameCell, T - 100000))));
        Location nextCell = SimulationControllerTest.fix("", 40.4168, -3.6900, 5);
        // Longitude -3.6900 is about 1.2 km east of the first fix, more than one cell width, so
        // the starts must differ.
        assertNotEquals(starts, starts(spawn(app, zone(nextCell, T))));
        // the next window starts where this one ends
        List<String> nextStarts = starts(spawn(app, zone(madrid, T + SpawnZone.windowMillis)));
        assertNotEquals(starts, nextStarts);
        List<String> ends = new ArrayList<>();
        for (Object o : ghosts.getGhosts()) ends.add(((GhostEntity) o).getEndLocation().toString());
        assertEquals(ends, nextStarts);

        // Each ghost must stay in the zone and progress in proportion to time: checked at the
        // start, halfway and the end, with tolerances of 0.5 m, 1 m plus 1 % and 1 m plus 2 % of
        // the segment length.
        for (Object o : ghosts.getGhosts()) {
            GhostEntity g = (GhostEntity) o;
            Location start = g.getStartLocation(), end = g.getEndLocation();
            assertTrue(zone.isInside(start) && zone.isInside(end));
            g.updateTime(zone.getWindowStart());
            assertEquals(0, g.distanceFrom(start), 0.5);
            g.updateTime(zone.getWindowStart() + SpawnZone.windowMillis / 2);
            assertEquals(start.distanceTo(end) / 2, g.distanceFrom(start), 1 + start.distanceTo(end) * 0.01);
            g.updateTime(zone.getWindowEnd());
            assertEquals(0, g.distanceFrom(end), 1 + start.distanceTo(end) * 0.02);
        }
    }

    static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    static SpawnZone zone(Location origin, long millis) {
        // The origin and the calendar are both set before update(), which derives the window and
        // the cell from them.
        SpawnZone zone = new SpawnZone();
        zone.setOrigin(origin);
        zone.setCalendar(calendar(millis));
        zone.update();
        return zone;
    }

    /** Spawns and places the ghosts as the engine's state 4 does. */
    static GhostManager spawn(Context context, SpawnZone zone) {
        // Each call gets a fresh map and manager, so separate spawns share no ghosts.
        MapView map = new MapView(context, 256);
        GhostManager ghosts = new GhostManager(context);
        ghosts.spawnGhosts(context, map, zone);
        ghosts.refreshFromScan(zone, map, false);
        return ghosts;
    }

    /**
     * Compares via Location.toString, so two lists match only when every start prints the same, in
     * the same order.
     */
    static List<String> starts(GhostManager ghosts) {
        List<String> starts = new ArrayList<>();
        for (Object o : ghosts.getGhosts()) starts.add(((GhostEntity) o).getStartLocation().toString());
        return starts;
    }
}
