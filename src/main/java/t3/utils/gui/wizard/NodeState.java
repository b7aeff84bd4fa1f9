/*
 * Pairs a page-changing listener with its event as a JFace SafeRunnable; running it delivers that
 * event to that listener, and SafeRunnable supplies the default handling of any exception thrown.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.util.SafeRunnable;

class NodeState extends SafeRunnable
{

    final IPageChangingListener listener;
    final PageChangingEvent event;
    final DialogHelper dialogHelper;

    NodeState(DialogHelper dialogHelper, IPageChangingListener listener, PageChangingEvent event)
    {
        this.dialogHelper = dialogHelper;
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run()
    {
        listener.handlePageChanging(event);
    }

}
