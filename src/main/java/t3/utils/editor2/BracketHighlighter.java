package t3.utils.editor2;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import t3.utils.gui.theming.Theme;

/**
 * Frames the bracket next to the caret and its matching bracket. Brackets inside strings and
 * comments are not matched.
 */
class BracketHighlighter {

	private static final String OPENING = "([{";
	private static final String CLOSING = ")]}";

	private final Color frameColor = Theme.resolveColor("editor.bracket-match", new RGB(160, 160, 160));
	private final CaretListener caretListener = e -> update();
	private final PaintListener paintListener = e -> paint(e.gc);

	private ContentAssistHelper editor;
	private StyledText widget;
	private boolean enabled = true;
	/**
	 * Model offsets of the two brackets, or null when nothing is framed.
	 */
	private int[] match;

	void install(ContentAssistHelper editor) {
		// Detaching first lets install be called again without adding the listeners twice.
		detach();
		this.editor = editor;
		this.widget = editor.getViewer().getTextWidget();
		widget.addCaretListener(caretListener);
		widget.addPaintListener(paintListener);
	}

	void detach() {
		if (widget != null && !widget.isDisposed()) {
			clear();
			widget.removeCaretListener(caretListener);
			widget.removePaintListener(paintListener);
		}
		widget = null;
		editor = null;
	}

	void clear() {
		match = null;
		if (widget != null && !widget.isDisposed()) {
			widget.redraw();
		}
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			update();
		} else {
			clear();
		}
	}

	private void update() {
		int[] old = match;
		match = enabled && editor != null ? findMatch() : null;
		// Redraws only when a frame appears, moves or disappears, so caret moves through plain
		// text paint nothing.
		if (widget != null && !widget.isDisposed() && (old != null || match != null)) {
			widget.redraw();
		}
	}

	private int[] findMatch() {
		IDocument document = editor.getDocument();
		int caret = modelOffset(widget.getCaretOffset());
		// A negative model offset means the caret position has no counterpart in the model.
		if (document == null || caret < 0) {
			return null;
		}
		try {
			// The bracket before the caret wins over the one after it.
			for (int offset : new int[] {caret - 1, caret}) {
				if (offset < 0 || offset >= document.getLength() || isStringOrComment(document, offset)) {
					continue;
				}
				char c = document.getChar(offset);
				int open = OPENING.indexOf(c);
				int close = CLOSING.indexOf(c);
				if (open >= 0) {
					// The scan starts on the bracket itself, so the depth is 1 there. For "(a(b))"
					// scanned from 0 the depths run 1, 2, 1, 0 and the match is at 5.
					int other = scan(document, offset, OPENING.charAt(open), CLOSING.charAt(open), 1);
					// An unbalanced bracket frames nothing, not even itself.
					return other < 0 ? null : new int[] {offset, other};
				}
				if (close >= 0) {
					int other = scan(document, offset, CLOSING.charAt(close), OPENING.charAt(close), -1);
					return other < 0 ? null : new int[] {other, offset};
				}
			}
		} catch (BadLocationException ex) {
			return null;
		}
		return null;
	}

	private int scan(IDocument document, int start, char same, char other, int step) throws BadLocationException {
		int depth = 0;
		for (int i = start; i >= 0 && i < document.getLength(); i += step) {
			char c = document.getChar(i);
			// Only the two bracket characters are checked for their partition, because no other
			// character changes the depth.
			if ((c == same || c == other) && isStringOrComment(document, i)) {
				continue;
			}
			if (c == same) {
				depth++;
			} else if (c == other) {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	private static boolean isStringOrComment(IDocument document, int offset) throws BadLocationException {
		String type = document.getPartition(offset).getType();
		// Partition types are compared by name; any other type counts as code.
		return type.equals("__string_closed") || type.equals("__singleline_comment")
				|| type.equals("__multiline_comment");
	}

	private void paint(GC gc) {
		if (match == null) {
			return;
		}
		gc.setForeground(frameColor);
		for (int offset : match) {
			int widgetOffset = widgetOffset(offset);
			// Offsets inside collapsed sections map to -1 and are not painted.
			if (widgetOffset >= 0 && widgetOffset < widget.getCharCount()) {
				Rectangle bounds = widget.getTextBounds(widgetOffset, widgetOffset);
				// Subtracting one from width and height keeps the frame inside the character cell.
				gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			}
		}
	}

	private int modelOffset(int widgetOffset) {
		if (editor.getViewer() instanceof ITextViewerExtension5) {
			return ((ITextViewerExtension5) editor.getViewer()).widgetOffset2ModelOffset(widgetOffset);
		}
		return widgetOffset;
	}

	private int widgetOffset(int modelOffset) {
		if (editor.getViewer() instanceof ITextViewerExtension5) {
			return ((ITextViewerExtension5) editor.getViewer()).modelOffset2WidgetOffset(modelOffset);
		}
		return modelOffset;
	}
}
