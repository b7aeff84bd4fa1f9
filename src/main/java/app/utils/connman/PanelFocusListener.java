package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * When the URI option is selected, deselects the manual option and
 * enables and focuses the URI text.
 */
class PanelFocusListener extends SelectionAdapter
{
    final NewConnectionDialog panel;

    PanelFocusListener(NewConnectionDialog panel) 
    {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) 
    {
        // Acts only when the URI radio ends up selected; selecting another control through this
        // listener changes nothing.
        if (panel.uriRadio.getSelection())
        {
            // The manual radio is cleared by hand so only one option stays selected.
            panel.manualRadio.setSelection(false); 
            panel.uriText.setEnabled(true);
            panel.uriText.setFocus();
        }
    }
}
