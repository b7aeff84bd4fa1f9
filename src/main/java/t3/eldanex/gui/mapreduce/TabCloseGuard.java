package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;

import app.utils.Validatable;

/**
 * Cancels out tab close request if it contains a {@linkplain Validatable} control that is in invalid state. 
 */
class TabCloseGuard extends CTabFolder2Adapter {

  /**
   * Owning map-reduce tab.
   */
  final MapReduceTab owner; 
  
  TabCloseGuard(MapReduceTab owner) {
    this.owner = owner;
  }
    
  /**
   * Vetoes closing a tab whose control is Validatable and reports an invalid state; all other tabs
   * close normally.
   */
  public void close(CTabFolderEvent event) {
    if (event.item instanceof CTabItem) {
      CTabItem tab = (CTabItem) event.item;
      // Setting doit to false cancels the close, so the invalid tab stays open.
      if (tab.getControl() instanceof Validatable && ! ((Validatable)tab.getControl()).isValid2())
        event.doit = false;
    }
  }
}
