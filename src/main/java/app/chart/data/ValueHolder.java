package app.chart.data;

/**
 * A value holder keeps track of the number of occurrences of any of its equal values.
 */
final class ValueHolder {
	/**
	 * Equal values share one holder; count starts at 0 and is not incremented here.
	 */
	final Object value;
	/**
	 * The number of occurrences of the value.
	 */
	int count = 0;

	public ValueHolder(Object value) {
		this.value = value;
	}
}
