/*
 * An abstract ColumnLabelProvider that also takes on the IStyledLabelProvider contract, which
 * subclasses must implement.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;

public abstract class StyledColumnLabelProvider extends ColumnLabelProvider implements
		IStyledLabelProvider {
}
