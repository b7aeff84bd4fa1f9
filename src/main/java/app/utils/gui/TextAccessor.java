/*
 * Gathers the text, selection, caret, line and tab queries and the range replacement that callers
 * need into one interface. wrap adapts a StyledText to it.
 */
package app.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

public interface TextAccessor {
	public String getTextRange(int offset, int length);

	public String getText();

	public void replaceRange(int offset, int length, String text);

	public Point getSelection();

	public void setSelection(int start, int end);

	public int getCaretOffset();

	public int getLineCount();

	public int getCharCount();

	public int getTabs();

	public int getLineStart(int line);

	/**
	 * Each call returns a new adapter around the given widget.
	 */
	public static TextAccessor wrap(StyledText st) {
		return new StyledTextAdapter(st);
	}
}
