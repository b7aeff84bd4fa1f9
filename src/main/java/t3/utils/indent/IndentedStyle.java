/*
 * Export style using the platform line separator and four spaces per indent level. decreaseIndent
 * stops at zero, so the level never goes negative, and reset returns it to zero.
 */
package t3.utils.indent;

import com.google.common.base.Strings;

public class IndentedStyle extends ExportContext {

	protected int indentLevel = 0;
	protected final String indentUnit = "    ";

	@Override
	public String newline() {
		return System.lineSeparator();
	}

	@Override
	public void increaseIndent() {
		indentLevel++;
	}

	@Override
	public void decreaseIndent() {
		indentLevel = Math.max(0, indentLevel - 1);
	}

	@Override
	public void reset() {
		indentLevel = 0;
	}

	@Override
	public String indent() {
		return Strings.repeat(indentUnit, indentLevel);
	}
}
