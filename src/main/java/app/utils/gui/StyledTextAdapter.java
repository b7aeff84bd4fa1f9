/*
 * Adapts a StyledText widget to TextAccessor so editing code can read, replace and select text by
 * character offsets.
 */
package app.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * An adapter around StyledText, with delegate methods to read and/or replace a text selection and its contents.
 */
class StyledTextAdapter implements TextAccessor
{
	final StyledText textWidget;

	StyledTextAdapter(StyledText textWidget)
	{
		this.textWidget = textWidget;
	}

	@Override
	public String getTextRange(int from, int count)
	{
		return textWidget.getText(from, count);
	}

	@Override
	public String getText()
	{
		return textWidget.getText();
	}

	@Override
	public void replaceRange(int from, int existingCount, String newText)
	{
		textWidget.replaceTextRange(from, existingCount, newText);
	}

	@Override
	public Point getSelection()
	{
		// SWT returns the selection as a Point whose x is the start offset and y the end offset,
		// not a length.
		return textWidget.getSelection();
	}

	@Override
	public void setSelection(int from, int count)
	{
		// Unlike getSelection, this takes a start offset and a character count; for example, (4,
		// 3) selects offsets 4 to 6.
		textWidget.setSelectionRange(from, count);
	}

	@Override
	public int getCaretOffset()
	{
		return textWidget.getCaretOffset();
	}

	@Override
	public int getCharCount()
	{
		return textWidget.getCharCount();
	}

	@Override
	public int getLineCount()
	{
		return textWidget.getLineCount();
	}

	@Override
	public int getLineStart(int line)
	{
		// Line indexes are zero-based; the result is the character offset where that line begins.
		return textWidget.getOffsetAtLine(line);
	}

	@Override
	public int getTabs()
	{
		return textWidget.getTabs();
	}
}
