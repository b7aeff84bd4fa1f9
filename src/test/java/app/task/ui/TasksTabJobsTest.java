package app.task.ui;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import eldanex.mongodb.app.LaunchedApp;

/** The Tasks tab as the window opens it and as it is built again from its saved state. */
class TasksTabJobsTest {

	@BeforeAll
	static void setUp() throws Exception {
		LaunchedApp.start();
	}

	@AfterAll
	static void tearDown() {
		LaunchedApp.stop();
	}

	@Test
	void tabBuiltFromItsSavedStateKeepsTheTreesSort() {
		TasksTab tab = window.openTasksTab(null);
		Tree tree = find(tab, Tree.class, _ -> true);
		// two clicks on the Task name header: ascending, then descending
		tree.getColumn(0).notifyListeners(SWT.Selection, new Event());
		pump(300);
		tree.getColumn(0).notifyListeners(SWT.Selection, new Event());
		waitFor(() -> tree.getSortColumn() == tree.getColumn(0) && tree.getSortDirection() == SWT.UP, 10);
		// the tab built again from the state it saved, as a restored window builds it
		tab.replaceWithExtension();
		TasksTab restored = find(shell, TasksTab.class, t -> t != tab && !t.isDisposed());
		Tree restoredTree = find(restored, Tree.class, _ -> true);
		assertEquals("Task name", restoredTree.getSortColumn() == null ? null : restoredTree.getSortColumn().getText());
		assertEquals(SWT.UP, restoredTree.getSortDirection());
	}
}
