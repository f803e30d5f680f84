/*
 * Holds a latitude and longitude in degrees. toUtm picks a zone from the longitude and applies the
 * Norway and Svalbard exceptions. It then evaluates the usual transverse Mercator series for
 * easting and northing and packs them with the band letter and zone into a UtmCoordinate.
 */
package com.cyredor.ghostsandspiritspro;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // Converts this latitude/longitude pair to UTM coordinates on the WGS84 ellipsoid
    public UtmCoordinate toUtm() {
        double a = Ellipsoid.WGS84.getSemiMajorAxis();
        double eSquared = Ellipsoid.WGS84.getEccentricitySquared();
        // Multiplying by pi/180 turns degrees into radians.
        double longitudeRad = this.longitude * 0.017453292519943295d;
        double latitudeRad = this.latitude * 0.017453292519943295d;
        // Standard 6-degree zones numbered eastward from 180 W: longitude 25.37 gives floor(205.37
        // / 6) + 1 = 35.
        int longitudeZone = (int) Math.floor((180.0d + this.longitude) / 6.0d) + 1;
        // Special zones around Norway and Svalbard
        if (this.latitude >= 56.0d && this.latitude < 64.0d && this.longitude >= 3.0d && this.longitude < 12.0d) {
            longitudeZone = 32;
        }
        // Above 72 degrees north, zones 31, 33, 35 and 37 are widened to cover the even-numbered
        // zones, which are not used there.
        if (this.latitude >= 72.0d && this.latitude < 84.0d) {
            if (this.longitude >= 0.0d && this.longitude < 9.0d) {
                longitudeZone = 31;
            } else if (this.longitude >= 9.0d && this.longitude < 21.0d) {
                longitudeZone = 33;
            } else if (this.longitude >= 21.0d && this.longitude < 33.0d) {
                longitudeZone = 35;
            } else if (this.longitude >= 33.0d && this.longitude < 42.0d) {
                longitudeZone = 37;
            }
        }
        // Central meridian of the zone in radians; zone 35 gives 34 * 6 - 180 + 3 = 27 degrees.
        double longitudeOrigin = ((((longitudeZone - 1) * 6) - 180) + 3) * 0.017453292519943295d;
        char latitudeBand = UtmCoordinate.bandLetterFor(this.latitude);
        double eccPrimeSquared = eSquared / (1.0d - eSquared);
        // n is the radius of curvature in the prime vertical, t and c are the squared tangent and
        // the second-eccentricity term, and A is the longitude offset from the central meridian
        // scaled by the cosine of latitude.
        double n = a / Math.sqrt(1.0d - ((Math.sin(latitudeRad) * eSquared) * Math.sin(latitudeRad)));
        double t = Math.tan(latitudeRad) * Math.tan(latitudeRad);
        double c = (Math.cos(latitudeRad) * eccPrimeSquared) * Math.cos(latitudeRad);
        double A = (longitudeRad - longitudeOrigin) * Math.cos(latitudeRad);
        // M is the meridian arc length from the equator to this latitude.
        double M = ((1.0d - eSquared / 4.0d - 3.0d * eSquared * eSquared / 64.0d - 5.0d * eSquared * eSquared * eSquared / 256.0d) * latitudeRad
                - (3.0d * eSquared / 8.0d + 3.0d * eSquared * eSquared / 32.0d + 45.0d * eSquared * eSquared * eSquared / 1024.0d) * Math.sin(2.0d * latitudeRad)
                + (15.0d * eSquared * eSquared / 256.0d + 45.0d * eSquared * eSquared * eSquared / 1024.0d) * Math.sin(4.0d * latitudeRad)
                - eSquared * (35.0d * eSquared * eSquared) / 3072.0d * Math.sin(6.0d * latitudeRad)) * a;
        // 0.9996 is the UTM scale factor on the central meridian and 500000 m the false easting,
        // so a point on the central meridian, where A is 0, gets easting 500000.
        double UTMEasting = 0.9996d * n * ((1.0d - t + c) * Math.pow(A, 3.0d) / 6.0d + A
                + (5.0d - 18.0d * t + t * t + 72.0d * c - 58.0d * eccPrimeSquared) * Math.pow(A, 5.0d) / 120.0d) + 500000.0d;
        double tanN = Math.tan(latitudeRad) * n;
        double northingTerms = A * A / 2.0d + (5.0d - t + 9.0d * c + 4.0d * c * c) * Math.pow(A, 4.0d) / 24.0d;
        double UTMNorthing = 0.9996d * (M
                + (Math.pow(A, 6.0d) * (61.0d - 58.0d * t + t * t + 600.0d * c - eccPrimeSquared * 330.0d) / 720.0d + northingTerms) * tanN);
        // Southern points get the 10,000,000 m false northing so their northing stays positive.
        if (this.latitude < 0.0d) {
            UTMNorthing += 1.0E7d;
        }
        return new UtmCoordinate(UTMEasting, UTMNorthing, latitudeBand, longitudeZone);
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String toString() {
        return "(" + this.latitude + ", " + this.longitude + ")";
    }
}
