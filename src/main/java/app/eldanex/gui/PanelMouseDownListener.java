/*
 * Mouse handler for the index hint panel; every mouse-down, from any button, reloads the panel's
 * index names through refreshIndexNames.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/* refreshes the index names on mouse down */

class PanelMouseDownListener extends MouseAdapter {

    final IndexHintComposite panel;

    PanelMouseDownListener(IndexHintComposite panel) {
        this.panel = panel;
    }

    
    public void mouseDown(MouseEvent event) {
        panel.refreshIndexNames();
    }
}
