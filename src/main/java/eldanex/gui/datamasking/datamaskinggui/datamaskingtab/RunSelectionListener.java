/*
 * On each selection, toggles the given search bar.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter
{
	final MaskingSearchBar node;
	RunSelectionListener(MaskingSearchBar node) {this.node = node;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		node.toggle();
	}
}
