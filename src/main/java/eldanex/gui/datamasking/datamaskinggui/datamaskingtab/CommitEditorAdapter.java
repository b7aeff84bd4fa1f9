/*
 * Runs commitEditor on the panel's mappingTree whenever the widget it listens to is selected, and
 * ignores the event details.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommitEditorAdapter extends SelectionAdapter {
	final MaskingEditorPanel panel;

	CommitEditorAdapter(MaskingEditorPanel maskingTabPanel2) {
		panel = maskingTabPanel2;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.mappingTree.commitEditor();
	}
}
