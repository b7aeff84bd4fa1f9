/*
 * Refuses every edit, but each edit check first scrolls the owner left.
 */
package t3.utils.columns;

class ReadOnlyEditing implements CellEditorProvider {
	final CollapsibleColumns owner;

	ReadOnlyEditing(CollapsibleColumns owner) {
		this.owner = owner;
	}

	@Override
	public boolean canEdit(Object item) {
		owner.scrollLeft();
		return false;
	}
}
