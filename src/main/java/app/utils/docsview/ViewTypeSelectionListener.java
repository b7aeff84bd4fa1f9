/*
 * When the view-type control is selected, refreshes the view, logs the selected type and then
 * calls one view method per type: canUndo for TREE, canRedo for TABLE and canPaste for JSON. Any
 * other type gets only the refresh and the log.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewTypeSelectionListener extends SelectionAdapter {

   final DocumentViewBase view;

   ViewTypeSelectionListener(DocumentViewBase view) {
      super();
      this.view = view;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {

      view.refreshNow();

      ViewType selectedViewType = view.getSelectedViewType();
      view.logViewTypeSwitch(selectedViewType);
      
      switch (selectedViewType) {
      case TREE:
         view.canUndo();
         break;
      case TABLE:
         view.canRedo();
         break;
      case JSON:
         view.canPaste();
         break;
      default:
         break;
      }
   }

}
