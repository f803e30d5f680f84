/*
 * Stores a reference ellipsoid's semi-major axis and its precomputed squared eccentricity, and
 * provides WGS84 as a shared constant.
 */
package com.cyredor.ghostsandspiritspro;

// Reference ellipsoid given by its semi-major and semi-minor axes.
public class Ellipsoid {
	public static final Ellipsoid WGS84 = new Ellipsoid(6378137, 6356752.3141);

	private double semiMajorAxis;
	private double semiMinorAxis;
	private double eccentricitySquared;

	public Ellipsoid(double a, double b) {
		semiMajorAxis = a;
		semiMinorAxis = b;
		// Computes e² = (a² − b²) / a². For WGS84 this gives about 0.00669, and equal axes give 0.
		eccentricitySquared = (a * a - b * b) / (a * a);
	}

	public double getSemiMajorAxis() {
		return semiMajorAxis;
	}

	public double getEccentricitySquared() {
		return eccentricitySquared;
	}
}
