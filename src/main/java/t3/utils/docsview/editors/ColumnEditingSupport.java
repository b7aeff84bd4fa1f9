/*
 * Editing support that turns editing off for a column: canEdit is false for every element, no cell
 * editor or value is supplied, and setValue ignores its arguments.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Editing support that allows no editing.
 */
public class ColumnEditingSupport
extends EditingSupport
{
	public ColumnEditingSupport( ColumnViewer viewer_ ) {
		super( viewer_ );

	}

	@Override
	protected CellEditor getCellEditor( Object elem ) {
		return null;
	}

	@Override
	protected boolean canEdit( Object elem ) {
		return false;
	}

	@Override
	protected Object getValue( Object elem ) {
		return null;
	}

	@Override
	protected void setValue( Object elem, Object val ) {}
}
