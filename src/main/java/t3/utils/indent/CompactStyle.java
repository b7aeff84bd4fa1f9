/*
 * Export style with empty newline and indent, giving single-line output.
 */
package t3.utils.indent;

public class CompactStyle extends ExportContext {

	@Override
	public String newline() {
		return "";
	}

	@Override
	public String indent() {
		return "";
	}
}
