/*
 * Holds the default level, 0, in a mutable static field.
 */
package com.cyredor.ghostsandspiritspro;

public class LevelDefaults {

	public static int defaultLevel = 0;

}
