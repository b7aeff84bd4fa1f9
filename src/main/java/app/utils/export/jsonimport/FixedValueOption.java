package app.utils.export.jsonimport;

import app.utils.FileLocation;

/**
 * A tool option that is passed with a fixed value, e.g. --writeConcern {w:0}.
 */
class FixedValueOption extends ToolOption {

	/**
	 * Set once at construction and final, so it never changes.
	 */
	final String value;

	FixedValueOption(AbstractImportTab owner, String name, String shortCode, String description, boolean selected, String value) {
		super(owner, name, shortCode, description, selected);
		this.value = value;
	}

	@Override
	public FileLocation copy() {
		return new FileLocation(key, value);
	}
}
