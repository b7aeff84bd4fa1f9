/*
 * Redoes the last undone step in the editor panel's history, then fires a model change so views
 * show the redone state.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RedoSelectionListener extends SelectionAdapter
{
    final MaskingEditorPanel panel;

    RedoSelectionListener( MaskingEditorPanel dz )
    {
        panel = dz;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        panel.history.redo();
        panel.model.fireChange();
    }
}
