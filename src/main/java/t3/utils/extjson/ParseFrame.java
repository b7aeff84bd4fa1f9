package t3.utils.extjson;

import app.utils.document.BaseField;
import app.utils.document.DocumentField;

/**
 * Frames start incomplete; finish only ever sets the flag and nothing here clears it.
 */
class ParseFrame {
	DocumentField node;
	BaseField parent;
	int commaCount = 0;
	int valueCount = 0;
	boolean complete;

	ParseFrame(DocumentField node, BaseField parent) {
		this.node = node;
		this.parent = parent;
		this.complete = false;
	}

	public void finish() {
		this.complete = true;
	}
}
