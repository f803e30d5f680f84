/*
 * Integer ghost type codes, compared against GhostEntity.ghostType.
 */
package com.cyredor.ghostsandspiritspro;

public class GhostTypes {

	public static int typeRed = 1;
	public static int typeOrange = 2;
	public static int typeDarkRed = 3;
}
