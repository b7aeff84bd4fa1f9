package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enter in the field name box searches when there is no current position (after an edit), and
 * otherwise moves to the next match; Shift+Enter moves to the previous one.
 */
class SearchKeyListener extends KeyAdapter
{
	final MaskingSearchBar searchBar;
	SearchKeyListener(MaskingSearchBar searchBar) {this.searchBar = searchBar;}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Only Enter and keypad Enter are handled. Other keys keep their normal behaviour.
		if (e.keyCode != SWT.CR && e.keyCode != SWT.KEYPAD_CR)
			return;
		// Stops the text field's own handling of Enter.
		e.doit = false;
		if (searchBar.matchIndex < 0)
			searchBar.search();
		else if ((e.stateMask & SWT.SHIFT) != 0)
			searchBar.selectPrevious();
		else
			searchBar.selectNext();
	}
}
