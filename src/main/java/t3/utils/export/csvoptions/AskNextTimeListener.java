/*
 * Selection handler that records on the owning dialog that the target path should be asked about
 * next time, setting its update mode to ASK_NEXT_TIME and turning autoUpdate on together.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.TargetUpdateMode;

class AskNextTimeListener extends SelectionAdapter
{
    final TargetPathUpdateDialog owner;

    AskNextTimeListener(TargetPathUpdateDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.updateMode = TargetUpdateMode.ASK_NEXT_TIME;
        owner.autoUpdate = true;
    }
}
