/*
 * Two priority levels, each carrying an integer value: LOW is 0 and HIGH is 100000.
 */
package app.utils;

enum PriorityLevel {
	LOW(0), HIGH(100_000);

	final int value;

	PriorityLevel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
