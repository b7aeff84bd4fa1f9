package app.utils.export.jsonimport;

import java.util.List;
import java.util.function.Consumer;

import app.utils.NameValidator;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.TextEditingSupport;

/**
 * Edits the "Import as" name of a database or collection node. An invalid name is refused with
 * its errors; a valid one is stored, the row refreshed and the panel's listeners told.
 */
class ImportNameEditingSupport extends TextEditingSupport
{
	final ImportTreePanel panel;

	ImportNameEditingSupport(ImportTreePanel panel)
	{
		super(panel.treeViewer);
		this.panel = panel;
	}

	@Override
	protected Object getValue(Object element)
	{
		return ((ImportNode) element).getName();
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		final ImportNode node = (ImportNode) element;
		final String name = (String) value;

		// A node without a parent is a database, the others are collections.
		final List<String> errors = node.getParent() == null
				? NameValidator.validateDatabaseName(name)
				: NameValidator.validateCollectionName(name);
		// Only a valid name is stored. An invalid one leaves the node unchanged and only shows the
		// errors.
		if (errors.isEmpty()) {
			node.setName(name);
			// Null properties means every label of this row is refreshed.
			panel.treeViewer.update(node, null);
			// Listeners are told only after the row shows the new name.
			panel.listeners.forEach((Consumer<NodeDataChangeListener>) listener -> listener.nodeDataChanged(node));
		} else {
			MessageDialogs.showError(panel.getShell(), "Invalid Name", String.join("\n", errors));
		}
	}
}
