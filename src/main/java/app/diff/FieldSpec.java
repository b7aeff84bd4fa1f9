package app.diff;

import java.util.Optional;

/**
 * One difference between two documents: the field on the source side (lower bound) and the field
 * on the target side (upper bound); a field present on one side only leaves the other empty.
 */
public class FieldSpec {

	/**
	 * Raw Optionals: empty means the field is missing on that side.
	 */
	private final Optional lowerBound;
	private final Optional upperBound;

	public FieldSpec(Optional lowerBound, Optional upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public Optional getLowerBound() {
		return lowerBound;
	}

	public Optional getUpperBound() {
		return upperBound;
	}
}
