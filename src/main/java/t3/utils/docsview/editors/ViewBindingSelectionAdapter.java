package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that applies the edit
 * of the dialog's editor.
 */
class ViewBindingSelectionAdapter extends SelectionAdapter
{
   final MultilineEditorDialog host;

   ViewBindingSelectionAdapter( MultilineEditorDialog panel )
   {
      host = panel;		
   }

   @Override
   public void widgetSelected( SelectionEvent evt ) {
      // Applies the edit to the host dialog's editor; the event is not used.
      host.editor.toggleWordWrap();
   }
}
