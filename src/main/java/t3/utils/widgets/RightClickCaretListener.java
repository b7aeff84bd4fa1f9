package t3.utils.widgets;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.pmw.tinylog.Logger;

import app.utils.gui.TextAccessor;

class RightClickCaretListener extends MouseAdapter {

	final StyledText text;

	RightClickCaretListener(StyledText text) {
		this.text = text;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		
		try {
			// Button 3 is the right mouse button in SWT.
			if (e.button != 3) {
				/* Event only handles right mouse clicks. */
				return;
			}
			
			if (SwtUtils.isWidgetDisposedOrNull(text)) {
				/* Widget is disposed or null. */
				return;
			}
			
			// get offset of mouse down
			int offset = -1;
			try {
				// An offset of -1 after this call means no character lies under the mouse.
				offset = text.getOffsetAtPoint(new Point(e.x, e.y));
			}
			catch (IllegalArgumentException e1) { /* no character under event */ }
			
			TextAccessor acc = TextAccessor.wrap(text);
			
			// if there was no character under the mouse
			if (offset==-1) {
				// Falls back to the end of the visible line at the click's height.
				int lineIndex = text.getLineIndex(e.y);
				offset = StyledTextUtils.visibleLineEnd(acc, lineIndex);
			}
			
			if (StyledTextUtils.isInSelection(acc, offset)) {
				/* If the right mouse button is pressed inside a selection, no 
				 * action is taken, so the selection is kept for the context menu. */
				return;
			}
			
			// Moves the caret only for clicks outside the selection.
			text.setCaretOffset(offset);
			
		} catch (Exception ex) {
			/* Log the exception, otherwise it is swallowed. */
			Logger.error(ex);
		}
	}
}
