package app.utils.actions;

import java.util.function.Predicate;
import java.util.function.Supplier;

public class ShortcutBuilder {

    private final KeyMatcher matcher;
    private Predicate condition;
    final ShortcutTable table;

    ShortcutBuilder(ShortcutTable table, KeyMatcher matcher) {
        this.table = table;
        // The default condition accepts every argument.
        condition = $ -> true;
        this.matcher = matcher;
    }


    public ShortcutBuilder withSupplierCondition(Supplier<Boolean> condition) {
        // The predicate argument is ignored, so this suits conditions that depend only on current
        // state.
        return withCondition($ -> condition.get());
    }

    /**
     * Replaces any earlier condition rather than combining with it.
     */
    public ShortcutBuilder withCondition(Predicate condition) {
        this.condition = condition;
        return this;
    }

    /**
     * Wrapped actions always report the key as handled.
     */
    public ShortcutBinding runOnMatch(Runnable action) {
        ShortcutBinding binding = new ShortcutBinding(table, matcher, condition, () -> {
            action.run();
            return true;
        });
        // Bindings are appended, so ones registered earlier take precedence on overlapping keys.
        table.bindings.add(binding);
        return binding;
    }

    public ShortcutBinding bindAction(ShortcutAction action) {
        ShortcutBinding binding = new ShortcutBinding(table, matcher, condition, action);
        table.bindings.add(binding);
        return binding;
    }

}
