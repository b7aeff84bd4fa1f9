/*
 * Hides the owning CollectionImportTab's preview on double-click; other mouse events keep
 * MouseAdapter's empty handlers.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HidePreviewDoubleClickAdapter extends MouseAdapter {
	final CollectionImportTab owner;
	HidePreviewDoubleClickAdapter(CollectionImportTab tab) {
		owner = tab;
	}

	@Override
	public void mouseDoubleClick( MouseEvent e ) {
		owner.hidePreview();
	}
}
