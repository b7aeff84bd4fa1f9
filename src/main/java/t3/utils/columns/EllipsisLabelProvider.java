/*
 * Labels every cell of its column with a fixed ellipsis and a tooltip inviting a double-click,
 * whatever the row.
 */
package t3.utils.columns;

class EllipsisLabelProvider extends LabelProviderBase {
	final CollapsibleColumns owner;

	EllipsisLabelProvider(CollapsibleColumns owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		return "...";
	}

	@Override
	public String getToolTipText(Object element) {
		return "Double-click to view more";
	}
}
