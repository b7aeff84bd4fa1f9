/*
 * Reacts to a widget selection by running RemoveMappingsAction, looked up by its instance ID,
 * through the panel's command manager.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMappingsAction;

class MoveUpMenuListener extends SelectionAdapter
{
    final MaskingTabPanel panel;

    MoveUpMenuListener( MaskingTabPanel xd )
    {
        panel = xd;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        panel.commandManager.execute( RemoveMappingsAction.instanceId );
    }
}
