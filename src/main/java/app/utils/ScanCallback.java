/*
 * Three-argument counterpart of Consumer; andThen returns a callback that runs this one and then
 * the given one with the same three arguments.
 */
package app.utils;

import java.util.Objects;

@FunctionalInterface
public interface ScanCallback<T, U, V>
{
	void accept(T t, U u, V v);

	default ScanCallback<T, U, V> andThen(ScanCallback<? super T, ? super U, ? super V> after) {
		Objects.requireNonNull(after);
		return (T t, U u, V v) -> {
			accept(t, u, v);
			after.accept(t, u, v);
		};
	}
}
