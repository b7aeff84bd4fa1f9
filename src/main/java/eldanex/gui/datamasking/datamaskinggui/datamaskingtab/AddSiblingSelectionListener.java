/*
 * Turns a widget selection into a run of the add-sibling-field action, looked up by its ID through
 * the editor panel's history, so the step is recorded there.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingFieldAction;

class AddSiblingSelectionListener extends SelectionAdapter
{
    final MaskingEditorPanel panel;

    AddSiblingSelectionListener( MaskingEditorPanel dz )
    {
        panel = dz;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        panel.history.execute( AddSiblingFieldAction.ID );
    }
}
