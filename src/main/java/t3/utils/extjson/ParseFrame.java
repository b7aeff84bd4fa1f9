package t3.utils.extjson;

import app.utils.document.BaseField;
import app.utils.document.DocumentField;

/**
 * Frames start incomplete; markComplete only ever sets the flag and nothing here clears it.
 */
class ParseFrame {
	DocumentField field;
	BaseField fieldSchema;
	int arrayIndex = 0;
	int elementCount = 0;
	boolean complete;

	ParseFrame(DocumentField field, BaseField fieldSchema) {
		this.field = field;
		this.fieldSchema = fieldSchema;
		this.complete = false;
	}

	public void markComplete() {
		this.complete = true;
	}
}
