/*
 * Wraps one page-changed listener call together with its event as a JFace SafeRunnable. When it is
 * run through SafeRunner, an exception from the listener goes to the SafeRunnable handler instead
 * of propagating.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.util.SafeRunnable;

class PageChangedSafeRunnable extends SafeRunnable {

    final IPageChangedListener listener;
    final PageChangedEvent event;

    final DialogHelper helper;

    PageChangedSafeRunnable(
            final DialogHelper helper,
            final IPageChangedListener listener,
            final PageChangedEvent event) {
        this.helper = helper;
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        this.listener.pageChanged(this.event);
    }
}
