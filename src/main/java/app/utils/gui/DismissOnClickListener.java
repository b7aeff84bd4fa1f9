/*
 * On a mouse down, hides the popup shell at once and disposes it 100 ms later on the parent
 * shell's display timer.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class DismissOnClickListener extends MouseAdapter
{
    final Shell shell;
    final Shell parentShell;

    DismissOnClickListener(Shell shell, Shell parentShell)
    {
        this.shell = shell;
        this.parentShell = parentShell;
    }

    @Override public void mouseDown(MouseEvent e)
    {
        // A second click after the shell is disposed does nothing.
        if (shell.isDisposed())
            return;
        shell.setVisible(false);
        Display display = parentShell.getDisplay();
        display.timerExec(100, ()-> shell.dispose());
    }
}
