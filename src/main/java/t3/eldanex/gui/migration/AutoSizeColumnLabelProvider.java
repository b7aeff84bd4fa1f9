/*
 * Wraps another column label provider so that font, image and text come from the delegate, while
 * every cell update re-fits the owner's main column to its content and relays out the owner.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Delegating label provider that resizes the
 * owner's main column on every cell update.
 */
class AutoSizeColumnLabelProvider extends ColumnLabelProvider {

	final ColumnLabelProvider delegate;
	final MappingTableComposite owner;
	
	AutoSizeColumnLabelProvider(MappingTableComposite owner, ColumnLabelProvider delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellLabelProvider#getFont(java.lang.Object)
	 */
	@Override
	public Font getFont(Object element) {
		return this.delegate.getFont(element);
	}

	/**
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		return this.delegate.getImage(element);
	}

	/**
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		return this.delegate.getText(element);
	}

	/**
	 * @see org.eclipse.jface.viewers.CellLabelProvider#getToolTipText(java.lang.Object)
	 */
	@Override
	public String getToolTipText(Object element) {
		// Tooltip text comes from the base class, not the delegate.
		return super.getToolTipText(element);
	}
	
	/**
	 * @see org.eclipse.jface.viewers.CellLabelProvider#update(org.eclipse.jface.viewers.ViewerCell)
	 */
	@Override
	public void update(ViewerCell cell) {
		// The base update fills the cell from the delegated text, image and font. The column is
		// then packed to fit that content, and its packed width becomes the minimum width of a
		// resizable weight-100 column. Relaying out the owner and its children applies the new
		// column data.
		super.update(cell);
		
		/* auto-size the column */
		this.owner.mainColumn.pack();
		final int colWidth = this.owner.mainColumn.getWidth();
		this.owner.columnLayout.setColumnData(this.owner.mainColumn, new ColumnWeightData(100, colWidth, true));
		this.owner.layout(true, true);
	}
	
}
