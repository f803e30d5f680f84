package com.cyredor.ghostsandspiritspro;

/**
 * Distance thresholds used to decide whether a ghost is nearby or visible
 */
public class DistanceThresholds {
    public static float nearDistance = 50; //in meters

	/**
	 * visibleDistance is smaller than nearDistance, so every visible ghost is also nearby.
	 */
	public static float visibleDistance = 45; //in meters
	
}
