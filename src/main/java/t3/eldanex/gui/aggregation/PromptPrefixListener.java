/*
 * Reacts to selection in the stage editor's operator combo: when the last item is chosen, the
 * combo text is replaced by a single dollar sign.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

class PromptPrefixListener extends SelectionAdapter {
	final AggregationStageEditor owner;

	PromptPrefixListener(AggregationStageEditor aggregationStageEditor) {
		this.owner = aggregationStageEditor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
	 * .SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (owner.operatorCombo.getSelectionIndex() == owner.operatorCombo.getItemCount() - 1) {
			owner.operatorCombo.setText("$");
			// Start and end both equal the text length, 1 here, so the caret sits after the dollar
			// sign with nothing selected.
			owner.operatorCombo.setSelection(new Point(owner.operatorCombo.getText().length(), owner.operatorCombo.getText().length()));
		}
	}
}
