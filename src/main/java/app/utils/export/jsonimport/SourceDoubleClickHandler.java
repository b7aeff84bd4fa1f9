/*
 * Collection import mouse handler: a double-click hides the owner's preview; other mouse events
 * keep MouseAdapter's empty behaviour.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SourceDoubleClickHandler extends MouseAdapter {
    final CollectionImportTab owner;

    SourceDoubleClickHandler(CollectionImportTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        owner.hidePreview();
    }

}
