/*
 * Reacts to any widget selection by asking the owning DataMaskingTab to add units picked through a
 * dialog.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionPanel extends SelectionAdapter
{
    final DataMaskingTab dataMaskingTab;

    CollectionPanel( DataMaskingTab dmt )
    {
        dataMaskingTab = dmt;
    }

    @Override
    public void widgetSelected( SelectionEvent event )
    {
        dataMaskingTab.addUnitsFromDialog();
    }

}
