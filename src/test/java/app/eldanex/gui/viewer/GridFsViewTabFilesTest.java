package app.eldanex.gui.viewer;

import static org.junit.jupiter.api.Assertions.*;
import static t3.eldanex.gui.aggregation.RuntimeFixture.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.aggregation.RuntimeFixture;
import t3.utils.gridfs.GridFsEntry;

/** A GridFS bucket tab opened as the window opens it: a file added to the bucket, listed, and saved back to disk. */
class GridFsViewTabFilesTest {

	@BeforeAll
	static void setUp() throws Exception {
		RuntimeFixture.start();
		// A shell is closed on the tick after it was first marked, so a dialog lives 3 to about 6
		// s. The timer stops once the main shell is disposed.
		display.timerExec(3000, new Runnable() {
			@Override
			public void run() {
				// A dialog left open is reported and closed, so it fails the test instead of blocking it.
				for (Shell s : display.getShells()) {
					if (s != shell && s.isVisible() && s.getData("seen") != null) {
						System.err.println("Unanswered dialog: " + s.getText());
						s.close();
					} else if (s != shell && s.isVisible()) {
						s.setData("seen", true);
					}
				}
				if (!shell.isDisposed()) {
					display.timerExec(3000, this);
				}
			}
		});
	}

	@AfterAll
	static void tearDown() {
		RuntimeFixture.stop();
	}

	@Test
	void addedFileIsListedAndSavedBackToDisk(@TempDir Path dir) throws Exception {
		GridFsViewTab tab = AppWindow.getInstance().openGridFsTab(connection, "shop", "fs");
		assertNotNull(tab);
		// the view lists the bucket's files on opening
		waitFor(() -> tab.currentPage != null && !tab.busy);
		assertTrue(tab.currentPage.files.isEmpty());

		// what the Add Files button runs once its file and option dialogs are answered
		File source = dir.resolve("notes.txt").toFile();
		Files.writeString(source.toPath(), "grid file content", StandardCharsets.UTF_8);
		AppWindow.getInstance().getConnectionManager().addFiles(connection, tab.getDatabaseName(), tab.getCollectionName(), tab,
				Collections.singletonList(source), false, false);
		// The tab is set busy as the button does, so the wait on busy covers the add.
		tab.startStatusPresenter("Adding files", true);
		waitFor(() -> !tab.busy);
		assertEquals(1, tab.currentPage.files.size());
		GridFsEntry entry = tab.currentPage.files.get(0);
		assertEquals("notes.txt", entry.getName());
		// fs.files holds one document per stored file.
		assertEquals(1, connection.getDatabase2("shop").getCollection("fs.files").countDocuments());

		// a fresh query lists the stored file
		tab.refresh();
		waitFor(() -> !tab.busy);
		assertEquals(1, tab.currentPage.files.size());

		// what Save To Disk runs once its directory dialog is answered
		Path target = Files.createDirectory(dir.resolve("out"));
		AppWindow.getInstance().getConnectionManager().saveFiles(connection, tab.getDatabaseName(), tab.getCollectionName(), tab,
				Collections.singletonList(tab.currentPage.files.get(0)), target.toString());
		Path saved = target.resolve("notes.txt");
		// 17 is the UTF-8 byte length of "grid file content" (4+1+4+1+7). The wait includes the
		// length because the file can exist before it is fully written.
		waitFor(() -> Files.exists(saved) && saved.toFile().length() == 17);
		assertEquals("grid file content", Files.readString(saved, StandardCharsets.UTF_8));
		tab.dispose();
	}

	@Test
	void lastPageOfANameSearchListsItsMatch() throws Exception {
		// Of the three files only b.txt contains "b", so the search totals 1 and one page of 2
		// holds it.
		GridFSBucket bucket = GridFSBuckets.create(connection.getDatabase2("shop"), "docs");
		for (String name : new String[] { "a1.txt", "a2.txt", "b.txt" }) {
			bucket.uploadFromStream(name, new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8)));
		}
		GridFsViewTab tab = AppWindow.getInstance().openGridFsTab(connection, "shop", "docs");
		waitFor(() -> tab.currentPage != null && !tab.busy);

		// what the Last Page button runs with "b" in the name search and a limit of 2
		AppWindow.getInstance().getConnectionManager().findByName(connection, tab.getDatabaseName(), tab.getCollectionName(), tab,
				"b", -1, 2, null, 1);
		tab.startStatusPresenter("Retrieving files...", true);
		waitFor(() -> !tab.busy);
		assertEquals(1, tab.currentPage.total);
		assertEquals(List.of("b.txt"), tab.currentPage.files.stream().map(GridFsEntry::getName).toList());
		tab.dispose();
	}
}
