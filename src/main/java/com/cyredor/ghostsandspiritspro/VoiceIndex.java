package com.cyredor.ghostsandspiritspro;

public class VoiceIndex {
	/**
	 * Voice values of the orange ghosts: first to fourth.
	 */
	public static int first = 0;
	/**
	 * Each index is one more than the previous, starting from zero.
	 */
	public static int second = 1;
	public static int third = 2;
	public static int fourth = 3;
}
