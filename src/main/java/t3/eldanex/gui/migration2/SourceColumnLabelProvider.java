/*
 * Label for a join column pair: the parent column name, or a click-to-select prompt while that
 * column is still null.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.mongoimport.JoinColumnPair;

class SourceColumnLabelProvider
	extends ColumnLabelProvider
{
	final MappingPanel prev;

	SourceColumnLabelProvider (MappingPanel prev)
	{
		this.prev = prev;
	}

	@Override
	public String getText (Object element)
	{
		String col_1 = ((JoinColumnPair) element)
				.getParentColumn();

		return col_1 != null ?	col_1 :
			"(click here to select column)";
	}
}
