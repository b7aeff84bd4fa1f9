/*
 * A mutable pair of horizontal and vertical scroll values, typed as a Marker.
 */
package t3.utils.widgets;

class ScrollOriginImpl implements Marker {

	public double horizontal, vertical;

	public ScrollOriginImpl(double horizontal, double vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}
}
