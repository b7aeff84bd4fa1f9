package eldanex.gui.recent;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.FileOpenHandler;
import t3.utils.tabs.TabFileActions;

/** Fills a drop-down menu with a tab's recent files; choosing one opens it in the tab. */
public class RecentFilesMenu {

	private RecentFilesMenu() {
	}

	public static void populate(Menu menu, RecentFiles recentFiles, FileOpenHandler handler) {
		List files = recentFiles.getRecentFiles();
		// A disabled placeholder keeps the drop-down from opening empty.
		if (files.isEmpty()) {
			MenuItem empty = new MenuItem(menu, SWT.PUSH);
			empty.setText("No recent files");
			empty.setEnabled(false);
			return;
		}
		for (Object file : files) {
			String path = (String) file;
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			// SWT reads a single "&" as a mnemonic marker. Doubling it shows the path as written,
			// so "a&b" displays as "a&b".
			item.setText(path.replace("&", "&&"));
			item.addListener(SWT.Selection, e -> TabFileActions.openFileAt(handler, path));
		}
	}
}
