/*
 * Wraps an ExportTarget, appends strings each followed by one '\n', and counts characters written
 * by String.length plus one per newline; close closes the target.
 */
package t3.utils.sqlexport;

import java.io.IOException;

import t3.utils.export.sinks.ExportTarget;

class NodeState {
	long charsWritten = 0;
	private final ExportTarget writer;

	public NodeState(ExportTarget writer) {
		this.writer = writer;
	}

	public long getCharsWritten() {
		return charsWritten;
	}

	final void writeNewline() throws IOException {
		this.writer.append('\n');
		this.charsWritten += 1;
	}

	final void writeLine(final String s) throws IOException {
		this.writer.append(s);
		this.charsWritten += s.length();
		writeNewline();
	}

	public void close() throws IOException {
		this.writer.close();
	}
}
