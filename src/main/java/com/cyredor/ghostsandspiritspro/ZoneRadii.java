/*
 * Zone radii in metres that SimulationController uses to bucket ghosts by distance.
 */
package com.cyredor.ghostsandspiritspro;

public class ZoneRadii {
	public static float redZoneRadius 		= 50;  	//50  metros
	public static float yellowZoneRadius 	= 100;	//100 metros
	public static float greenZoneRadius 	= 500;  //500 metros
}
