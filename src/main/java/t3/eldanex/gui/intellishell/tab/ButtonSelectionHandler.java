/*
 * Handles a button selection by calling removeSelected on the controller of the owning
 * UnitContextMenu, and ignores the event itself.
 */
package t3.eldanex.gui.intellishell.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionHandler extends SelectionAdapter {

        final UnitContextMenu owner;

        ButtonSelectionHandler(UnitContextMenu owner) {
            this.owner = owner;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            owner.controller.removeSelected();
        }
    }
