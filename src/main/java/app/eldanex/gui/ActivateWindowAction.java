/*
 * Activates the application shell, then opens the shell menu's window dialog on that same shell.
 */
package app.eldanex.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

class ActivateWindowAction extends Action
{
    final ShellMenu app;

    ActivateWindowAction(ShellMenu parent)
    {
        app = parent;
    }

    @Override
    public void run()
    {
        final Shell shell = AppWindow.getShell();

        shell.setActive();
        app.appWindow.openDialog(shell);
    }
}
