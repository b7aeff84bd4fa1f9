/*
 * On release of the Enter key, moves keyboard focus into the owning tab's editor and then places
 * the caret at the cursor; other keys are ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyReleaseListener extends KeyAdapter {
	final AggregationStageTab owner;

	EnterKeyReleaseListener(AggregationStageTab aggregationStageTab) {
		this.owner = aggregationStageTab;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events.KeyEvent
	 * )
	 */
	@Override
	public void keyReleased(KeyEvent event) {
		if (event.keyCode == SWT.CR) {
			owner.focusEditor();
			owner.placeCaretAtCursor();
		}
	}
}
