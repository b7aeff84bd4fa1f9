/*
 * Holds one immutable pair of modifier bits and a key code, built from separate values, from an
 * SWT accelerator or from a key event, and tests incoming keys against it. Letter key codes are
 * stored upper-cased, so matching, equality and hashing treat 'a' and 'A' alike. Callers such as
 * the table upper-case the incoming code as well.
 */
package app.utils.actions;

import java.util.Objects;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 *
 * Shortcut + resolving upper case letters while respecting modifiers
 * Standalone filter to check keyCode and stateMask
 *
 */
public class KeyCombination implements KeyMatcher {

    private final int modifiers;
    private final int keyCode;

    public static KeyCombination create(int modifiers, int keyCode) {
        return new KeyCombination(modifiers, keyCode);
    }

    public static KeyCombination createUnmodified(int keyCode) {
        return new KeyCombination(0, keyCode);
    }

    public static KeyCombination fromAccelerator(int accelerator) {
        // Splits a packed accelerator: SWT.MOD1 | 'S' gives modifiers SWT.MOD1 and key code 'S',
        // and getAccelerator joins them back.
        return create(accelerator & SWT.MODIFIER_MASK, accelerator & ~SWT.MODIFIER_MASK);
    }

    public static KeyCombination fromEvent(KeyEvent e) {
        return fromAccelerator(SWTKeySupport.convertEventToUnmodifiedAccelerator(e));
    }

    private KeyCombination(int modifiers, int keyCode) {
        // Rejects any bit outside SWT.MODIFIER_MASK, which catches a key code passed in the
        // modifiers slot, e.g. create('A', 0).
        if ((modifiers & SWT.MODIFIER_MASK) != modifiers)
            throw new IllegalArgumentException("Invalid stateMask. Only modifiers are allowed as a stateMask. Have you " +
                    "mixed up your arguments perhaps?");

        this.modifiers = modifiers;
        this.keyCode = ShortcutBinder.toUpperCaseIfLetter(keyCode);
    }

    @Override
    public boolean matches(int keyCode, int stateMask) {
        // Only the modifier bits of stateMask count, and they must equal this combination's
        // exactly, so Ctrl+Shift does not match a Ctrl-only combination.
        return this.keyCode == keyCode && ShortcutBinder.sameModifiers(modifiers, stateMask);
    }

    public int getModifiers() {
        return modifiers;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAccelerator() {
        return modifiers | keyCode;
    }

    public String getFormattedKeyStroke() {
        return SWTKeySupport.getKeyFormatterForPlatform().format(SWTKeySupport.convertAcceleratorToKeyStroke(modifiers | keyCode));
    }

    public boolean hasKeyCode() {
        return keyCode != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyCombination that = (KeyCombination) o;
        return modifiers == that.modifiers && keyCode == that.keyCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modifiers, keyCode);
    }

    @Override
    public String toString() {
        return getFormattedKeyStroke();
    }
}
