package app.compare.ui;

import org.eclipse.swt.graphics.Point;

/**
 * Simple pair of points.
 *
 */
class PointPair {
	/**
	 * Start point
	 */
	Point start;
	/**
	 * End point
	 */
	Point end;

	/**
	 * Both points are stored as given, with no copying.
	 */
	public PointPair(Point start, Point end) {
		this.start = start;
		this.end = end;
	}
}
