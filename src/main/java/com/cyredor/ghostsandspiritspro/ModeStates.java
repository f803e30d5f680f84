/*
 * Integer codes for idle, running and paused modes, held in mutable statics.
 */
package com.cyredor.ghostsandspiritspro;

public class ModeStates {
	public static int stateIdle = 0;
	public static int stateRunning = 1;
	public static int statePaused = 2;	
}
