package app.utils;

import java.util.Optional;

public final class Optionals {
	// Intentionally not instantiable.
	private Optionals() {
	}

	/**
	 * Takes a {@literal vararg} and returns, in order, the first present
	 * {@code Optional<T>} among its arguments. If {@code others} is empty or
	 * contains only absent {@code Optional<T>}s, this method returns an absent
	 * {@code Optional<T>}.
	 *
	 * @param others
	 *            sequence of {@code Optional<T>} from which the first to be
	 *            present is returned
	 * @return the first present {@code Optional<T>} from others
	 */
	public static Optional firstPresent(Optional... others) {
		// A null element throws NullPointerException; argument order decides which present value
		// is returned.
		for (Optional other : others)
			if (other.isPresent())
				return other.map(x -> x);
		return Optional.empty();
	}
}
