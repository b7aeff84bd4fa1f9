package t3.utils.editor2;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * On double-click, selects the text between a bracket or quote pair next to the caret. If there is
 * no pair, it selects the identifier around the caret.
 */
public class DoubleClickStrategy implements ITextDoubleClickStrategy {
	protected ITextViewer viewer;
	protected int caretOffset;
	protected int startOffset;
	protected int endOffset;
	/**
	 * Even index is an opener and the next index is its closer. A quote is both its own opener and
	 * closer.
	 */
	protected static char[] BRACKET_PAIRS = { '{', '}', '(', ')', '[', ']', '\"', '\"' };
	
	@Override
	public void doubleClicked(ITextViewer viewer) {
		caretOffset = viewer.getSelectedRange().x;
		// A negative offset means there is no caret position, so nothing is selected.
		if (caretOffset < 0) {
			return;
		}
		this.viewer = viewer;
		if (!selectBracketPair()) {
			selectIdentifier();
		}
	}

	/**
	 * Indicates from the current caret offset whether a bracket pair object has
	 * been found. This method looks before and after the offset to see if an
	 * enclosing bracket set is found. If so, it sets the start and end offsets
	 * based on this bracket pair, and returns true.
	 * 
	 * @return <code>true</code> if a bracketed pair is found around the caret
	 *         offset.
	 */
	protected boolean findBracketPair() {

		// Keep track of which pair we've found if any.
		int knownStartOffset = BRACKET_PAIRS.length;
		int knownEndOffset = BRACKET_PAIRS.length;

		// Preinitialize the starting and ending offsets.
		startOffset = -1;
		endOffset = -1;

		try {
			IDocument document = viewer.getDocument();

			// Both neighbours must exist. At offset 0, or with the caret at the document end,
			// getChar throws and no pair is found.
			char c1 = document.getChar(this.caretOffset - 1);
			char c2 = document.getChar(this.caretOffset);

			// A character matching several entries keeps the last one; a quote can set both start
			// and end.
			for (int i = 0; i < BRACKET_PAIRS.length; i += 2) {
				if (c1 == BRACKET_PAIRS[i]) {
					startOffset = this.caretOffset - 1;
					knownStartOffset = i;
				}
			}
			for (int i = 1; i < BRACKET_PAIRS.length; i += 2) {
				if (c2 == BRACKET_PAIRS[i]) {
					endOffset = this.caretOffset;
					knownEndOffset = i;
				}
			}

			// The opener before the caret wins, unless the closer after it comes earlier in
			// BRACKET_PAIRS. For example, a quote then ')' searches backward from ')'.
			if ((startOffset > -1) && (knownStartOffset < knownEndOffset)) {
				endOffset = findClosingBracket(startOffset, c1, BRACKET_PAIRS[knownStartOffset + 1], document);

				if (endOffset > -1) {
					return true;
				} else {
					startOffset = -1;
					return false;
				}

			} else if (endOffset > -1) {
				startOffset = findOpeningBracket(endOffset, BRACKET_PAIRS[knownEndOffset - 1], c2, document);

				if (startOffset > -1) {
					return true;
				} else {
					endOffset = -1;
					return false;
				}

			} else {
				return false;
			}
		} catch (BadLocationException x) {
			return false;
		}
	}

	/**
	 * Indicates from the current caret offset whether an identifier has been found
	 * and sets the start and end offsets based on this identifier. This method
	 * looks before and after the offset to see if a word is found.
	 * 
	 * @return <code>true</code> unless the document could not be read.
	 */
	protected boolean findIdentifierAt() {
		// startOffset ends one before the identifier (possibly -1) and endOffset one past it; the
		// selection code adds 1 to compensate. The caret at the document end throws and gives
		// false.
		IDocument document = viewer.getDocument();

		try {
			int start = this.caretOffset;
			for (; start >= 0; start--) {
				if (!Character.isJavaIdentifierPart(document.getChar(start))) {
					break;
				}
			}
			startOffset = start;

			int end = this.caretOffset;
			int length = document.getLength();
			for (; end < length; end++) {
				if (!Character.isJavaIdentifierPart(document.getChar(end))) {
					break;
				}
			}
			endOffset = end;
			return true;
		} catch (BadLocationException x) {
			return false;
		}
	}

	/**
	 * Searches forward from the given offset for the matching closing bracket,
	 * counting nested opening brackets.
	 */
	protected int findClosingBracket(int position, char open, char close, IDocument document)
			throws BadLocationException {
		// Counts nesting depth. An opener equal to its closer (quotes) never nests, so the next
		// quote matches. Example: "(a(b)c)" searched from 0 returns 6. Returns -1 when the
		// document ends first.
		int stack = 1;
		int length = document.getLength();

		position++;
		while ((position < length) && (stack > 0)) {
			char curr = document.getChar(position);
			if ((curr == open) && (curr != close)) {
				stack++;
			} else if (curr == close) {
				stack--;
			}
			position++;
		}

		if (stack == 0) {
			// The loop has already stepped past the match.
			return position - 1;
		} else {
			return -1;
		}
	}

	/**
	 * Searches backward from the given offset for the matching opening bracket,
	 * counting nested closing brackets.
	 */
	protected int findOpeningBracket(int position, char open, char close, IDocument document)
			throws BadLocationException {
		// Backward mirror of findClosingBracket; the result is adjusted by +1 because the loop
		// steps past the match.
		int stack = 1;

		position--;
		while ((position >= 0) && (stack > 0)) {
			char curr = document.getChar(position);

			if ((curr == close) && (curr != open)) {
				stack++;
			} else if (curr == open) {
				stack--;
			}
			position--;
		}

		if (stack == 0) {
			return position + 1;
		} else {
			return -1;
		}
	}

	protected boolean selectBracketPair() {
		if (findBracketPair()) {
			// The selection excludes the brackets, so "()" selects nothing between them.
			if (startOffset == endOffset) {
				viewer.setSelectedRange(startOffset, 0);
			} else {
				viewer.setSelectedRange(startOffset + 1, endOffset - startOffset - 1);
			}
			return true;
		} else {
			return false;
		}
	}

	protected void selectIdentifier() {
		if (findIdentifierAt()) {
			// Equal offsets mean the caret is on a non-identifier character, which gives an empty
			// selection there.
			if (startOffset == endOffset) {
				viewer.setSelectedRange(startOffset, 0);
			} else {
				viewer.setSelectedRange(startOffset + 1, endOffset - startOffset - 1);
			}
		}
	}

}
