package t3.utils.indent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import app.utils.IntPair;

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
		position = builder.length();
	}

	/* ------------------------------------------------------------ positions recorded while writing */

	/** Length of the output written through append so far. */
	private int position = 0;
	private int markStart = 0;
	private final ArrayList<IntPair> markers = new ArrayList<>();
	private final ArrayList<Integer> lineOffsets = new ArrayList<>(List.of(0));
	private final ArrayList<IntPair> labels = new ArrayList<>();
	private final Map<Object, Integer> openLabels = new IdentityHashMap<>();
	private int startOffset = -1;
	private int endOffset = -1;

	public int getPosition() {
		return position;
	}

	public int getMarkStart() {
		return markStart;
	}

	public void setMarkStart(int markStart) {
		this.markStart = markStart;
	}

	/** Start and end of every marked value, in the order they were closed. */
	public ArrayList<IntPair> getMarkers() {
		return markers;
	}

	/** A new line starts at the given offset. */
	public void setLineStart(int offset) {
		lineOffsets.add(offset);
	}

	/** Offsets at which the lines of the output start, the first line at 0. */
	public ArrayList<Integer> getLineOffsets() {
		return lineOffsets;
	}

	public int getLineCount() {
		return lineOffsets.size();
	}

	/** A labelled value (e.g. a document field) starts at the offset. */
	public void markStart(Object value, int offset) {
		openLabels.put(value, offset);
		if (startOffset < 0) {
			startOffset = offset;
		}
	}

	/** The labelled value ends at the offset; its range is added to the labels. */
	public void markEnd(Object value, int offset) {
		Integer start = openLabels.remove(value);
		labels.add(new IntPair(start == null ? offset : start, offset));
		endOffset = offset;
	}

	public ArrayList<IntPair> getLabels() {
		return labels;
	}

	/** Offset of the first labelled value, or -1. */
	public int getStartOffset() {
		return startOffset;
	}

	/** Offset at which the last labelled value ended, or -1. */
	public int getEndOffset() {
		return endOffset;
	}

}
