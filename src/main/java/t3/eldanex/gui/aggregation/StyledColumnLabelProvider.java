/*
 * Abstract base joining the JFace ColumnLabelProvider with IStyledLabelProvider, so subclasses
 * also supply styled cell text.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;

public abstract class StyledColumnLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {}
