/*
 * Converts a stored UTM easting, northing, band letter and zone to WGS84 latitude and longitude in
 * degrees, using the series form of the inverse transverse Mercator projection. bandLetterFor maps
 * a latitude to its band letter. The fields are set only by the constructor, and toLatLng
 * recomputes the result on each call.
 */
package com.cyredor.ghostsandspiritspro;

/**
 * UTM coordinate (easting, northing, latitude band and zone) with conversion to latitude/longitude.
 */
public class UtmCoordinate {

    private double easting;
    private double northing;
    private char latitudeBand;
    private int zoneNumber;

    public UtmCoordinate(double easting, double northing, char latitudeBand, int zoneNumber) {
        this.easting = easting;
        this.northing = northing;
        this.latitudeBand = latitudeBand;
        this.zoneNumber = zoneNumber;
    }

    public LatLonPoint toLatLng() {
        double a = Ellipsoid.WGS84.getSemiMajorAxis();
        double eSquared = Ellipsoid.WGS84.getEccentricitySquared();
        // e1 equals the third flattening (a-b)/(a+b), written in terms of e squared; it drives the
        // footpoint-latitude series.
        double e1 = (1 - Math.sqrt(1 - eSquared)) / (1 + Math.sqrt(1 - eSquared));
        double x = easting - 500000.0; //remove 500,000 meter offset for longitude
        double y = northing;

        // Central meridian of the zone: zone 1 gives -177 and zone 31 gives 3 degrees.
        int LongOrigin = (zoneNumber - 1) * 6 - 180 + 3;//+3 puts origin in middle of zone

        double eccPrimeSquared;
        eccPrimeSquared = (eSquared) / (1 - eSquared);

        // Letters from 'N' upward count as northern. Earlier letters such as 'M' are southern and
        // lose the false northing, so northing 10,000,000 in band 'M' becomes y = 0.
        int NS = latitudeBand - 'N';

        if (NS < 0) {
            y -= 10000000.0; //remove 10,000,000 meter offset used for southern hemisphere
        }

        // Dividing out the 0.9996 central scale factor gives the meridian arc length, and mu
        // expresses that length as the rectifying latitude.
        double m = y / 0.9996;
        double mu = m / (a * (1 - eSquared / 4 - 3 * eSquared * eSquared / 64 - 5 * Math.pow(eSquared, 3.0) / 256));

        // Footpoint latitude, where the meridian arc equals m, expanded in powers of e1.
        double phi1Rad = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3.0) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4.0) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3.0) / 96) * Math.sin(6 * mu);

        // Curvature terms at the footpoint: N1 is the prime vertical radius, R1 the meridian
        // radius, T1 tan squared, and C1 the second eccentricity squared times cos squared.
        double N1 = a / Math.sqrt(1 - eSquared * Math.sin(phi1Rad) * Math.sin(phi1Rad));
        double T1 = Math.tan(phi1Rad) * Math.tan(phi1Rad);
        double C1 = eccPrimeSquared * Math.cos(phi1Rad) * Math.cos(phi1Rad);
        double R1 = a * (1 - eSquared) / Math.pow(1 - eSquared * Math.sin(phi1Rad) * Math.sin(phi1Rad), 1.5);
        // Easting distance from the central meridian relative to the scaled radius; both series
        // below are powers of D.
        double D = x / (N1 * 0.9996);

        //calculate latitude, in radians:
        double Lat = phi1Rad - N1 * (Math.tan(phi1Rad) / R1)
                * (D * D / 2 - (5 + 3 * T1 + 10 * C1 - 4 * C1 * C1 - 9 * eccPrimeSquared) * Math.pow(D, 4.0) / 24
                + (61 + 90 * T1 + 298 * C1 + 45 * T1 * T1 - 252 * eccPrimeSquared - 3 * C1 * C1) * Math.pow(D, 6.0) / 720);
        Lat = Lat * 180 / Math.PI; // convert to degrees

        //calculate longitude, in radians:
        double Long = (D - (1 + 2 * T1 + C1) * Math.pow(D, 3.0) / 6 + (5 - 2 * C1 + 28 * T1 - 3 * C1 * C1 + 8
                * eccPrimeSquared + 24 * T1 * T1) * Math.pow(D, 5.0) / 120) / Math.cos(phi1Rad);

        Long = LongOrigin + Long * 180 / Math.PI; // convert to degrees

        // Example: easting 500000 makes x and D zero, so the latitude is the footpoint latitude
        // and the longitude is exactly the zone origin; (500000, 0, 'N', 31) gives (0, 3).
        return new LatLonPoint(Lat, Long);
    }

    /**
     * Bands are 8 degrees wide from 'C' at -80 up to 'W', and 'X' spans 72 to 84; 'I' and 'O' are
     * skipped. A boundary latitude takes the band north of it, so 8 returns 'P' and 0 returns 'N'.
     * Values above 84 or below -80, and NaN, return 'Z'.
     */
    public static char bandLetterFor(double latitude) {
        if (84 >= latitude && latitude >= 72)
            return 'X';
        else if (72 > latitude && latitude >= 64)
            return 'W';
        else if (64 > latitude && latitude >= 56)
            return 'V';
        else if (56 > latitude && latitude >= 48)
            return 'U';
        else if (48 > latitude && latitude >= 40)
            return 'T';
        else if (40 > latitude && latitude >= 32)
            return 'S';
        else if (32 > latitude && latitude >= 24)
            return 'R';
        else if (24 > latitude && latitude >= 16)
            return 'Q';
        else if (16 > latitude && latitude >= 8)
            return 'P';
        else if (8 > latitude && latitude >= 0)
            return 'N';
        else if (0 > latitude && latitude >= -8)
            return 'M';
        else if (-8 > latitude && latitude >= -16)
            return 'L';
        else if (-16 > latitude && latitude >= -24)
            return 'K';
        else if (-24 > latitude && latitude >= -32)
            return 'J';
        else if (-32 > latitude && latitude >= -40)
            return 'H';
        else if (-40 > latitude && latitude >= -48)
            return 'G';
        else if (-48 > latitude && latitude >= -56)
            return 'F';
        else if (-56 > latitude && latitude >= -64)
            return 'E';
        else if (-64 > latitude && latitude >= -72)
            return 'D';
        else if (-72 > latitude && latitude >= -80)
            return 'C';
        else
            return 'Z';
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }

    public char getLatitudeBand() {
        return latitudeBand;
    }

    public int getZoneNumber() {
        return zoneNumber;
    }
}
