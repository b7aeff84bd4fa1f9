package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog whose size and location can be set before it opens.
 */
public abstract class BaseWizardDialog extends WizardDialog
{
    /**
     * Size asked for before the shell exists; null leaves the size to the pages.
     */
    private Point requestedSize = null;

    /**
     * Location asked for before the shell exists; null leaves the placement to JFace.
     */
    private Point requestedLocation = null;

    protected BaseWizardDialog(Shell parentShell, IWizard newWizard)
    {
        super(parentShell, newWizard);
    }

    /**
     * Sets the size of the dialog, in pixels; before the dialog opens it becomes its initial size.
     */
    public void setSize(int width, int height)
    {
        // Kept even after the shell exists, so getInitialSize returns it if JFace asks again.
        requestedSize = new Point(width, height);
        // Disposed shells are skipped, because SWT throws on calls to a disposed widget.
        if (getShell() != null && !getShell().isDisposed())
        {
            getShell().setSize(width, height);
        }
    }

    /**
     * Sets the location of the dialog on the display; before the dialog opens it becomes its
     * initial location.
     */
    public void setLocation(int x, int y)
    {
        requestedLocation = new Point(x, y);
        if (getShell() != null && !getShell().isDisposed())
        {
            getShell().setLocation(x, y);
        }
    }

    @Override
    protected Point getInitialLocation(Point initialSize)
    {
        if (requestedLocation != null)
        {
            // A copy, so a caller changing the returned point cannot alter the stored request.
            return new Point(requestedLocation.x, requestedLocation.y);
        }
        return super.getInitialLocation(initialSize);
    }

    @Override
    protected Point getInitialSize()
    {
        if (requestedSize != null)
        {
            // A copy, for the same reason as the location.
            return new Point(requestedSize.x, requestedSize.y);
        }
        return super.getInitialSize();
    }
}
