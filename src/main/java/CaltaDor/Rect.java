/*
 * Plain holder for a rectangle's position and size.
 */
package CaltaDor;

public final class Rect {
	
	float posX, posY, width, height;

}
