/*
 * Renames a view from the tree. It checks that the view has a database and a connection, asks for
 * the new name in a dialog, and rejects names already in use. It then starts a background
 * CreateViewTask, with a RenameViewCallback that updates the UI.
 */
package eldanex.mongodb.app;

import org.eclipse.jface.dialogs.InputDialog;
import org.jetbrains.annotations.NotNull;

import app.eldanex.gui.AppWindow;
import t3.utils.task.AbstractDbTask;
import t3.utils.task.TaskRunner;
import app.utils.connman.Connection3;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.DatabaseNode;

public class DocumentViewer {
	/**
	 * A null view returns silently; the other guard failures are reported through
	 * onCollectionError and return without opening the dialog.
	 */
	static void renameView(AppWindow appWindow, ViewNode view) {
		if(view == null)
			return;
		
		DatabaseNode database = view.getDatabase();
		if(database == null) {
			appWindow.onCollectionError(new Exception("Couldn't determine database of this view"));
			return;
		}
		
		Connection3 connection = view.getConnection();
		if(connection == null) {
			appWindow.onCollectionError(new Exception("Currently not connected"));
			return;
		}
		
		// The last argument is the dialog's input validator; with null, any entered text,
		// including an empty string, is accepted.
		var dialog = new InputDialog(
			AppWindow.getShell(), 
			"Rename View", 
			"Rename view '" + database.getName() + "." + view.getName() + "' to:", 
			view.getName(), 
			null
		);
		
		// Cancel or closing the dialog returns without any change.
		if(dialog.open() != InputDialog.OK)
			return;

		String newValue = dialog.getValue();
		// Refuses a name that a view or collection of this database already has before any task
		// starts.
		if(database.findFunction(newValue) != null || database.hasCollectionOrView(newValue)) {
			appWindow.onCollectionError(new Exception("A view or collection with the name '" + newValue + "' already exists."));
			return;
		}
		
		// The RenameViewCallback runs after the view task.
		TaskRunner.startThread(
			createViewTask(view, connection, database, newValue), null, 
			new RenameViewCallback(view, newValue, appWindow, connection, database)
		);
	}
	
	@NotNull
	private static AbstractDbTask createViewTask(ViewNode view, Connection3 connection, DatabaseNode database, String newValue) {
		return new CreateViewTask(connection, database, view, newValue);
	}
}
