/*
 * On selection, commits any open editor in the mapping tree of the given panel.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandSelectionListener extends SelectionAdapter
{
	final MaskingTabPanel panel;
	ExpandSelectionListener(MaskingTabPanel panel) {this.panel = panel;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		panel.mappingTree.commitEditor();
	}
}
