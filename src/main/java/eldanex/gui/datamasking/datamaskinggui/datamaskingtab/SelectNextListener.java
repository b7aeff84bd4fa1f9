/*
 * Reacts to a widget selection by moving the masking search bar to its next match.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectNextListener extends SelectionAdapter
{
    final MaskingSearchBar searchBar;

    SelectNextListener( MaskingSearchBar vd )
    {
        searchBar = vd;
    }

    @Override
    public void widgetSelected( SelectionEvent selectionEvent )
    {
        searchBar.selectNext();
    }
}
