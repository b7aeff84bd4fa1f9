/*
 * When the watched control gains focus, asks the owning analysis tab to refresh its host.
 */
package app.docs.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class EditorFocusListener extends FocusAdapter
{
    final AnalysisTab owner;

    EditorFocusListener(AnalysisTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        this.owner.refreshHost();
    }
}
