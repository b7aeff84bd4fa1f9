/*
 * Handles the clear-history action. After the user confirms, it disposes every open collection
 * history tab, closes all SQLite connections, deletes every regular file under the history
 * directory, and refreshes the panel's space message with the recomputed size. An IOException
 * stops the run, is logged and is shown in an error dialog.
 */
package t3.utils.gui.settings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.pmw.tinylog.Logger;

import app.db.sqlite.PooledSqliteDataSource;
import app.db.sqlite.SqliteConnectionManager;
import app.collection.history.ui.CollectionHistoryHelper;
import app.collection.history.ui.CollectionHistoryTab;
import t3.utils.gui.dialogs.MessageDialogs;

class ClearHistoryListener extends SelectionAdapter {

	final Button button;
	final CollectionHistoryPanel owner;

	ClearHistoryListener(CollectionHistoryPanel owner, Button btn) {
		this.owner = owner;
		button = btn;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!MessageDialogs.confirmWithLabel(button.getShell(),
				"Clear all Collection History items",
                "Are you sure you want to permanently clear all Collection History items?\n" +
                        "\nThis action cannot be undone.",
				"Clear"
		)) {
			return;
		}
		// A missing history directory means there is nothing to delete, so the method returns
		// before touching tabs, connections or the size message.
		if (!Files.exists(PooledSqliteDataSource.historyDir)) {
			return;
		}

		try {
			for (CollectionHistoryTab historyTab : CollectionHistoryHelper.findHistoryTabs()) {
				historyTab.getTabItem().dispose();
			}
			// Tabs and pooled connections are shut first, so no open connection still holds a
			// database file while it is deleted.
			SqliteConnectionManager.closeAll();
			try (Stream<Path> pathStream = Files.walk(PooledSqliteDataSource.historyDir)) {
				// The walk is collected into a list before deleting. Only regular files are
				// removed; directories, including historyDir itself, stay in place.
				List<Path> paths = pathStream.toList();
				for (Path path : paths) {
					if (Files.isRegularFile(path)) {
						Files.deleteIfExists(path);
					}
				}
			}
            // Reached only when every deletion succeeded; an exception skips the size refresh.
            owner.buildSpaceMessage(owner.calculateHistorySize());
		} catch (IOException ex) {
			Logger.error(ex);
			MessageDialogs.showError(button.getShell(),
					"Clear all Collection History items",
					ex);
		}
	}
}
