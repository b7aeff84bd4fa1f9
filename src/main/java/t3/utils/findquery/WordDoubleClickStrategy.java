/*
 * Word-wise caret movement and selection for a StyledText, built on the findWord lookup inherited
 * from JFace's DefaultTextDoubleClickStrategy. Each public method copies the widget text into a
 * fresh Document, asks findWordBoundary for a target offset, and applies that offset as the caret
 * or as a selection end; a null widget makes every method a no-op. findWordBoundary returns -1
 * when no word region is found or the caret position is undefined. In that case the two move
 * methods and selectToPreviousWord step one character, while selectToNextWord leaves the selection
 * unchanged.
 */
package t3.utils.findquery;

import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.custom.StyledText;

public class WordDoubleClickStrategy extends DefaultTextDoubleClickStrategy {
	private final StyledText textWidget;

	public WordDoubleClickStrategy(StyledText textWidget) {
		this.textWidget = textWidget;
	}

	public void selectWord() {
		if (textWidget == null) {
			return;
		}

		// The start of the current selection is the offset that gets looked up.
		int caretOffset = textWidget.getSelection().x;
		if (caretOffset < 0) {
			return;
		}

		IDocument document = new Document();
		document.set(textWidget.getText());

		IRegion region = findWord(document, caretOffset);
		if (region != null) {
			textWidget.setSelection(region.getOffset(), region.getOffset() + region.getLength());
		}
	}

	public void moveToNextWord() {
		if (textWidget == null) {
			return;
		}

		IDocument doc = new Document();
		doc.set(textWidget.getText());

		int nextWordOffset = findWordBoundary(doc, textWidget, textWidget.getCaretOffset(), Direction.RIGHT);
		if (nextWordOffset >= 0) {
			textWidget.setSelection(nextWordOffset);
		} else {
			textWidget.setSelection(textWidget.getCaretOffset() + 1);
		}
	}

	public void moveToPreviousWord() {
		if (textWidget == null) {
			return;
		}

		IDocument doc = new Document();
		doc.set(textWidget.getText());

		int previousWordOffset = findWordBoundary(doc, textWidget, textWidget.getCaretOffset(), Direction.LEFT);
		if (previousWordOffset >= 0) {
			textWidget.setSelection(previousWordOffset);
		} else {
			textWidget.setSelection(textWidget.getCaretOffset() - 1);
		}
	}

	public void selectToNextWord() {
		if (textWidget == null) {
			return;
		}

		IDocument doc = new Document();
		doc.set(textWidget.getText());

		int nextWordOffset = findWordBoundary(doc, textWidget, textWidget.getCaretOffset(), Direction.RIGHT);
		if (nextWordOffset >= 0) {
			// An existing selection keeps its start as the anchor; otherwise the caret is the
			// anchor.
			if (textWidget.getSelectionCount() > 0) {
				textWidget.setSelection(textWidget.getSelection().x, nextWordOffset);
			} else {
				textWidget.setSelection(textWidget.getCaretOffset(), nextWordOffset);
			}
		}
	}

	public void selectToPreviousWord() {
		if (textWidget == null) {
			return;
		}

		IDocument doc = new Document();
		doc.set(textWidget.getText());

		int previousWordOffset = findWordBoundary(doc, textWidget, textWidget.getCaretOffset(), Direction.LEFT);
		if (previousWordOffset >= 0) {
			if (textWidget.getSelectionCount() > 0) {
				// The selection end away from the caret stays the anchor, and the new caret is placed
				// at the earlier word offset.
				textWidget.setSelection(
						textWidget.getCaretOffset() == textWidget.getSelection().x
								? textWidget.getSelection().y : textWidget.getSelection().x, 
						previousWordOffset
				);
			} else {
				textWidget.setSelection(textWidget.getCaretOffset(), previousWordOffset);
			}
		} else {
			// When no boundary is found, the selection extends one character to the left of the
			// caret.
			textWidget.setSelection(textWidget.getCaretOffset(), textWidget.getCaretOffset() - 1);
		}
	}

	/**
	 * Looks up the word at caretOffset but classifies it by the widget's caret, and the two differ
	 * in the recursion from previousWordStart. At START, RIGHT goes to the word end and LEFT goes
	 * to the previous word start. At MIDDLE, RIGHT goes to the word end and LEFT to this word's
	 * start. At END, RIGHT moves one character and LEFT goes to the word start.
	 */
	private int findWordBoundary(IDocument doc, StyledText textWidget, int caretOffset, Direction direction) {
		IRegion wordRegion = findWord(doc, caretOffset);
		if (wordRegion != null) {
			TextPosition position = caretPositionIn(textWidget, wordRegion);

			if (position == TextPosition.START) {
				return direction == Direction.RIGHT ? nextWordEnd(wordRegion) : previousWordStart(doc, caretOffset);
			} else if (position == TextPosition.MIDDLE) {
				return direction == Direction.RIGHT ? nextWordEnd(wordRegion) : wordRegion.getOffset();
			} else if (position == TextPosition.END) {
				return direction == Direction.RIGHT ? textWidget.getCaretOffset() + 1 : wordRegion.getOffset();
			}
		}
		return -1;
	}

	private int previousWordStart(IDocument doc, int caretOffset) {
		// At offset 0 there is nothing to the left, so 0 is returned.
		if (caretOffset - 1 < 0) {
			return 0;
		}

		int offset = caretOffset - 1;
		// A letter or digit before the caret is looked up again one character to the left; any
		// other character is stepped over alone, so a caret at 5 with a '.' at 4 returns 4.
		if (Character.isLetterOrDigit(textWidget.getText().charAt(offset))) {
			return findWordBoundary(doc, textWidget, offset, Direction.LEFT);
		}
		return offset;
	}

	private int nextWordEnd(IRegion wordRegion) {
		//if stopped inside a word go to end of word, otherwise to next character
		if (Character.isLetterOrDigit(textWidget.getText().charAt(textWidget.getCaretOffset()))
				|| textWidget.getText().charAt(textWidget.getCaretOffset()) == ' ') {
			// A space at the caret also counts, so the target becomes the region end: with region
			// offset 4 and length 3, that is 7.
			return wordRegion.getOffset() + wordRegion.getLength();
		} else {
			return textWidget.getCaretOffset() + 1;
		}
	}

	private TextPosition caretPositionIn(StyledText textWidget, IRegion wordRegion) {
		if (textWidget == null || wordRegion == null) {
			return TextPosition.UNDEFINED;
		}
		// With region offset 4 and length 3, caret 4 is START and caret 7 is END, any caret beyond
		// 7 is UNDEFINED, and any other caret below 7, including one before 4, is MIDDLE.
		if (textWidget.getCaretOffset() == wordRegion.getOffset()) {
			return TextPosition.START;
		} else if (textWidget.getCaretOffset() < wordRegion.getOffset() + wordRegion.getLength()) {
			return TextPosition.MIDDLE;
		} else if (textWidget.getCaretOffset() == wordRegion.getOffset() + wordRegion.getLength()) {
			return TextPosition.END;
		} else {
			return TextPosition.UNDEFINED;
		}
	}
}
