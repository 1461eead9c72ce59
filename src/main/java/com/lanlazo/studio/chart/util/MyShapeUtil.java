package com.lanlazo.studio.chart.util;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

/**
 * Arrow and triangle shapes in Java2D coordinates, where negative y is up on screen. Each is built
 * around the origin so it can be placed at a data point.
 */
public class MyShapeUtil {

	/**
	 * The length of the arrow head.
	 */
	private static final double LENGTH = 10 ;

	/**
	 * The half-width of the arrow head.
	 */
	private static final double WIDTH = 4 ;

	/**
	 * Creates an upward-pointing arrow that looks something like ↑.
	 *
	 * @param length The length (height) of the arrow
	 * @param width  The half-width of the head of the arrow
	 * @return The shape
	 */
	public static Shape createTopArrows(double length, double width) {
		// The origin is the bottom centre of the shaft. With length 10 and width 4, the shaft
		// spans x -2..2 from y 0 to -10, the head base spans -4..4 at y -10, and the tip is at y
		// -14.
		GeneralPath generalPath = new GeneralPath() ;
		generalPath.moveTo(-width/2, 0);
		generalPath.lineTo(-width/2, -length);
		generalPath.lineTo(-width, -length);
		generalPath.lineTo(0, -(width + length));
		generalPath.lineTo(width, -length);
		generalPath.lineTo(width/2, -length);
		generalPath.lineTo(width/2, 0);
		generalPath.closePath();
		return generalPath ;
	}

	/**
	 * Creates an rightward-pointing arrow that looks something like →.
	 * The arrow is of length 14 and width 8 (including head).
	 *
	 * @return The shape
	 */
	@SuppressWarnings("unused")
	public static Shape createRightArrows(){
		// The tip is at the origin. The shaft runs from x -14 to -4 at y ±2, and the head runs
		// from x -4 to 0 spanning y ±4.
		GeneralPath generalPath = new GeneralPath() ;
		generalPath.moveTo(-LENGTH-4,WIDTH-2);
		generalPath.lineTo(-LENGTH-4,-WIDTH+2);
		generalPath.lineTo(-LENGTH+6,-WIDTH+2);
		generalPath.lineTo(-LENGTH+6,-WIDTH);
		generalPath.lineTo(0,0);
		generalPath.lineTo(-LENGTH+6,WIDTH);
		generalPath.lineTo(-LENGTH+6,WIDTH-2);
		generalPath.closePath();
		return generalPath ;
	}

	/**
	 * Creates an rightward-pointing arrow that looks something like ->
	 *
	 * @param width  The half-width of the arrow
	 * @param length The length of the shaft
	 * @return The shape
	 */
	public static Shape createLineRightArrows(double width, double length){
		// The tip is at the origin and the shaft runs to x = -length. These are open lines meant
		// for stroking. closePath only closes the last one-segment subpath, so it adds nothing
		// visible.
		GeneralPath generalPath = new GeneralPath() ;
		generalPath.moveTo(-width,width);
		generalPath.lineTo(0,0);
		generalPath.lineTo(-length,0);
		generalPath.moveTo(-width,-width);
		generalPath.lineTo(0,0);
		generalPath.closePath();
		return generalPath ;
	}

	/**
	 * Creates an upward-pointing arrow that looks something like ^
	 *
	 * @param width The half-width of the arrow
	 * @param height The length of the shaft
	 * @return The shape
	 */
	public static Shape createLineTopArrows(double width, double height) {
		// The tip is at the origin, with the wings and shaft below it, since positive y is down.
		GeneralPath generalPath = new GeneralPath() ;
		generalPath.moveTo(-width, width);
		generalPath.lineTo(0, 0);
		generalPath.lineTo(width, width);
		generalPath.moveTo(0, 0);
		generalPath.lineTo(0, height);
		generalPath.closePath();
		return generalPath ;
	}

	/**
	 * Creates a downward-pointing arrow that looks something like v
	 *
	 * @param width The half-width of the arrow
	 * @param height The length of the shaft
	 * @return The shape
	 */
	public static Shape createLineBottomArrows(double width, double height) {
		// Mirror of createLineTopArrows: the tip is at the origin, with the wings and shaft above
		// it.
		GeneralPath generalPath = new GeneralPath() ;
		generalPath.moveTo(-width, -width);
		generalPath.lineTo(0, 0);
		generalPath.lineTo(width, -width);
		generalPath.moveTo(0, 0);
		generalPath.lineTo(0, -height);
		generalPath.closePath();
		return generalPath ;
	}

	/**
	 * Creates a leftward-pointing arrow that looks something like <-
	 *
	 * @param width  The half-width of the arrow
	 * @param length The length of the shaft
	 * @return The shape
	 */
	public static Shape createLineLeftArrows(double width, double length){
		GeneralPath generalPath = new GeneralPath() ;
		generalPath.moveTo(width,-width);
		generalPath.lineTo(0,0);
		generalPath.lineTo(length,0);
		generalPath.moveTo(width,width);
		generalPath.lineTo(0,0);
		generalPath.closePath();
		return generalPath ;
	}

	/**
	 * Creates a shape that is an upward pointing triangle.
	 *
	 * @param d Half the width of the triangle's base.
	 * @return the shape.
	 */
	public static Shape createUpTriangle(double d) {

		// The origin is the base centre and the apex sits d + 2 above it. For example, d 3 gives a
		// base of -3..3 and the apex at y -5.
		GeneralPath result = new GeneralPath();
		result.moveTo(d, 0.0);
		result.lineTo(-d, 0.0);
		result.lineTo(0.0, -d-(2+0));
		result.closePath();
		return result;

	}

	/**
	 * Creates a shape that is a downward pointing triangle.
	 *
	 * @param d Half the width of the triangle's base.
	 * @return the shape.
	 */
	public static Shape createDownTriangle(double d) {

		// Same as the up triangle, but with the apex d + 2 below the base.
		GeneralPath result = new GeneralPath();
		result.moveTo(d, 0.0);
		result.lineTo(-d, 0.0);
		result.lineTo(0.0, d+(2+0));
		result.closePath();
		return result;

	}

	/**
	 * Creates a stroked upward-pointing arrow with a dashed shaft.
	 * @return the shape.
	 */
	public static Shape createStrockTopArrows() {
		// With len 2, open wings run from (-4,4) to (-2,2) and from (2,2) to (4,4). The shaft is
		// three 2-unit dashes at y 0..2, 4..6 and 8..10.
		Path2D path = new Path2D.Float();
		float len =2f;
		float left = -len*2;
		float right = 2*len;
		float up = 2*len;
		path.moveTo(left,up);
		path.lineTo(-len,up-len);
		path.moveTo(len,up-len);
		path.lineTo(right,up);
		path.moveTo(0,0);
		path.lineTo(0,len);
		path.moveTo(0,2*len);
		path.lineTo(0,3*len);
		path.moveTo(0,4*len);
		path.lineTo(0,5*len);
		path.closePath();
		
		return path;
	}
	
	
	
}
