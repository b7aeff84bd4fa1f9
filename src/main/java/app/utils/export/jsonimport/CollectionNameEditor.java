/*
 * Cell editor for the collection name of an ImportTarget row in the panel's table viewer. It reads
 * the current name and validates the typed text. Valid text is stored, the row is redrawn and the
 * panel's change callback fires.
 */
package app.utils.export.jsonimport;

import java.util.List;

import app.utils.NameValidator;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.TextEditingSupport;

/**
 * Provides editing for import collection names with validation.
 */
class CollectionNameEditor extends TextEditingSupport {
	final JsonImportPanel parentPage;

	public CollectionNameEditor(JsonImportPanel page) {
		super(page.tableViewer);
		this.parentPage = page;
	}

	protected Object getValue(Object element) {
		return ((ImportTarget) element).getCollection();
	}

	protected void setValue(Object element, Object userInputValue) {
		String collectionName = (String) userInputValue;
		List invalidationReasons = NameValidator.validateCollectionName(collectionName);
		// Any validation reason rejects the input. All reasons are joined one per line into a
		// single error dialog, and the target keeps its previous name.
		if (!invalidationReasons.isEmpty()) {
			java.lang.String s = "Invalid Collection Name";
			String message = String.join("\n", invalidationReasons);
			MessageDialogs.showError(parentPage.getShell(), s, message);
			return;
		}
		ImportTarget target = (ImportTarget) element;
		target.setCollection(collectionName);
		parentPage.tableViewer.update(element, null);
		parentPage.onChangeCallback.run();
	}

}
