/*
 * Holds a field's type, value, key and optional options together for use inside this package.
 */
package t3.utils.uuid;

import app.utils.document.BaseField;
import app.utils.document.DocumentField;

class FieldValue {
	BaseField type;
	Object value;
	String key;
	DocumentField options;

	FieldValue(BaseField type, Object value, String key, DocumentField options) {
		this.type = type;
		this.value = value;
		this.key = key;
		this.options = options;
	}

	/**
	 * Leaves options null, so any reader of options must handle its absence.
	 */
	FieldValue(BaseField type, Object value, String key) {
		this.type = type;
		this.value = value;
		this.key = key;
	}
}
