/*
 * Table cell editor for an import target's database name: it reads the current name and checks
 * each new name with NameValidator before storing it.
 */
package app.utils.export.jsonimport;

import java.util.List;

import app.utils.NameValidator;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.TextEditingSupport;

class DatabaseNameEditor extends TextEditingSupport
{
	final JsonImportPanel host;
	
	public DatabaseNameEditor(JsonImportPanel host)
	{
		super(host.tableViewer);
		this.host = host;
	}

	protected Object getValue(Object element)
	{
		return ((ImportTarget)element).getDatabase();
	}

	protected void setValue(Object element, Object value)
	{
		String databaseName = (String)value;
		
		// The name is stored only if validation returns no errors; otherwise all errors are shown
		// one per line in an error dialog and the old name stays.
		List<String> errorList = NameValidator.validateDatabaseName(databaseName);
		if(errorList.isEmpty())
		{
			((ImportTarget)element).setDatabase(databaseName);
			// The row is refreshed before the host's change callback runs.
			host.tableViewer.update(element, null);
			host.onChangeCallback.run();
		}
		else MessageDialogs.showError(host.getShell(), "Invalid Database Name", String.join("\n", errorList));
	}
}
