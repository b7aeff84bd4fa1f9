/*
 * Labels type mapping rows: a custom string is used when present, and otherwise the SQL type is
 * rendered in the native form of the format selected in the owner's combo; any other element gets
 * an empty label.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.ExportObjectRef;

class SqlStatementLabelProvider extends ColumnLabelProvider {
	final SqlTypeEditorDialog owner;

	/**
	 * Constructor
	 */
	SqlStatementLabelProvider(SqlTypeEditorDialog nodeState) {
		super();
		this.owner = nodeState;
	}

	@Override
	public String getText(Object element) {
		if(!(element instanceof ExportObjectRef)) {
			return "";
		}

		ExportObjectRef ref = (ExportObjectRef) element;
		if(ref.getObject().hasCustomString()) {
			return ref.getObject().getCustomString();
		}

		SqlFormat format = owner.databaseCombo.getSelectedItem();
		return ref.getObject().getSqlType().toNativeDisplayString(format);
	}
}
