package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A new field type in the search bar invalidates the current position, like an edit of the name.
 */
class FilterComboListener extends SelectionAdapter
{
	final MaskingSearchBar searchBar;
	FilterComboListener(MaskingSearchBar searchBar) {this.searchBar = searchBar;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// -1 means no current match, so the next search starts over.
		searchBar.matchIndex = -1;
	}
}
