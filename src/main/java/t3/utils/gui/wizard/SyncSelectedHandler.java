/*
 * SWT layout that stacks every child of a composite on the same rectangle: the client area shrunk
 * by the margins on each side. Its preferred size is the largest child width and height plus both
 * margins, raised to the minimums and overridden by any given hint. applyInsetBounds and
 * setInsetLocation apply the same inset to a single control.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class SyncSelectedHandler extends Layout
{

    public int marginWidth = 0;
    public int marginHeight = 0;
    public int minWidth = 0;
    public int minHeight = 0;
    final DialogHelper dialogHelper;

    public SyncSelectedHandler(DialogHelper dialogHelper, int marginWidth, int marginHeight,
            int minWidth, int minHeight)
    {
        this.dialogHelper = dialogHelper;
        this.marginWidth = marginWidth;
        this.marginHeight = marginHeight;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    @Override
    public Point computeSize(Composite composite, int wHint, int hHint, boolean changed)
    {
        // When both hints are given they are returned as is, with no margin or minimum applied.
        if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
            return new Point(wHint, hHint);

        Point outsize = null;
        Control[] children = composite.getChildren();
        // With no children the current client area is used instead, so an empty composite keeps
        // its present size.
        if (children.length > 0)
        {
            outsize = new Point(0, 0);
            for (Control ch : children)
            {
                Point child_out_size = ch.computeSize(wHint, hHint, changed);
                outsize.x = Math.max(outsize.x, child_out_size.x);
                outsize.y = Math.max(outsize.y, child_out_size.y);
            } // end for(Control ch : children)

            // Margins count on both sides: children at most 100x40 with margins 5 and 3 give
            // 110x46.
            outsize.x += 2 * marginWidth;
            outsize.y += 2 * marginHeight;
        }
        else
        {
            Rectangle rec = composite.getClientArea();
            outsize = new Point(rec.width, rec.height);
        }

        // Minimums apply after the margins; a single given hint then overrides its axis, even
        // below the minimum.
        outsize.x = Math.max(outsize.x, minWidth);
        outsize.y = Math.max(outsize.y, minHeight);
        if (wHint != SWT.DEFAULT)
            outsize.x = wHint;
        if (hHint != SWT.DEFAULT)
            outsize.y = hHint;
        return outsize;
    } // end public Point computeSize(Composite composite, int wHint, int hHint, boolean changed)

    public Rectangle getInsetClientArea(Composite composite)
    {
        Rectangle rec = composite.getClientArea();

        // E.g. a 200x100 client area with margins 10 and 5 gives x 10, y 5, width 180, height 90.
        rec.x += marginWidth;
        rec.y += marginHeight;
        rec.width -= 2 * marginWidth;
        rec.height -= 2 * marginHeight;

        return rec;
    }

    @Override
    public void layout(Composite composite, boolean changed)
    {
        Rectangle size = getInsetClientArea(composite);

        Control[] children = composite.getChildren();
        for (Control ch : children)
        {
            // Every child gets identical bounds, so they overlap; which one shows depends on
            // visibility and z-order.
            ch.setBounds(size);
        }
    }

    /**
     * Sets the control's bounds to the inset client area of its parent.
     */
    public void applyInsetBounds(Control ch)
    {
        Rectangle rec = getInsetClientArea(ch.getParent());
        ch.setBounds(rec);
    }

    public void setInsetLocation(Control ch)
    {
        // Moves only the origin to the margin offsets; the size is kept, unlike applyInsetBounds.
        ch.setLocation(marginWidth, marginHeight);
    }
}
