package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickHandler2 extends MouseAdapter {
	final CollectionImportTab owner;
	DoubleClickHandler2(CollectionImportTab tab) {
		owner = tab;
	}

	@Override
	public void mouseDoubleClick( MouseEvent e ) {
		owner.hidePreview();
	}
}
