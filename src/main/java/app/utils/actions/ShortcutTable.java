/*
 * Keeps shortcut bindings in registration order and resolves a key press to the first binding
 * whose matcher and condition both pass, then runs its action. Builders created here append their
 * binding to the shared list once they are given an action.
 */
package app.utils.actions;

import java.util.ArrayList;
import java.util.List;

public class ShortcutTable {

    /**
     * Package-private so ShortcutBuilder can append to it; the order of this list decides
     * precedence.
     */
    final List<ShortcutBinding> bindings = new ArrayList<>();

    public ShortcutBuilder newBuilder(KeyMatcher matcher) {
        return new ShortcutBuilder(this, matcher);
    }

    public ShortcutBuilder forKeyCombination(int modifiers, int keyCode) {
        return newBuilder(KeyCombination.create(modifiers, keyCode));
    }

    public ShortcutBuilder forKey(int keyCode) {
        return newBuilder(KeyCombination.createUnmodified(keyCode));
    }

    public ShortcutBuilder forBinding(ShortcutAction2 binding) {
        return newBuilder(new AcceleratorMatcher(binding));
    }

    private ShortcutBinding findBinding(int keyCode, int stateMask, Object argument) {
        // The incoming key code is upper-cased to meet KeyCombination's stored form, e.g. Ctrl+'s'
        // matches a binding made for Ctrl+'S'.
        return bindings.stream()
                .filter(binding ->
                        binding.matcher.matches(ShortcutBinder.toUpperCaseIfLetter(keyCode), stateMask)
                        && binding.passesCondition(argument))
                .findFirst()
                .orElse(null);
    }

    public boolean hasBinding(int keyCode, int stateMask, Object argument) {
        return findBinding(keyCode, stateMask, argument) != null;
    }

    public boolean hasKeyBinding(int keyCode, int stateMask) {
        return hasBinding(keyCode, stateMask, null);
    }

    public void unregister(ShortcutBinding binding) {
        // Removes by identity, since ShortcutBinding does not override equals.
        bindings.remove(binding);
    }

    public boolean dispatch(int keyCode, int stateMask, Object argument) {
        ShortcutBinding binding = findBinding(keyCode, stateMask, argument);
        // Only the first matching binding runs; if its action returns false, no later binding is
        // tried and the result is false.
        if (binding != null)
            return binding.action.run();
        else
            return false;
    }

    public boolean dispatchKey(int keyCode, int stateMask) {
        return dispatch(keyCode, stateMask, null);
    }


    // Shorter names used by callers for the builders above.

    public ShortcutBuilder bind(ShortcutAction2 binding) {
        return forBinding(binding);
    }

    public ShortcutBuilder forAction(ShortcutAction2 binding) {
        return forBinding(binding);
    }

    public ShortcutBuilder bind(KeyMatcher matcher) {
        return newBuilder(matcher);
    }

    public ShortcutBuilder forMatcher(KeyMatcher matcher) {
        return newBuilder(matcher);
    }

    public ShortcutBuilder on(KeyMatcher matcher) {
        return newBuilder(matcher);
    }

    public ShortcutBuilder forKeyCode(int keyCode) {
        return forKey(keyCode);
    }

    public boolean runShortcut(int keyCode, int stateMask) {
        return dispatchKey(keyCode, stateMask);
    }
}
