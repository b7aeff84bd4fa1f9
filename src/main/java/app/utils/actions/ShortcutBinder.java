/*
 * Connects shortcut definitions to SWT widgets by setting menu accelerators and tooltips that show
 * the first key combination. bindWidgetAccelerator and bindToolTipWithShortcut keep these current
 * by re-applying them whenever saved settings include the "shortcutManager" key. Each of them
 * registers a listener on the shared AppProperties instance and removes it when the widget is
 * disposed. Static key helpers (letter upper-casing, modifier comparison, an Enter matcher) are
 * also used by KeyCombination and the table.
 */
package app.utils.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.ActionMenuItem;
import app.utils.settings.AppProperties;
import app.utils.settings.SettingsSavedListener;
import t3.utils.widgets.SwtUtils;

public class ShortcutBinder {

    public static void setMenuAccelerator(MenuItem item, ShortcutAction2 shortcut) {
        if (SwtUtils.isWidgetDisposedOrNull(item))
            return;

        // Only the first accelerator is set, and this method does not follow later settings
        // changes; bindWidgetAccelerator does.
        item.setAccelerator(shortcut.getFirstAccelerator());
    }

    /**
     *
     * Updates accelerator if the binding is changed in app settings
     *
     * Responsible for making the accelerator displayed in the menu item column
     * and making the shortcut actually enabled and function
     *
     */
    public static void bindWidgetAccelerator(ActionMenuItem menuItem, ShortcutAction2 shortcut, ShortcutTable table) {
        if (SwtUtils.isWidgetDisposedOrNull(menuItem))
            return;

        menuItem.applyAccelerator(shortcut.getFirstAccelerator(), true);  // Initial setting

        // The menu accelerator already handles the first combination, so the table binding skips
        // it and fires the menu item's Selection listeners for any later combination, only while
        // the item is alive and enabled.
        table.newBuilder((keyCode, stateMask) -> shortcut.getKeyCombinations().stream().skip(1).anyMatch(comb -> comb.matches(keyCode, stateMask)))
            .withCondition(ignored -> !menuItem.isDisposed() && menuItem.isEnabled())
            .runOnMatch(() -> menuItem.notifyListeners(SWT.Selection, new Event()));

        SettingsSavedListener listener = changedKeys -> SwtUtils.syncExecIfAlive(menuItem, () -> {
            if (changedKeys.contains("shortcutManager"))
                menuItem.applyAccelerator(shortcut.getFirstAccelerator(), true);
        });
        AppProperties.getInstance().addSettingsSavedListener(listener);
        // Without this removal the application-wide settings object would keep a reference to the
        // listener and its widget after disposal.
        menuItem.addDisposeListener(e -> AppProperties.getInstance().removeSettingsSavedListener(listener));
    }

    public static void setToolTipWithShortcut(ToolItem item, String description, ShortcutAction2 shortcutAction, String suffix) {
        if (SwtUtils.isWidgetDisposedOrNull(item))
            return;

        String shortcut = shortcutAction.formatFirstKeyCombination();
        // E.g. description "Save", shortcut text "Ctrl+S" and suffix "" give "Save (Ctrl+S)"; with
        // no shortcut the parentheses are left out.
        item.setToolTipText(description + (shortcut.isEmpty() ? "" : " (" + shortcut + ")") + suffix);
    }

    public static void bindToolTipWithShortcut(ToolItem item, String description, ShortcutAction2 shortcutAction, String suffix) {
        if (SwtUtils.isWidgetDisposedOrNull(item))
            return;

        setToolTipWithShortcut(item, description, shortcutAction, suffix);
        SettingsSavedListener listener = changedKeys -> SwtUtils.syncExecIfAlive(item, () -> {
            if (changedKeys.contains("shortcutManager"))
                setToolTipWithShortcut(item, description, shortcutAction, suffix);
        });
        AppProperties.getInstance().addSettingsSavedListener(listener);
        item.addDisposeListener(e -> AppProperties.getInstance().removeSettingsSavedListener(listener));
    }

    public static void setToolTipShortcutDefault(ToolItem item, String description, ShortcutAction2 shortcutAction) {
        bindToolTipWithShortcut(item, description, shortcutAction, "");
    }


    public static int toUpperCaseIfLetter(int keyCode) {
        // Values above 0xffff, such as SWT codes for special keys, are not characters and pass
        // unchanged; a letter like 'a' (97) becomes 'A' (65).
        if (keyCode > 0xffff)
            return keyCode;
        else
            return Character.isDefined(keyCode) && Character.isLetter(keyCode) ? Character.toUpperCase(keyCode) : keyCode;
    }

    public static KeyMatcher plainKeyMatcher() {
        // Matches Enter only when the whole stateMask is zero, so any modifier or other state bit
        // prevents a match.
        return (keyCode, stateMask) -> stateMask == 0 && SwtUtils.isEnterKey(keyCode);
    }

    /** Whether all bits of the modifier (e.g. SWT.MOD1) are set in the event's state mask. */
    public static boolean hasModifier(int modifier, int stateMask) {
        return (stateMask & modifier) == modifier;
    }

    public static boolean sameModifiers(int modifiers1, int modifiers2) {
        // Bits outside SWT.MODIFIER_MASK, such as mouse button state, are dropped on both sides
        // before comparing.
        return (modifiers1 & SWT.MODIFIER_MASK) == (modifiers2 & SWT.MODIFIER_MASK);
    }


    // Shorter names used by callers for the methods above.

    public static void bind(MenuItem item, ShortcutAction2 shortcut) {
        setMenuAccelerator(item, shortcut);
    }

    public static void bind(ToolItem item, String description, ShortcutAction2 shortcut) {
        setToolTipShortcutDefault(item, description, shortcut);
    }

    public static void bindWithTooltip(ToolItem item, String description, ShortcutAction2 shortcut) {
        bindToolTipWithShortcut(item, description, shortcut, "");
    }

    public static KeyMatcher enterKey() {
        return plainKeyMatcher();
    }
}
