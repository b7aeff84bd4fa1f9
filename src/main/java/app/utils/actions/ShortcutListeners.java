/*
 * Creates SWT listeners that feed key presses into a ShortcutTable, dispatching with a null
 * argument and consuming the event when an action reports it handled.
 */
package app.utils.actions;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

public class ShortcutListeners {

    public static KeyListener keyListener(ShortcutTable table) {
        return KeyListener.keyPressedAdapter(e -> handleKey(e, table));
    }

    public static VerifyKeyListener verifyKeyListener(ShortcutTable table) {
        // Always attach TraverseListener, too!
        return e -> handleKey(e, table);
    }

    public static TraverseListener traverseListener(ShortcutTable table) {
        return e -> {
            // Cancels focus traversal for keys bound in the table, such as Tab or Enter, so the
            // key event reaches the shortcut listener instead; conditions are tested with a null
            // argument.
            if (e.doit && table.hasKeyBinding(e.keyCode, e.stateMask))
                e.doit = false;
        };
    }

    public static void attachKeyListeners(Control control, ShortcutTable table) {
        control.addKeyListener(keyListener(table));
        control.addTraverseListener(traverseListener(table));
    }

    public static void attachVerifyKeyListeners(StyledText control, ShortcutTable table) {
        control.addVerifyKeyListener(verifyKeyListener(table));
        control.addTraverseListener(traverseListener(table));
    }

    private static void handleKey(KeyEvent e, ShortcutTable table) {
        // An event already cancelled by another listener is left alone.
        if (e.doit && table.dispatch(e.keyCode, e.stateMask, null))
            e.doit = false;
    }


    public static KeyListener listener(ShortcutTable table) {
        return keyListener(table);
    }
}
