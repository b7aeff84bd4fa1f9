/*
 * On a format change, reloads the owner's table from the type registry of the selected database,
 * then refreshes the table and updates the buttons.
 */
package t3.eldanex.gui.migration;

import java.util.function.Consumer;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.SqlTypeRegistry;

class FormatChangeListener implements Consumer<SqlFormat> {
	final SqlTypeEditorDialog owner;

	/**
	 * Constructor
	 */
	FormatChangeListener(SqlTypeEditorDialog nodeState) {
		this.owner = nodeState;
	}

	public void onFormatChanged(SqlFormat sqlFormat) {
		// The passed format is not used; the combo's current item selects the registry.
		SqlTypeRegistry mappings = owner.databases.get(owner.databaseCombo.getSelectedItem());
		owner.tableViewer.setInput(mappings.getAllObjects());
		owner.tableViewer.refresh();
		owner.updateButtonStates();
	}

	@Override
	public void accept(SqlFormat t) {
		onFormatChanged(t);
	}
}
