package t3.utils.editor2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.pmw.tinylog.Logger;

/**
 * On a new line, repeats the indentation of the current line, adds one level after an opening
 * bracket, and puts a closing bracket that directly follows the caret on a line of its own.
 * Indentation is made of spaces, tabWidth per level.
 */
public class AutoIndentStrategy implements IAutoEditStrategy {

	private final int tabWidth;

	public AutoIndentStrategy(int tabWidth) {
		this.tabWidth = tabWidth;
	}

	@Override
	public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
		// Only pure insertions that end in a line delimiter are handled; replacing a selection or
		// typing other text passes through unchanged.
		if (command.length != 0 || command.text == null
				|| TextUtilities.endsWith(document.getLegalLineDelimiters(), command.text) == -1) {
			return;
		}

		try {
			int offset = command.offset;
			IRegion line = document.getLineInformationOfOffset(offset);
			String lineText = document.get(line.getOffset(), offset - line.getOffset());
			// The indent is the leading spaces and tabs of the text before the caret, copied as
			// they are, tabs included.
			String indent = lineText.substring(0, lineText.length() - StringUtils.stripStart(lineText, " \t").length());

			String before = lineText.trim();
			// 0 stands for "no character".
			char last = before.isEmpty() ? 0 : before.charAt(before.length() - 1);
			boolean opens = last == '{' || last == '[' || last == '(';

			int lineEnd = line.getOffset() + line.getLength();
			String rest = document.get(offset, lineEnd - offset).trim();
			char next = rest.isEmpty() ? 0 : rest.charAt(0);
			boolean closes = next == '}' || next == ']' || next == ')';

			StringBuilder text = new StringBuilder(command.text).append(indent);
			if (opens) {
				text.append(StringUtils.repeat(' ', tabWidth));
				// Example with indent "  ", tabWidth 4 and the caret between "{" and "}": the text
				// becomes a newline, 6 spaces, a newline and 2 spaces, so "}" lines up with the
				// opening line.
				if (closes) {
					// The caret stays on the indented middle line, the bracket moves below it.
					command.caretOffset = offset + text.length();
					command.shiftsCaret = false;
					text.append(command.text).append(indent);
				}
			}
			command.text = text.toString();
		} catch (BadLocationException ex) {
			// On a bad offset the command is left as typed.
			Logger.debug(ex, "Auto indent failed");
		}
	}
}
