package app.utils.docsview;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;
import java.util.function.BiConsumer;

import app.utils.XStreamFieldConverter;

/**
 * Reads and writes the key order, hidden columns, column widths, custom column order and expanded
 * columns of a DocsTableViewState with XStream. Columns are written by their field path.
 */
class DocsTableViewStateConverter implements XStreamFieldConverter {

	static final Integer VERSION = 1;

	DocsTableViewStateConverter() {
	}

	@Override
	public boolean readField(Object data, String fieldName, HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		DocsTableViewState state = (DocsTableViewState) data;
		switch (fieldName) {
			case "keyOrder":
				// KeyOrder.valueOf throws on an unknown name, so a saved order the enum no longer
				// has makes the read fail.
				state.sortOrder = KeyOrder.valueOf(reader.getValue());
				return true;
			case "hiddenColumn":
				state.hiddenColumns.add(reader.getValue());
				return true;
			case "columnWidth":
				// Integer.valueOf throws on text that is not a number, which also makes the read
				// fail.
				readEntry(reader, (path, value) -> state.columnWidths.put(path, Integer.valueOf(value)));
				return true;
			case "columnIndex":
				readEntry(reader, (path, value) -> state.columnIndices.put(path, Integer.valueOf(value)));
				return true;
			case "expandedColumn":
				// Boolean.valueOf never throws: any text other than "true", ignoring case, reads
				// as false.
				readEntry(reader, (path, value) -> state.expandedColumns.put(path, Boolean.valueOf(value)));
				return true;
			default:
				// false tells the caller that this converter did not consume the field.
				return false;
		}
	}

	/**
	 * Reads a "path" and a "value" child; an entry missing either is dropped.
	 */
	private void readEntry(HierarchicalStreamReader reader, BiConsumer<String, String> target) {
		String path = null;
		String value = null;
		// Children other than path and value are skipped. A repeated path or value child
		// overwrites the earlier one.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("path".equals(reader.getNodeName())) {
				path = reader.getValue();
			} else if ("value".equals(reader.getNodeName())) {
				value = reader.getValue();
			}
			reader.moveUp();
		}
		if (path != null && value != null) {
			target.accept(path, value);
		}
	}

	@Override
	public void writeField(Object data, HierarchicalStreamWriter writer, MarshallingContext context) {
		DocsTableViewState state = (DocsTableViewState) data;
		if (state.sortOrder != null) {
			writer.startNode("keyOrder");
			writer.setValue(state.sortOrder.name());
			writer.endNode();
		}
		for (String path : state.hiddenColumns) {
			writer.startNode("hiddenColumn");
			writer.setValue(path);
			writer.endNode();
		}
		writeEntries(writer, "columnWidth", state.columnWidths);
		writeEntries(writer, "columnIndex", state.columnIndices);
		writeEntries(writer, "expandedColumn", state.expandedColumns);
	}

	/**
	 * Values are written with String.valueOf, which is the text readField parses back into Integer
	 * and Boolean.
	 */
	private void writeEntries(HierarchicalStreamWriter writer, String nodeName, Map<String, ?> entries) {
		for (Map.Entry<String, ?> entry : entries.entrySet()) {
			writer.startNode(nodeName);
			writer.startNode("path");
			writer.setValue(entry.getKey());
			writer.endNode();
			writer.startNode("value");
			writer.setValue(String.valueOf(entry.getValue()));
			writer.endNode();
			writer.endNode();
		}
	}
}
