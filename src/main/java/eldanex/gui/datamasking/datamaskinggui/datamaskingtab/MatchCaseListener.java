package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Follows the "Match case" box of the search bar; the next search uses the new setting.
 */
class MatchCaseListener extends SelectionAdapter
{
	final MaskingSearchBar searchBar;
	MatchCaseListener(MaskingSearchBar searchBar) {this.searchBar = searchBar;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		searchBar.matchCase = searchBar.matchCaseButton.getSelection();
		// With no current position, the next Enter runs a new search instead of stepping through
		// matches found under the old setting.
		searchBar.matchIndex = -1;
	}
}
