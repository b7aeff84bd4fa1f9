package t3.utils.widgets;

class ScrollOriginImpl implements Marker {

	/**
	 * Public and mutable, so holders may change both values after construction.
	 */
	public double first, second;

	public ScrollOriginImpl(double first, double second) {
		this.first = first;
		this.second = second;
	}
}
