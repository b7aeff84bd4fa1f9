/*
 * Holds either a converted value or the export exception raised while converting it. An
 * ExportSkipException marks the result as unresolved and an ExportEmptyException marks it as
 * deferred; an error result has a null value, so toValue returns null for it.
 */
package t3.utils.al.mapping;

import t3.utils.export.ui.ExportEmptyException;
import t3.utils.export.ui.ExportException;
import t3.utils.export.ui.ExportSkipException;

class ValueResult implements ResultNode {
	private final Object value;
	private final ExportException error;

	public ValueResult(Object value, ExportException error) {
		this.value = value;
		this.error = error;
	}

	static ValueResult ofValue(Object v) {
		return new ValueResult(v, (ExportException) null);
	}

	static ValueResult ofError(ExportException e) {
		return new ValueResult(null, e);
	}

	public Object getValue() {
		return this.value;
	}

	@Override
	public Object toValue() {
		return this.value;
	}

	@Override
	public boolean hasUnresolved() {
		return this.error instanceof ExportSkipException;
	}

	@Override
	public boolean hasDeferred() {
		return this.error instanceof ExportEmptyException;
	}
}
