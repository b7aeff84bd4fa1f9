package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.TaskType;

/**
 * Opens a task window of the fixed task type for the menu tab's current target.
 */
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
    owner.appWindow.openTask(
      type,
      owner.tab.getCurrentComposite());
  }

  final ShellMenu owner;
  final TaskType type;
}
