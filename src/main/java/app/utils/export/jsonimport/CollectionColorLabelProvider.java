/*
 * Label provider for ColumnRef rows that shows the name of each row's kind. The foreground color
 * comes from the base provider unless the row is disabled.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.graphics.Color;

import t3.utils.columns.LabelProviderBase;

class CollectionColorLabelProvider extends LabelProviderBase {
	final CsvImportTab owner;
	
	CollectionColorLabelProvider(CsvImportTab owner) {
		this.owner = owner;
	}
	
	public String nameOf(ColumnRef element) {
		return element.getKind().name;
	}
	
	public Color foregroundOf(ColumnRef item) {
		Color foreground = super.getForeground(item);
		// A disabled row takes the owner's backgroundColor as its foreground in place of the
		// inherited color. Enabled rows keep the base color.
		if (!item.isEnabled()) {
			foreground = owner.backgroundColor;
		}
		return foreground;
	}
	
	@Override
	public Color getForeground(Object element) {
		ColumnRef item = (ColumnRef) element;
		return foregroundOf(item);
	}
	
	@Override
	public String getText(Object element) {
		ColumnRef item = (ColumnRef) element;
		return nameOf(item);
	}
	
}
