/*
 * Keeps the single-document and all-documents toolbar toggles opposite each other. When the
 * single-document toggle changes, the documents toggle is flipped if both now agree. Both icons
 * are then swapped to match, and the owner is told whether to show all documents.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Documents toggle listener
 */
class SingleDocumentToggleListener extends SelectionAdapter {
	final StatementPreviewPane owner;
	final ToolItem documentToggleItem;
	final ToolItem documentsItem;

	/**
	 * Constructor
	 */
	SingleDocumentToggleListener(StatementPreviewPane owner, ToolItem documentToggleItem, ToolItem documentsItem) {
		this.owner = owner;
		this.documentToggleItem = documentToggleItem;
		this.documentsItem = documentsItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean selection = documentToggleItem.getSelection();

		// Example: turning the single toggle on while the documents toggle is on switches the
		// documents toggle off and sets show-all-documents to false.
		if(documentsItem.getSelection() == selection) {
			documentsItem.setSelection(!selection);
			documentsItem.setImage(IconRegistry2.getIcon(selection ? GuiIcon.Documents : GuiIcon.DocumentsToggled));
		}

		documentToggleItem.setImage(IconRegistry2.getIcon(selection ? GuiIcon.DocumentToggled : GuiIcon.Document));
		owner.setShowAllDocuments(!selection);
	}
}
