package t3.utils.columns;

class ReadOnlyEditing implements CellEditPolicy {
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
