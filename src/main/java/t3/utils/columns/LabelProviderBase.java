package t3.utils.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * A viewer column label provider that can also serve as a column's {@link CellLabeler}: the
 * methods of both have the same signatures.
 */
public abstract class LabelProviderBase extends ColumnLabelProvider implements CellLabeler {
}
