/*
 * Writes an ObjectId as a Python ObjectId call over its quoted 24-character hex string, which
 * rebuilds the same id, and registers the bson.objectid import.
 */
package t3.utils.shell;

import org.bson.types.ObjectId;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class ObjectIdSerializer extends AbstractValueWriter {
	final PythonValueFormatter writer;

	ObjectIdSerializer(PythonValueFormatter writer) {
		this.writer = writer;
	}

	@Override
	public void write(final Object value, StringBuilder buffer, final OutputMode mode) {
		ObjectId objectId = (ObjectId) value;
		writer.addImport("bson.objectid.ObjectId");
		appendText(buffer, "ObjectId(" + writer.quote(objectId.toHexString()) + ")");
	}
}
