/*
 * Focus adapter that passes each focus-gained event on to the focus listener held by its ShellTabs
 * delegate. Focus-lost events fall to the adapter's empty default.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusForwardingListener extends FocusAdapter
{
    final ShellTabs delegate;

    FocusForwardingListener(ShellTabs delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void focusGained(FocusEvent e) {
        delegate.focusListener.focusGained(e);
    }
}
