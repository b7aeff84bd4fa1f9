/*
 * Adapts a FieldNode to the AliasedFieldDescriptor interface, taking the display name from the
 * node's column name, the type from the node, and the name from the given alias.
 */
package t3.utils.al.mapping;

import t3.veltavio.settings.AliasedFieldDescriptor;
import app.utils.document.FieldType;
import app.utils.mongoimport.FieldNode;

class PlaceholderField implements AliasedFieldDescriptor {
	final FieldNode field;
	final String name;

	PlaceholderField(FieldNode field, String name) {
		this.field = field;
		this.name = name;
	}

	@Override
	public String getDisplayName() {
		return this.field.getColumn().getColumnName();
	}

	@Override
	public FieldType getType() {
		return this.field.getType();
	}

	@Override
	public String getName() {
		return this.name;
	}
}
