/*
 * Labels an export unit by the table its mapping exports, adding how many further tables the
 * mapping's schema holds.
 */
package t3.eldanex.gui.migration;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.model.MappingSchema;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;

class ExportTableTextProvider extends ColumnLabelProviderBase {
	final ExportContext treePanel;
	final MigrationToSqlTab treeOwner;

	/**
	 * Constructor
	 */
	ExportTableTextProvider(ExportContext treePanel, MigrationToSqlTab owner) {
		super(treePanel);
		this.treePanel = treePanel;
		this.treeOwner = owner;
	}

	@Override
	public String getText(Object element) {
		ExportUnit node = (ExportUnit) element;
		// A null element gives null text, and a unit without a mapping shows "empty".
		if(node == null) {
			return null;
		}

		SqlSchemaMapping mapping = node.getMongoSchemaMapping();
		if(mapping == null) {
			return "empty";
		}

		MappingSchema catalog = mapping.getSchema();
		int tableCount = catalog.getTables().size();
		// Example: a schema with 3 tables whose mapping table is orders gives exports table
		// 'orders' (+2 more); with one table the suffix is left off.
		String text = "exports table '" + mapping.getTable().getName() + "'";
		if(tableCount > 1) {
			text += " (+" + (tableCount - 1) + " more)";
		}
		return text;
	}
}
