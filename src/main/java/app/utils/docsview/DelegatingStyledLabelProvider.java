/*
 * Exposes a StyledLabelProvider through JFace's IStyledLabelProvider interface. The same delegate
 * is handed to the CellLabelProvider superclass and kept here, so getStyledText forwards to it
 * unchanged.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.columns.StyledLabelProvider;

/**
 * Text provider which allows styled texts.
 */
public class DelegatingStyledLabelProvider extends CellLabelProvider implements IStyledLabelProvider {

    private final StyledLabelProvider delegate;

    public DelegatingStyledLabelProvider(final StyledLabelProvider delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    public StyledString getStyledText(final Object element) {
        return delegate.getStyledText(element);
    }
}
