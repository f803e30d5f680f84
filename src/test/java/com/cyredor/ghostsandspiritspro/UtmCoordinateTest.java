package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** UTM conversion both ways, which the spawn cells and the ghosts' moves rest on. */
public class UtmCoordinateTest {
    @Test
    public void latLngToUtmAndBack() {
        // latitude, longitude, zone, band, easting, northing (NaN: not checked)
        double nan = Double.NaN;
        Object[][] points = {
            {0.0, 3.0, 31, 'N', 500000.0, 0.0},            // equator on the central meridian
            {45.0, 9.0, 32, 'T', 500000.0, 4982950.40},     // 0.9996 times the meridian arc to 45 degrees
            {40.4168, -3.7038, 30, 'T', nan, nan},
            {-33.8688, 151.2093, 56, 'H', nan, nan},        // south: false northing of 10 000 km
            {60.0, 5.0, 32, 'V', nan, nan},                 // Norway's wide zone
            {78.0, 15.0, 33, 'X', nan, nan},                // Svalbard
        };
        for (Object[] p : points) {
            double lat = (Double) p[0], lng = (Double) p[1];
            UtmCoordinate utm = new LatLonPoint(lat, lng).toUtm();
            // p[2] is an Integer and p[3] a Character, so equals holds only if these getters box
            // to those same types.
            assertEquals(p[2], utm.getZoneNumber());
            assertEquals(p[3], utm.getLatitudeBand());
            // Rows marked NaN check only zone, band and the round trip.
            if (!Double.isNaN((Double) p[4])) {
                assertEquals((Double) p[4], utm.getEasting(), 0.01);
                assertEquals((Double) p[5], utm.getNorthing(), 0.01);
            }
            // The point is rebuilt from its four parts alone, so they must carry everything
            // toLatLng needs.
            LatLonPoint back = new UtmCoordinate(utm.getEasting(), utm.getNorthing(), utm.getLatitudeBand(), utm.getZoneNumber()).toLatLng();
            // A tolerance of 1e-7 degrees is about 1.1 cm of latitude.
            assertEquals(lat, back.getLatitude(), 1e-7);
            assertEquals(lng, back.getLongitude(), 1e-7);
        }
    }
}
