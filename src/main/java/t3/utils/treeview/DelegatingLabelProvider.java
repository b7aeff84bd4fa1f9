/*
 * Wraps a column label provider so it can also serve as a styled label provider. getStyledText
 * turns the wrapped provider's plain text into an unstyled StyledString, and each other override
 * forwards to the wrapped instance without calling super. Listeners, disposal and cell updates
 * therefore act on the delegate, not on this object's inherited state, and disposing the wrapper
 * disposes the delegate.
 */
package t3.utils.treeview;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class DelegatingLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider
{
    /**
     * Target of every forwarded call; it is final, so it cannot be swapped after construction.
     */
    private final ColumnLabelProvider delegate;

    public DelegatingLabelProvider(ColumnLabelProvider delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public StyledString getStyledText(Object element)
    {
        // nullToEmpty keeps a null text from the delegate out of append, so an element with no
        // text gets an empty styled string. No style ranges are applied.
        return new StyledString().append(Strings.nullToEmpty(delegate.getText(element)));
    }

    @Override
    public Image getImage(Object element)
    {
        return delegate.getImage(element);
    }

    @Override
    public void addListener(ILabelProviderListener listener)
    {
        delegate.addListener(listener);
    }

    @Override
    public void dispose()
    {
        delegate.dispose();
    }

    @Override
    public boolean isLabelProperty(Object element, String property)
    {
        return delegate.isLabelProperty(element, property);
    }

    @Override
    public void removeListener(ILabelProviderListener listener)
    {
        delegate.removeListener(listener);
    }

    @Override
    public void update(ViewerCell cell)
    {
        // The cell is filled by the delegate's update, so the delegate's text, image, font and
        // colors are used rather than this class's own lookups.
        delegate.update(cell);
    }

    @Override
    public Font getFont(Object element)
    {
        return delegate.getFont(element);
    }

    @Override
    public Color getBackground(Object element)
    {
        return delegate.getBackground(element);
    }

    @Override
    public Color getForeground(Object element)
    {
        return delegate.getForeground(element);
    }

    @Override
    public String getText(Object element)
    {
        return delegate.getText(element);
    }

    @Override
    public Image getToolTipImage(Object object)
    {
        return delegate.getToolTipImage(object);
    }

    /**
     * Tooltip text and all tooltip settings below come from the delegate, so tooltip behaviour is
     * configured only there.
     */
    @Override
    public String getToolTipText(Object element)
    {
        return delegate.getToolTipText(element);
    }

    @Override
    public Color getToolTipBackgroundColor(Object object)
    {
        return delegate.getToolTipBackgroundColor(object);
    }

    @Override
    public Color getToolTipForegroundColor(Object object)
    {
        return delegate.getToolTipForegroundColor(object);
    }

    @Override
    public Font getToolTipFont(Object object)
    {
        return delegate.getToolTipFont(object);
    }

    @Override
    public Point getToolTipShift(Object object)
    {
        return delegate.getToolTipShift(object);
    }

    @Override
    public boolean useNativeToolTip(Object object)
    {
        return delegate.useNativeToolTip(object);
    }

    @Override
    public int getToolTipTimeDisplayed(Object object)
    {
        return delegate.getToolTipTimeDisplayed(object);
    }

    @Override
    public int getToolTipDisplayDelayTime(Object object)
    {
        return delegate.getToolTipDisplayDelayTime(object);
    }

    @Override
    public int getToolTipStyle(Object object)
    {
        return delegate.getToolTipStyle(object);
    }

    /**
     * Both dispose overloads forward, so the delegate is disposed when the viewer disposes this
     * column's provider.
     */
    @Override
    public void dispose(ColumnViewer viewer, ViewerColumn column)
    {
        delegate.dispose(viewer, column);
    }
}
