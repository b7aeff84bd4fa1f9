/*
 * Pairs a name with a Guava getter and a setter. Reads return an Optional, and writes unwrap one,
 * passing null to the setter when it is empty.
 */
package t3.utils.gui.theming;

import com.google.common.base.Function;

import java.util.Optional;
import java.util.function.BiConsumer;

class ThemePropertyImpl implements ThemeProperty {

    final BiConsumer setter;
    final Function getter;
    final String name;

    ThemePropertyImpl(final BiConsumer setter, final Function getter, final String name) {
        this.setter = setter;
        this.getter = getter;
        this.name = name;
    }

    @Override
    public void setValue(final Object obj, final Optional value) {
        // value itself must be a non-null Optional; an empty one reaches the setter as null.
        setter.accept(obj, value.orElse(null));
    }

    @Override
    public Optional getValue(final Object obj) {
        // A null from the getter becomes an empty Optional.
        return Optional.ofNullable(getter.apply(obj));
    }

    @Override
    public String getName() {
        return name;
    }

}
