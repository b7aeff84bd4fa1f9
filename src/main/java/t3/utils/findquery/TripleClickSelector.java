/*
 * Selects all text in the styled text when a mouse press has a click count of 3; single and double
 * clicks are left alone.
 */
package t3.utils.findquery;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TripleClickSelector extends MouseAdapter {
	
	final QueryTabBase panel;
	final StyledText text;
	
	TripleClickSelector(QueryTabBase panel, StyledText text) {
		this.text = text;
		this.panel = panel;
	}

	public void mouseDown(MouseEvent e) {
		if (e.count == 3) {
			text.invokeAction(ST.SELECT_ALL);
		}
	}
}
