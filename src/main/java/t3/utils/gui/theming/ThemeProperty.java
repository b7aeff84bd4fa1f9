/*
 * Named property read and written on any object as an optional integer.
 */
package t3.utils.gui.theming;

import com.google.common.base.Function;

import java.util.Optional;
import java.util.function.BiConsumer;

public interface ThemeProperty {
	void setValue(Object obj, Optional<Integer> value);

	Optional<Integer> getValue(Object obj);

	String getName();

	/**
	 * The impl takes setter, getter, name in that order.
	 */
	static ThemeProperty create(final String name, final Function<Object, Integer> get, final BiConsumer<?, Integer> set) {
		return new ThemePropertyImpl(set, get, name);
	}
}
