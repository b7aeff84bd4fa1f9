package app.utils;

import java.util.Objects;

/**
 * Ordering casts each element to Comparable, so compareTo works only when each non-null element
 * can compare with its counterpart; otherwise it throws ClassCastException.
 */
public final class ImmutableTriple implements Comparable {
	public final Object first;
	public final Object second;
	public final Object third;

	public ImmutableTriple(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	/**
	 * Copies the three fields of the given stats; a null argument throws NullPointerException.
	 */
	public ImmutableTriple(final CollectionStats collectionStats) {
		this(collectionStats.first, collectionStats.second, collectionStats.third);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ImmutableTriple) {
			final ImmutableTriple other = (ImmutableTriple) obj;
			return Objects.equals(first, other.first) && Objects.equals(second, other.second)
					&& Objects.equals(third, other.third);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal triples always hash alike.
		return Objects.hash(first, second, third);
	}

	@Override
	public String toString() {
		return "ImmutableTriple{first=" + first + ", second=" + second + ", third=" + third + "}";
	}

	/**
	 * Compares this triple to the given triple. The following logic is being used:
	 * The first elements are compared first. If they are different, the result is
	 * returned. Otherwise, the second elements are compared. If they are different,
	 * the result is returned. Otherwise, the third elements are compared and the
	 * result is returned, regardless of whether it's zero or not. A {@code null}
	 * triple is less than any other triple.
	 *
	 * @param other
	 *            the other triple
	 * @return a number less than 0, zero, or greater than 0 depending on whether
	 *         this triple is less than, equal to, or greater than the given triple
	 */
	public int compareTriples(final ImmutableTriple other) {
		if (other == null) {
			return 1;
		}
		final int c1 = compareValues(first, other.first);
		if (c1 != 0) {
			return c1;
		}
		final int c2 = compareValues(second, other.second);
		if (c2 != 0) {
			return c2;
		}
		return compareValues(third, other.third);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private final int compareValues(final Object first, final Object second) {
		// The identity check also makes two nulls equal, so nulls sort first but tie with each
		// other.
		if (first == second) {
			return 0;
		}
		if (first == null) {
			return -1;
		}
		if (second == null) {
			return 1;
		}
		return ((Comparable) first).compareTo(second);
	}

	@Override
	public int compareTo(Object o) {
		// A non-triple argument throws ClassCastException; a null argument yields 1.
		return compareTriples((ImmutableTriple) o);
	}
}
