/*
 * Key listener for a viewer in SqlConnectionDialog. It passes each key press that is still allowed
 * to proceed to the shortcut table, and clears doit when a shortcut handled it, so the widget does
 * not also act on the key.
 */
package t3.veltavio.connection;

import org.eclipse.swt.events.KeyEvent;

import app.utils.actions.ShortcutTable;
import t3.utils.columns.ViewerEventHandler;

class KeyShortcutFilter implements ViewerEventHandler
{
    final ShortcutTable keyHandler;
    final SqlConnectionDialog owner;


    KeyShortcutFilter(SqlConnectionDialog owner, ShortcutTable keyHandler)
    {
        this.owner = owner;
        this.keyHandler = keyHandler;
    }


    @Override
    public void keyPressed(KeyEvent event)
    {
        if (event.doit) {
            if (keyHandler.dispatchKey(event.keyCode, event.stateMask)) {
                event.doit = false;
            }
        }
    }

}
