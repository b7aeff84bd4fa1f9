/*
 * Abstract base for styled label providers that passes the export context to the column base and
 * keeps its own reference to it.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;

abstract class StyledLabelProviderBase extends ColumnLabelProviderBase implements IStyledLabelProvider
{
	final ExportContext context;
	
	StyledLabelProviderBase(ExportContext context)
	{
		super(context);

		this.context=context;
	}
}
