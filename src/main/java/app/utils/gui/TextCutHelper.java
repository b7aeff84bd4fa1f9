package app.utils.gui;

import static app.utils.actions.ShortcutListeners.keyListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform2;
import app.utils.actions.ShortcutTable;

public class TextCutHelper {

    /**
     * Workaround for Cut handling in Windows: binds Shift+Delete to cut,
     * but only if the text field has verify listeners attached.
     *
     * @param newValueField the text field to install the shortcut on
     */
    public static void installCutShortcut(final Text newValueField) {
        // Does nothing on other platforms.
        if (!Platform2.isWindows()) {
            return;
        }

        final ShortcutTable shorcutTable = new ShortcutTable();
        // The condition is checked on each key press, so verify listeners added after installation
        // still count.
        shorcutTable.forKeyCombination(SWT.SHIFT, SWT.DEL).withCondition(c -> hasCutListeners(newValueField)).perform(newValueField::cut);
        
        newValueField.addKeyListener(keyListener(shorcutTable));
    }

    private static boolean hasCutListeners(final Text newValueField) {
        return newValueField.getListeners(SWT.Verify).length > 0;
    }
}
