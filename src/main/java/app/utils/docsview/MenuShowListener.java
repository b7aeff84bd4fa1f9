/*
 * Menu hooks for a view: showing the menu asks the view to fill it, and hiding the menu clears the
 * accelerator of every item on it.
 */
package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.columns.ViewerEventHandler;

class MenuShowListener implements ViewerEventHandler {

   final DocumentViewBase view;

   MenuShowListener(DocumentViewBase view) {
      this.view = view;
   }

   @Override
   public void menuShown(Menu menu) 
   {
      view.fillMenu(menu);
   }

   @Override
   public void menuHidden(Menu menu) 
   {
      MenuItem[] items = menu.getItems();
      for (final MenuItem item : items) 
      {
         // Setting SWT.NONE removes each item's key binding, so the accelerators set while the
         // menu is shown do not stay on after it closes.
         item.setAccelerator( SWT.NONE);
      }
   }

}
