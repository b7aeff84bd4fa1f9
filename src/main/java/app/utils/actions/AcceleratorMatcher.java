/*
 * Adapts a configurable shortcut to the KeyMatcher interface, so a table binding fires on any of
 * its key combinations, which are read again on every check.
 */
package app.utils.actions;

class AcceleratorMatcher implements KeyMatcher {

    private final ShortcutAction2 keyBinding;

    AcceleratorMatcher(ShortcutAction2 keyBinding) {
        this.keyBinding = keyBinding;
    }

    @Override
    public boolean matches(int keyCode, int stateMask) {
        return keyBinding.getKeyCombinations().stream().anyMatch(comb -> comb.matches(keyCode, stateMask));
    }

    @Override
    public String toString() {
        return keyBinding.name() + " (" + keyBinding.formatKeyCombinations() + ")";
    }

}
