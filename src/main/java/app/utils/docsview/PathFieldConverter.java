package app.utils.docsview;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import app.utils.XStreamFieldConverter;
import app.utils.document.FieldType;

/**
 * Reads and writes the path of a {@link DialogActions} holder: the root type, then one "element"
 * node per level (root to leaf) with its name and, when known, its type. Reading rebuilds the
 * interned {@link ViewLevelPath} level by level.
 */
class PathFieldConverter implements XStreamFieldConverter {

	static final Integer VERSION = 1;

	@Override
	public boolean readField(Object data, String fieldName, HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		DialogActions holder = (DialogActions) data;
		switch (fieldName) {
			case "rootType":
				// The root type starts a new path, so it has to come before any element.
				holder.path = ViewLevelPath.rootOf(FieldType.valueOf(reader.getValue()));
				return true;
			case "element":
				String name = null;
				FieldType type = null;
				// The child nodes may come in any order. A missing name or type stays null.
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					if ("name".equals(reader.getNodeName())) {
						name = reader.getValue();
					} else if ("type".equals(reader.getNodeName())) {
						type = FieldType.valueOf(reader.getValue());
					}
					reader.moveUp();
				}
				// An element without a preceding root type hangs below the default root.
				ViewLevelPath parent = holder.path != null ? holder.path : ViewLevelPath.getRoot();
				// Each element extends the path read so far, so elements must come in root-to-leaf
				// order.
				holder.path = ViewLevelPath.childTyped(parent, name, type);
				return true;
			default:
				// false marks the field as not handled here.
				return false;
		}
	}

	@Override
	public void writeField(Object data, HierarchicalStreamWriter writer, MarshallingContext context) {
		ViewLevelPath path = ((DialogActions) data).path;
		// Without a path nothing is written, and reading such data leaves holder.path unchanged.
		if (path == null) {
			return;
		}
		writer.startNode("rootType");
		writer.setValue(path.getRootType().name());
		writer.endNode();
		for (PathElement element : path.getElements()) {
			writer.startNode("element");
			writer.startNode("name");
			writer.setValue(element.getName());
			writer.endNode();
			// A level without a type has no type node, which reads back as null.
			if (element.getType() != null) {
				writer.startNode("type");
				writer.setValue(element.getType().name());
				writer.endNode();
			}
			writer.endNode();
		}
	}
}
