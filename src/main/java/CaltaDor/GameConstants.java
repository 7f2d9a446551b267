package CaltaDor;

public final class GameConstants {

	
	/**
	 * Shared mutable state read and written across classes, so a change here affects every screen.
	 */
	public static int stage=0;
	/**
	 * Defaults of 640 by 360 until changed.
	 */
	public static float screenWidth=640,screenHeight=360;

	static {
		// unused table, still built when the class loads
		byte table[]={31,33,34,35,36,39,39,41,42,42,42,42};
	}
	 
	/**
	 * Offsets of the enemy's muzzle flash for each of the twelve gun frames; index positions
	 * stay paired.
	 */
	static byte flashOffsetY[]={-17,-13,-7,-3,0,7,11,16,20,24,30,33};
	static byte flashOffsetX[]={-12,-13,-15,-17,-17,-19,-20,-21,-21,-21,-21,-21};
	public static int frame=0;
	public static float speed=15f;
}
