/*
 * Lets the user choose export options and exports a list of connections as URI strings, either to
 * the clipboard or to a file. Connections come in through addConnections, which fills the shared
 * connections list and refreshes the table; the user can then prune the list with a context menu
 * or a remove shortcut. Both export paths first pass the list to the connection manager's
 * resolveSrvEntries on a worker thread, which hands back a list or null. The result is turned into
 * text by toUriStrings, reading the checkboxes on the display thread, and is then delivered. The
 * seedlist checkbox is created only when the manager is modal.
 */
package app.utils.connman;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.Clipboard2;
import app.utils.NamedThread;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.features.PolicyReader;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ExportConnectionsDialog extends BaseDialog2 {
	
	private Button includeExtensions;
	Button includePasswords;
	private Button includeFolders;
	private Button convertSeedlist;
	Button includeUsername;
	private final ConnectionManager connectionManager;
	private int lastIndex;
	private final List connections = new ArrayList();
	protected ConnectionListPanel connectionTree;
	
	public ExportConnectionsDialog(Shell shell, ConnectionManager connectionManager) {
		super(shell);
		this.connectionManager = connectionManager;
		setTitle("Export Connections");
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Id 0 exports to a file, 11 to the clipboard and 1 cancels, matching the ids in
		// createButtonsForButtonBar; any other id is ignored.
		switch(buttonId) {
			case 0:
				exportToFile();
				break;
			
			case 11:
				exportToClipboard();
				break;
				
			case 1:
				cancelPressed();
				break;
		}
	}

	public void exportToClipboard() {
		// The callback comes from resolveSrvEntries, which runs on a worker thread, so the copy
		// and the messages are posted through asyncExec. The code reports a null list as a failed
		// seedlist conversion and leaves the dialog open.
		exportConnections((Consumer<List>) (connections) -> {

			Display.getDefault().asyncExec(() -> {
				if(connections != null) {
					Clipboard2.copyText(serializeConnections(connections));
					MessageDialogs.showInformation(getShell(), "Export to Clipboard", "Successfully exported connection(s) to clipboard.");
					close();
				} else {
					MessageDialogs.showInformation(getShell(), "Export to Clipboard", "Error exporting connections:\n\nUnable to convert DNS Seedlist Connections to Standard format");
				}
			});
		});
	}
	
	private void exportToFile() {
		Logger.debug("Export pressed");
		
		String saveAs = new FileSaveDialog(getShell(), "Export connections to...").setFileName("Dataforge_Connection_URI_Export.uri").addFilters(ConnectionDefaults.SUPPORTED_TYPES).saveFile();
		// Null means the save dialog was cancelled, so nothing is resolved or written.
		if (saveAs == null)
			return;

		exportConnections((Consumer<List>) (connections) -> {
			if(connections != null) {
				
				String content = serializeConnections(connections);
				Logger.debug("Export to file: " + saveAs);
				
				// The write runs on its own thread. Its outcome is shown on the parent shell
				// because this dialog is closed right after the thread starts and may already be
				// gone.
				new NamedThread(() -> {
					try (PrintStream out = new PrintStream(new FileOutputStream(saveAs))) {
						out.print(content);
						
						Display.getDefault().asyncExec(() -> {
							Shell parentShell = getParentShell();
							if(parentShell != null && !parentShell.isDisposed()) {
								MessageDialog.openInformation(parentShell, "Export to File", "Successfully exported connection settings to:\n" + TextUtils2.truncateLeft(saveAs, 120, "... "));
							}
						});

					} catch (Exception ex) {
						Logger.error(ex);
						Display.getDefault().asyncExec(() -> {
							Shell parentShell = getParentShell();
							if(parentShell != null && !parentShell.isDisposed()) {
								MessageDialog.openInformation(parentShell, "Export to File", "Error exporting connections:\n\n" + ex.getMessage());
							}
						});
					}
				}, "connectionExport").start();
				
				// Closes without waiting for the write; the messages above check that the parent
				// shell is still alive instead.
				SwtUtils.syncExecOnDisplay(this::close);
			} else {
				// On the failure path the dialog stays open, so the options can be changed and the
				// export tried again.
				Display.getDefault().asyncExec(() -> 
					MessageDialogs.showInformation(getShell(), "Export to Clipboard", "Error exporting connections:\n\nUnable to convert DNS Seedlist Connections to Standard format"));
			}

		});
	}

	/**
	 * Appends to any connections already listed, so two calls keep both batches, duplicates
	 * included. The table is refreshed only once the dialog area exists.
	 */
	public void addConnections(Collection connections) {
		this.connections.addAll(connections);
		afterCreate();
	}
	
	@Override
	protected void afterCreate() {
		if (connectionTree != null) {
			connectionTree.getViewer().setInput(connections);
			
			// Only a modal manager creates the seedlist box. A tick is kept only while seedlist
			// connections remain, and the box is greyed out once none are left, e.g. after the
			// last one is removed.
			if(connectionManager.isModal()) {
				if(convertSeedlist.getSelection()) {
					convertSeedlist.setSelection(hasSeedlistConnections());
				}
				convertSeedlist.setEnabled(hasSeedlistConnections());
			}
		}
	}
	
	private void exportConnections(Consumer callback) {
		// The box state is read here, before the worker starts; a null box, as in the non-modal
		// case, means no conversion.
		boolean convert = convertSeedlist != null && convertSeedlist.getSelection();
		new NamedThread(() -> connectionManager.resolveSrvEntries(connections, convert, getShell(), callback), "Connection Manager: Get Connection Info to Export").start();
	}
	
	private String serializeConnections(List connections) {
		// A one-element array lets the lambda pass its result out, since a lambda cannot assign a
		// local. The checkboxes are read inside syncExecOnDisplay because SWT widgets are tied to
		// the display thread.
		final String[] serialized = new String[1];

		SwtUtils.syncExecOnDisplay(() ->
			serialized[0] = connectionManager.toUriStrings(connections, includeUsername.getSelection(), includePasswords.getSelection(), includeFolders.getSelection(), 
					includeExtensions != null && includeExtensions.getSelection()));
		
		return serialized[0];
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		composite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).marginSize(10,10).build());
		composite.setLayoutData(ConnectionDefaults.defaultLayoutData().build());
		
		Composite grp = new Composite(composite, SWT.NONE);
		grp.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0,0,0,10).columns(1).build());
		includeUsername = new Button(grp, SWT.CHECK);
		includeUsername.setText("Include &username");
		includeUsername.setSelection(true);
		includeUsername.addSelectionListener(new ExportUsernameToggleListener(this));
		includePasswords = new Button(grp, SWT.CHECK);
		includePasswords.setText("Include &passwords");
		includePasswords.setSelection(false);
		// Password export stays unticked and is locked when policy disables showing passwords.
		includePasswords.setEnabled(!PolicyReader.isPasswordDisplayDisabled());
		
		includeFolders = new Button(grp, SWT.CHECK);
		includeFolders.setText("Include &folders");
		includeFolders.setSelection(false);
	
		includeExtensions = new Button(grp, SWT.CHECK);
		includeExtensions.setText("Include Dataforge &extensions (e.g. SSH configuration)");
		includeExtensions.setSelection(true);
		
		// Because this box exists only in modal mode, other code null-checks convertSeedlist or
		// tests isModal before using it.
		if(connectionManager.isModal()) {
			convertSeedlist = new Button(grp, SWT.CHECK);
			convertSeedlist.setText("Convert DNS Seedlist Connections to Standard Format");
			convertSeedlist.setSelection(false);
			convertSeedlist.setEnabled(hasSeedlistConnections());
		}
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("The following connection settings will be exported:");

		connectionTree = new ConnectionListPanel(composite);
		Control lTree = connectionTree;

		lTree.setLayoutData(LayoutDataBuilder.create()
				.alignment(GridData.FILL, GridData.FILL)
				.span(1, 1)
				.grab(true, true)
				.build());
		
		connectionTree.setMapper(connectionManager::findConnection);

		Menu menu = new Menu(connectionTree.getTable());
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText("Remove from list");
		menuItem.addSelectionListener(new RemoveSelectedListener(this));
		connectionTree.getTable().setMenu(menu);

		// The remove shortcut calls removeSelected directly, alongside the context menu entry.
		ShortcutTable directory = new ShortcutTable();
		directory.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).onTrigger(this::removeSelected);
		ShortcutListeners.attachKeyListeners(connectionTree.getTable(), directory);

		return composite;
	}
	
	final void removeSelected() {
		IStructuredSelection iss = (IStructuredSelection) connectionTree.getViewer().getSelection();
		if (iss.isEmpty()) {
			return;
		}
		List l = iss.toList();
		// The first selected row's index is taken before the removal, so the selection can move to
		// the row that slides into its place.
		int n = connections.indexOf(iss.getFirstElement());
		l.forEach(connections::remove);
		afterCreate();

		// With nothing left, Export to File and the table are disabled, and focus moves to Cancel.
		if (connections.isEmpty()) {
			getButton(0).setEnabled(false);
			connectionTree.getTable().setEnabled(false);
			getButton(1).setFocus();
		} else {
			// Clamping keeps the index in range when the tail is removed: with three rows and
			// index 2 removed, two remain and min(2, 1) selects index 1, the new last row.
			connectionTree.getViewer().setSelection(new StructuredSelection(connections.get(Math.min(n, connections.size() - 1))));
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Export to Clipboard is the default button, yet focus is moved to Export to File later by
		// an async call, which does nothing if that button is absent.
		createButton(parent, 11, "Export to Clipboard", true);
		createButton(parent, 0, "Export to File", false);
		createButton(parent, 1, "Cancel", false);
		
		SwtUtils.asyncExecIfAlive(Display.getDefault(), () -> {
			if (getButton(0) != null) {
				getButton(0).setFocus();
			}
		});
	}
	
	/**
	 * Returns true as soon as one listed connection reports isSharedConnection; an empty list
	 * gives false, which disables the seedlist box.
	 */
	private boolean hasSeedlistConnections() {
		for(Object j : connections) {
			Connection2 con = (Connection2) j;
			if(con.isSharedConnection()) { return true; }
		}
		return false;
	}
}
