/*
 * Collects a matcher and an optional condition for one shortcut, then registers a ShortcutBinding
 * in its table once an action is given. Bindings are appended, and the table fires the first one
 * whose matcher and condition pass, so registration order decides which wins when several match.
 * One builder can register more than one binding, and each uses the condition set at that moment.
 */
package app.utils.actions;

import java.util.function.Predicate;
import java.util.function.Supplier;

public class ShortcutBuilder {

    private final KeyMatcher matcher;
    private Predicate condition;
    final ShortcutTable table;

    ShortcutBuilder(ShortcutTable table, KeyMatcher matcher) {
        this.table = table;
        // By default the binding applies for any dispatch argument.
        condition = $ -> true;
        this.matcher = matcher;
    }


    public ShortcutBuilder withSupplierCondition(Supplier<Boolean> condition) {
        // The supplier is evaluated again at each key check, and the dispatch argument is ignored.
        return withCondition($ -> condition.get());
    }

    public ShortcutBuilder withCondition(Predicate condition) {
        // Replaces rather than combines with an earlier condition, so only the last call counts.
        this.condition = condition;
        return this;
    }

    public ShortcutBinding runOnMatch(Runnable action) {
        // A Runnable cannot report a result, so the wrapper always returns true and the table
        // treats the key as handled, which makes the listeners consume the event.
        ShortcutBinding binding = new ShortcutBinding(table, matcher, condition, () -> {
            action.run();
            return true;
        });
        table.bindings.add(binding);
        return binding;
    }

    public ShortcutBinding bindAction(ShortcutAction action) {
        // The action's own return value decides whether dispatch reports the key as handled.
        ShortcutBinding binding = new ShortcutBinding(table, matcher, condition, action);
        table.bindings.add(binding);
        return binding;
    }


    // The builder is used under several names across the code base: the conditions below all
    // set the condition, and the actions after them all register the binding like runOnMatch.

    public ShortcutBuilder when(Supplier<Boolean> condition) {
        // Like withSupplierCondition, this replaces any earlier condition.
        return withSupplierCondition(condition);
    }

    public ShortcutBuilder enabledWhen(Supplier<Boolean> condition) {
        return withSupplierCondition(condition);
    }

    public ShortcutBuilder enabledWhen(Predicate condition) {
        return withCondition(condition);
    }

    public ShortcutBinding bind(ShortcutAction action) {
        return bindAction(action);
    }

    /**
     * Unlike bind(ShortcutAction), this form always reports the key as handled.
     */
    public ShortcutBinding bind(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding action(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding dispatch(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding execute(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding handle(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding handler(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding onAction(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding onActivate(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding onInvoke(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding onMatch(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding onPress(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding onTrigger(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding perform(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding run(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding setAction(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding setHandler(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding then(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding thenRun(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding withAction(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding executes(Runnable action) {
        return runOnMatch(action);
    }

    public ShortcutBinding to(Runnable action) {
        return runOnMatch(action);
    }

    /** The supplier's result tells whether the key was handled (true) or passes on (false). */
    public ShortcutBinding thenGet(Supplier<Boolean> action) {
        // A null result counts as false.
        return bindAction(() -> Boolean.TRUE.equals(action.get()));
    }
}
