/*
 * Makes numberEqualButton and fuzzyButton exclusive: selecting numberEqualButton clears and
 * disables fuzzyButton, and clearing it enables fuzzyButton again without reselecting it.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExclusiveCheckListener extends SelectionAdapter {
	final CompareDialog dialog;

	ExclusiveCheckListener(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent se0) {
		if (dialog.numberEqualButton.getSelection()) {
			dialog.fuzzyButton.setSelection(false);
			dialog.fuzzyButton.setEnabled(false);
		} else {
			dialog.fuzzyButton.setEnabled(true);
		}
	}
}
