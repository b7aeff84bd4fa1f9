package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens an SQL query tab (the Open SQL item).
 */
class OpenSqlListener 
  extends SelectionAdapter 
{
  /**
   * The menu is kept for the listener's lifetime; its current composite is looked up anew on every
   * selection.
   */
  OpenSqlListener(ShellMenu menu)
  {
    owner = menu;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) 
  {
    // "shellMenu" tells the shell where it was opened from.
    owner.appWindow.openSql(owner.tab.getCurrentComposite(), "shellMenu");
  }

  final ShellMenu owner;
}
