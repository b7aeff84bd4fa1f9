/*
 * Control listener that asks the folder details panel to resize its contents each time the watched
 * control changes size.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ResizeListener extends ControlAdapter {
    final FolderDetailsPanel owner;

    ResizeListener(FolderDetailsPanel panel) {
        owner = panel;
        super();
    }

    @Override
    public void controlResized(ControlEvent event) {
        owner.resizeContents();
    }
}
