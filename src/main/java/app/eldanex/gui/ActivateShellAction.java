/*
 * A JFace action that, when run, brings the application window's shell to the front and then opens
 * a dialog on it through DialogLauncher.
 */
package app.eldanex.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.proxy.DialogLauncher;

class ActivateShellAction extends Action
{
  ActivateShellAction(ShellMenu menu)
  {
    owner = menu;
  }
  
  @Override
  public void run() 
  {
    Shell shell = AppWindow.getShell();
    shell.setActive();
    DialogLauncher.open(shell);
  }

  final ShellMenu owner;
}
