/*
 * Static helpers that change the indentation of a text widget, reached through TextAccessor.
 * indentLine prefixes every line touched by the selection with getTabs() spaces. indentLines and
 * indentSelection strip one indentation level from each line instead. insertIndent puts spaces at
 * the caret. Each line-based method edits through replaceRange, which rewrites only the changed
 * middle of a range. It then reselects the shifted text, keeping the selection direction by
 * comparing the caret with the selection start. The StyledText wrappers log any exception instead
 * of passing it on.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.custom.StyledText;
import org.pmw.tinylog.Logger;

public class TextIndenter {
	public static void indentLine(TextAccessor widget) {
		// Selection x is the start offset and y the end offset. getTextRange is used throughout
		// with an inclusive end offset.
		int selectionStart = widget.getSelection().x;
		int selectionLength = widget.getSelection().y - selectionStart;
		// When the caret sits at the start, the selection was made backwards. It is restored with
		// a negative length at the end.
		boolean moveSelectionStart = widget.getCaretOffset() == selectionStart;

		// Find range of full lines covered by the current selection,
		// leaving out a newline at the very end of the selection
		String textBefore = "";
		if (selectionStart > 0) {
			textBefore = widget.getTextRange(0, selectionStart - 1);
		}
		int lineStartStart = textBefore.lastIndexOf('\n');
		lineStartStart = (lineStartStart==-1) ? 0 : lineStartStart + 1;
		int lineEndStart = selectionStart + selectionLength;
		// This drops a newline that ends the selection, so the following line is not indented too.
		if ((lineEndStart > 0) && widget.getText().charAt(lineEndStart - 1) == '\n') {
			lineEndStart--;
		}
		String lines = widget.getTextRange(lineStartStart, lineEndStart - 1);

		// Replace range with indented version of the same text
		String linesIndented = indentString(widget.getTabs()) + lines.replace("\n", "\n" + indentString(widget.getTabs()));
		replaceRange(widget, lineStartStart, lineEndStart - lineStartStart, linesIndented);
		// The first line's indent is taken off because the selection start itself moves by
		// getTabs(). For example, with 2 tabs, text "ab\ncd\n" and selection 1 to 6, the lines are
		// "ab\ncd" and become "  ab\n  cd". lengthDiff is 9-5-2=2, so the new selection runs from
		// 3 for length 7.
		int lengthDiff = linesIndented.length() - lines.length() - widget.getTabs();
		int newSelectionLength = selectionLength + lengthDiff;

		// Move selection to match previous selection range
		if (!moveSelectionStart) {
			widget.setSelection(selectionStart + widget.getTabs(), newSelectionLength);
		} else {
			widget.setSelection(selectionStart + widget.getTabs() + newSelectionLength, -newSelectionLength);
		}
	}

	public static void indentLines(TextAccessor widget) {
		// Despite the name, this removes one indentation level from every line the selection
		// touches.
		int selectionStart = widget.getSelection().x;
		int selectionEnd = widget.getSelection().y;
		boolean moveSelectionStart = widget.getCaretOffset() == selectionStart;
		String text = widget.getText();

		// Get range of full lines containing the current selection
		int lastNewLine = text.lastIndexOf('\n', selectionStart - 1);
		// Starting at selectionEnd-1 means a selection that ends right after a newline stops at
		// that newline rather than taking in the next line.
		int nextNewLine = text.indexOf('\n', Math.max(selectionEnd - 1, selectionStart));
		int lineStartStart = (lastNewLine==-1) ? 0 : lastNewLine+1;
		int lineEndStart = (nextNewLine==-1) ? text.length() : nextNewLine+1;
		// Hit only when the range is empty.
		if (lineEndStart <= lineStartStart)		// Empty text. Nothing to do.
			return;

		// Process existing lines text
		String lines = widget.getTextRange(lineStartStart, lineEndStart - 1);
		// The lookbehind split keeps each newline attached to its line, so joining the pieces
		// rebuilds the range exactly.
		List<String> linesList = new ArrayList<>(Arrays.asList(lines.split("(?<=\n)")));
		List<String> linesStripped = new ArrayList<>();
		List<Pair<Integer, Integer>> strippedRanges = new ArrayList<>();
		int range_offset = lineStartStart;
		for (String line : linesList) {
			String stripped = stripIndent(line, widget.getTabs());
			int rangeStart = range_offset;
			int rangeEnd = range_offset + line.length() - stripped.length();
			range_offset += line.length();
			linesStripped.add(stripped);
			// Each pair holds the old-text offsets of the characters stripped from one line. The
			// pairs come out ascending, which is what adjustOffset validates.
			strippedRanges.add(new Pair<>(rangeStart, rangeEnd));
		}

		// Replace range with stripped version of the same text
		replaceRange(widget, lineStartStart, lineEndStart - lineStartStart, String.join("", linesStripped));

		// Get new  selection range and move selection to this new range
		int newSelectionStart = adjustOffset(selectionStart, strippedRanges);
		int newSelectionEnd = adjustOffset(selectionEnd, strippedRanges);
		int newSelectionLength = newSelectionEnd - newSelectionStart;
		if (!moveSelectionStart) {
			widget.setSelection(newSelectionStart, newSelectionLength);
		} else {
			widget.setSelection(newSelectionEnd, -newSelectionLength);
		}
	}

	// Replace only the part of the range that differs from the existing text
	private static void replaceRange(TextAccessor widget, int start, int length, String newText) {
		// With zero length nothing is read, because an inclusive range would otherwise end before
		// its start.
		String prefix = commonPrefix(newText, length == 0 ? "" : widget.getTextRange(start, start + length - 1));
		if (!prefix.isEmpty()) {
			start += prefix.length();
			length -= prefix.length();
			newText = newText.substring(prefix.length());
		}
		// The suffix is matched only on what is left after the prefix is removed, so the two never
		// overlap. For example, "ab" becoming "  ab" turns into inserting "  " at the start with
		// length 0.
		String suffix = commonSuffix(newText, length == 0 ? "" : widget.getTextRange(start, start + length - 1));
		if (!suffix.isEmpty()) {
			length -= suffix.length();
			newText = newText.substring(0, newText.length() - suffix.length());
		}

		widget.replaceRange(start, length, newText);
	}
	private static String commonPrefix(String s1, String s2) {
		return StringUtils.getCommonPrefix(s1, s2);
	}
	private static String commonSuffix(String s1, String s2) {
		// The common suffix is the common prefix of the two reversed strings, reversed back.
		return StringUtils.reverse(commonPrefix(StringUtils.reverse(s1), StringUtils.reverse(s2)));
	}

	//# Strip existing indentation from string if it exists and can be matched
	private static String stripIndent(String line, int tab) {
		// This strips either up to tab-1 spaces followed by a tab character, or up to tab spaces.
		// With tab 4, six leading spaces lose four, and "  \t" is removed whole.
		return line.replaceAll(String.format("^(( ){0,%d}\t|( ){0,%d})", tab-1, tab), "");
	}

	//# Find new offset after reducing content of ranges [start, end].
	// Ranges must be sorted.
	private static int adjustOffset(int offset, List<Pair<Integer, Integer>> ranges) {
		int last = 0;
		for (Pair<Integer, Integer> range : ranges) {
			Validate.isTrue(range.getFirst() >= last);
			Validate.isTrue(range.getSecond() >= range.getFirst());
			last = range.getSecond();
		}

		List<Pair<Integer, Integer>> before = new ArrayList<>();
		List<Pair<Integer, Integer>> after = new ArrayList<>();
		for (Pair<Integer, Integer> range : ranges) {
			// Ranges that end at or before the offset shift it left by their full width. The first
			// range after it snaps the offset to its start when the offset falls inside it.
			if (range.getSecond() <= offset) {
				before.add(range);
			} else {
				after.add(range);
			}
		}
		if (!after.isEmpty()) {
			Pair<Integer, Integer> range = after.get(0);
			if (range.getFirst() <= offset) {
				offset = range.getFirst();
			}
		}
		for (Pair<Integer, Integer> range : before) {
			offset -= range.getSecond() - range.getFirst();
		}
		return offset;
	}

	public static void indentSelection(TextAccessor widget) {
		indentLines(widget);
	}

	public static void insertIndent(TextAccessor widget) {
		int range = widget.getCaretOffset();
		// The caret is read first, and the spaces are inserted there without replacing any
		// selected text.
		widget.replaceRange(range, 0, indentString(widget.getTabs()));
		widget.setSelection(range + widget.getTabs(), 0);
	}

	// ---------------- wrappers --------------------------------------------
	public static void indentLineIn(StyledText widget) {
		try {
			// TextAccessor.wrap adapts the StyledText. Any failure is logged so the calling key or
			// menu handler does not see an exception.
			indentLine(TextAccessor.wrap(widget));
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}
	
	public static void indentLinesIn(StyledText widget) {
		try {
			indentLines(TextAccessor.wrap(widget));
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public static void indentSelectionIn(StyledText widget) {
		try {
			indentSelection(TextAccessor.wrap(widget));
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public static void insertIndentIn(StyledText widget) {
		try {
			insertIndent(TextAccessor.wrap(widget));
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	// ######### UTILS #########################################################
	private static String indentString(int lvl) {
		// The indent is always spaces, never tab characters, and its width is the widget's tab
		// setting.
		return StringUtils.repeat(' ', lvl);
	}
}
