package t3.eldanex.gui.popup;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.repo.LocalRepository;
import t3.utils.gui.dialogs.TextInputDialog;
import t3.utils.widgets.DirectoryChooser;

class AddRepositoryListener extends SelectionAdapter {

	final MyResourcesPane owner;

	AddRepositoryListener(MyResourcesPane owner) {
		this.owner = owner;
	}

	/**
	 * Cancelling either the name dialog or the directory chooser returns before any repository is
	 * created.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Ask for the new name
		InputDialog dlg = new TextInputDialog(AppWindow.getShell(),
			"Select name",
			"Select name for the new local repository.",
			null, input -> null);
		if (dlg.open() != Window.OK) {
			return;
		}
				
		String title = dlg.getValue();
		// The validator accepts every input, so the trimmed name may be empty.
		title = title.trim();
		
		// Ask for the new directory
		DirectoryChooser fc = new DirectoryChooser(owner.getShell(), "Select path");
		String path = fc.open();
		if (path == null) {
			return;
		}
		
		// The repository is registered first; the tree then reloads its root nodes, which reads
		// the registered repositories, and refreshes the viewer.
		LocalRepository repo = new LocalRepository(null, title, path);
		repo.addToRepositories();
		
		owner.resourceTree.refresh();
		owner.resourceTree.reloadContent();
	}
}
