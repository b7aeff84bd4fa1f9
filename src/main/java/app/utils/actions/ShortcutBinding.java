/*
 * One registered entry in a ShortcutTable: a key matcher, a condition tested against the dispatch
 * argument, and the action to run.
 */
package app.utils.actions;

import java.util.function.Predicate;

import org.apache.commons.lang3.Validate;

/**
 *
 * A created shortcut context that can be used to repeatedly fire the same action
 *
 */
@SuppressWarnings("unchecked")
public class ShortcutBinding {

    final KeyMatcher matcher;
    private final Predicate condition;
    final ShortcutAction action;
    final ShortcutTable table;

    ShortcutBinding(ShortcutTable table, KeyMatcher matcher, Predicate condition, ShortcutAction action) {
        this.table = table;
        // Condition and action must be non-null; Validate throws NullPointerException otherwise,
        // before the binding can be added to the table.
        Validate.notNull(condition);
        Validate.notNull(action);

        this.matcher = matcher;
        this.condition = condition;
        this.action = action;
    }

    final boolean passesCondition(Object argument) {
        return condition.test(argument);
    }

}
