/*
 * Selection handler whose TaskType is fixed when it is built; each selection asks the AppWindow
 * held by its ShellMenu to open a task of that type.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.TaskType;

class OpenWindowSelectionListener 
  extends SelectionAdapter
{
  OpenWindowSelectionListener(ShellMenu menu, TaskType taskType)
  {
    owner = menu;
    type = taskType;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) 
  {
    // The new task works on the connection tree's selection.
    owner.appWindow.openTask(type);
  }

  final ShellMenu owner;
  final TaskType type;
}
