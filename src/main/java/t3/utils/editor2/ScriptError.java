/*
 * Immutable parse error holding a line offset, a column offset, a length and a message, which
 * ErrorAnnotationManager turns into a positioned annotation.
 */
package t3.utils.editor2;

public class ScriptError {
	
	/**
	 * Counted from the line of the region given to ErrorAnnotationManager; 0 means that same line.
	 */
	private final int lineOffset;
	private final int columnOffset;
	private final int length;
	private final String text;
	
	public ScriptError(int lineOffset, int columnOffset, int length, String text) {
		this.lineOffset = lineOffset;
		this.columnOffset = columnOffset;
		this.length = length;
		this.text = text;
	}
	
	public int getLineOffset() {
		return lineOffset;
	}
	

	public int getColumnOffset() {
		return columnOffset;
	}
	

	public int getLength() {
		return length;
	}
	

	public String getText() {
		return text;
	}
	

}
