/*
 * Keeps an icon manager in step with tab selection: on each selection it tells the owner folder's
 * icon manager to switch to the source folder's selected item, and owner and source may be
 * different folders.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {
  final IconTabFolder source;
  final IconTabFolder owner;
  TabSelectionListener(IconTabFolder owner, IconTabFolder source) {
    this.owner = owner;
    this.source = source;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.iconManager.switchTo(source.getSelection());
  }
}
