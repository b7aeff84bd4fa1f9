package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommitEditorAdapter extends SelectionAdapter {
	final MaskingTabPanel2 panel;

	CommitEditorAdapter(MaskingTabPanel2 maskingTabPanel2) {
		panel = maskingTabPanel2;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Commits the editor of the panel's mapping tree when the widget is selected.
		panel.mappingTree.commitEditor();
	}
}
