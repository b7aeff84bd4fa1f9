package app.utils.docsview;

/**
 * The value an array element held before it was removed; empty when it could not be read. The
 * value itself may be null.
 */
class RemovedElement {
	/**
	 * Shared instance for a value that could not be read; new RemovedElement(null) instead holds a
	 * real null value.
	 */
	private static final RemovedElement EMPTY = new RemovedElement(null, true);

	private final Object value;
	private final boolean empty;

	RemovedElement(Object value) {
		this(value, false);
	}

	private RemovedElement(Object value, boolean empty) {
		this.value = value;
		this.empty = empty;
	}

	static RemovedElement empty() {
		return EMPTY;
	}

	boolean isEmpty() {
		return empty;
	}

	Object getValue() {
		return value;
	}
}
