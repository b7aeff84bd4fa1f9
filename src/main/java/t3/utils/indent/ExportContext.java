package t3.utils.indent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Writer style base.
 *
 * Users supply a StringBuilder.
 * The style provides newline and indentation text.
 */
public abstract class ExportContext {

	/**
	 * Compact returns empty strings here; indented returns the line separator and repeated indent
	 * units.
	 */
	public abstract String newline();
	public abstract String indent();

	/** Optional: increase indentation level. Default = no-op. */
	public void increaseIndent() {}

	/** Optional: decrease indentation level. Default = no-op. */
	public void decreaseIndent() {}

	/** Optional: reset internal state. Default = no-op. */
	public void reset() {}

	/**
	 * Column and line are only stored here; nothing in this class updates them.
	 */
	private int column = 0;

	/**
	 * Column tracking.
	 */
	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	private int lineNumber = 0;

	/**
	 * Line tracking.
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	/** Collected lines. */
	private ArrayList lines = new ArrayList();

	/**
	 * Returns the live list itself, so callers add to it directly.
	 */
	public ArrayList getLines() {
		return lines;
	}

	private Map refIds = new HashMap();
	private Map labelIds = new HashMap();

	public Map getRefIds() {
		return refIds;
	}
	public Map getLabelIds() {
		return labelIds;
	}

	/**
	 * A repeated ref replaces its earlier id, since the map keeps the last put.
	 */
	public void registerRef(Object ref, int id) {
		refIds.put(ref, id);
	}
	public void registerLabel(Object label, int id) {
		labelIds.put(label, id);
	}

	/**
	 * Append raw text to StringBuilder.
	 * No indentation or newline is added.
	 */
	public void append(StringBuilder builder, String text) {
		builder.append(text);
	}

}
