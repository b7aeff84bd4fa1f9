/*
 * Turns a mouse double-click on the control it is attached to into a call to the owning tab's
 * maximizePreview.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickAdapter extends MouseAdapter {

    final ExportUnitTab page;

DoubleClickAdapter(ExportUnitTab page){
    super();
    this.page = page;
}


@Override
public void mouseDoubleClick(MouseEvent arg0) {
    page.maximizePreview();
}
}
