package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Follows the "Match full field name" box of the search bar; the next search uses the new setting.
 */
class FullFieldNameListener extends SelectionAdapter
{
	final MaskingSearchBar searchBar;
	FullFieldNameListener(MaskingSearchBar searchBar) {this.searchBar = searchBar;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Read from the box on each click; resetting matchIndex makes the next search start from
		// the beginning.
		searchBar.matchFullFieldName = searchBar.fullFieldNameButton.getSelection();
		searchBar.matchIndex = -1;
	}
}
