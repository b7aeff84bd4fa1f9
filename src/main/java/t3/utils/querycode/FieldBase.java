/*
 * Keeps the cursor state for generated source: a stack of indent widths, the current column, a
 * line counter, queued lines, imports and thrown types. append splits text at '\n' and sends each
 * break through flushLine. flushLine writes the queued lines, a platform newline and the current
 * indent, then resets the column and counts the line.
 */
package t3.utils.querycode;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import t3.utils.indent.ExportContext;
import t3.utils.settings.EditorTextSettings;

/**
 * Tracks indentation, line numbers and imports while source code is written
 * into a StringBuilder.
 */
public class FieldBase extends ExportContext {

	@Override
	public String newline() {
		return System.lineSeparator();
	}

	@Override
	public String indent() {
		return StringUtils.repeat(" ", currentIndent());
	}

	private Stack indentStack = new Stack();

	@Override
	public void increaseIndent() {
		// The new level builds on the top of the stack, e.g. a tab width of 4 over an indent of 8
		// pushes 12.
		this.indentStack.push(currentIndent() + EditorTextSettings.getInstance().getEditorTabWidth());
	}

	@Override
	public void decreaseIndent() {
		// Popping an empty Stack throws EmptyStackException, so every call must pair with an
		// earlier increaseIndent or reset.
		this.indentStack.pop();
	}

	// indents the following lines up to the current column
	@Override
	public void reset() {
		this.indentStack.push(this.column);
	}

	private int currentIndent() {
		// An empty stack means column 0.
		return this.indentStack.empty() ? 0 : (Integer) this.indentStack.peek();
	}

	/**
	 * Starts at 1, so it counts lines begun rather than line breaks written.
	 */
	private int lineCount = 1;

	private int column = 0;

	@Override
	public void append(
			final StringBuilder buff,
			final String text) {
		int lastPosition = 0;
		for (int i = 0; i < text.length(); i++) {
			final char x = text.charAt(i);
			// E.g. "ab\ncd" appends "ab", flushes the line, then appends "cd" and adds 2 to the
			// column. Text before a break does not move the column, because flushLine resets it.
			if (x == '\n') {
				buff.append(text.substring(lastPosition, i));
				flushLine(buff);
				lastPosition = i + 1;
			}
		}
		if (lastPosition < text.length()) {
			buff.append(text.substring(lastPosition));
			this.column += (text.length() - lastPosition);
		}

	}

	public int getLineCount() {
		return this.lineCount;
	}

	private Queue pendingLines = new LinkedList();

	public void queueLine(String text) {
		this.pendingLines.add(text);
	}

	public void flushLine(StringBuilder buff) {
		while (!this.pendingLines.isEmpty()) {
			// Queued lines are written back to back with no separator, ahead of the newline.
			buff.append(this.pendingLines.poll());
		}
		buff.append(newline());
		buff.append(indent());
		// The column becomes the indent width to match the spaces just written.
		this.column = currentIndent();
		this.lineCount += 1;
	}

	// the imports are sorted when they are read
	private Set imports = new HashSet();

	public void addImport(
			String qualifiedClassName) {
		imports.add(qualifiedClassName);
	}

	public Stream getImports() {
		// HashSet has no order, so sorting here gives stable output; duplicate names were already
		// merged by the set.
		return imports.stream().sorted();
	}

	// the exception types the generated code declares in its throws clause
	private Set thrownTypes = new HashSet();

	public void addThrows(
			String exceptionName) {
		thrownTypes.add(exceptionName);
	}

	public Stream getThrows() {
		return thrownTypes.stream().sorted();
	}

}
