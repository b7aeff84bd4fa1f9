/*
 * Drives the launched application through its windows against a MongoDB server and the mongosh
 * found on the PATH. setUp seeds shop.orders with four documents and saves the "local" connection.
 * The two tests with an Order run first and share one IntelliShell tab: openShell reuses a ready
 * tab that carries that title, so the second test finds the tab and its output left by the first.
 * The two unordered tests run after them and add their own state: a "broken" connection with its
 * own shell, and a script task window whose unit writes its output to a temporary file.
 */
package t3.eldanex.gui.intellishell;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.task.ui.TaskType;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.export.FileContentSource;
import eldanex.mongodb.app.LaunchedApp;
import t3.eldanex.gui.intellishell.tab.IntelliShellScriptTab;
import t3.eldanex.gui.scriptjob.model.JobUnit;
import t3.eldanex.gui.scriptjob.model.ScriptTarget;
import t3.utils.export.source2.DatabaseSource;
import t3.utils.shell2.ShellFactory;
import t3.utils.treeview.ConnectionNode;

/**
 * IntelliShell on the mongosh that .ci/run installs (found on the PATH): the shell tab opened from the File menu
 * runs a script and completes names, and a script task made from New Task runs its unit against the server.
 */
@org.junit.jupiter.api.TestMethodOrder(org.junit.jupiter.api.MethodOrderer.OrderAnnotation.class)
class IntelliShellJobsTest {

	/**
	 * The saved "local" connection; the script task test builds its unit's source from this
	 * connection's uuid.
	 */
	static Connection4 info;

	@BeforeAll
	static void setUp() throws Exception {
		LaunchedApp.start();
		// Seeded quantities are 1, 2, 5 and 0, so {qty: {$gt: 1}} matches b and c, plus e once the
		// first test inserts it.
		client.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("item", "a").append("qty", 1),
				new Document("item", "b").append("qty", 2), new Document("item", "c").append("qty", 5),
				new Document("item", "d").append("qty", 0)));
		info = connect("local");
		// a saved connection, as the script task's units name theirs
		ConnectionManager2.getInstance().insertItems(-1, List.of(info));
	}

	@AfterAll
	static void tearDown() {
		LaunchedApp.stop();
	}

	@Test
	@org.junit.jupiter.api.Order(1)
	void shellRunsAScriptAndCompletesNames() {
		IntelliShellTab tab = openShell();
		IntelliShellEditor editor = tab.getActiveEditor();
		StyledText text = editor.getEditor().getViewer().getTextWidget();
		// proposals replaces the editor text on each call, so this asks for completions after
		// "db." alone; "orders" is offered because setUp created that collection.
		assertTrue(proposals(editor, "db.").contains("orders"));
		assertTrue(proposals(editor, "db.orders.").stream().anyMatch(p -> p.startsWith("find(")));

		// Three statements in one run: insert e (qty 7), find the documents with qty above 1, then
		// count qty 7, which gives 1 as long as the run happens once against this server.
		text.setText("db.orders.insertOne({item: 'e', qty: 7}); db.orders.find({qty: {$gt: 1}}); db.orders.countDocuments({qty: 7})");
		editor.execute(false);
		// output gathers the text of every StyledText in the tab, so this waits until the insert's
		// result has been printed in any of them.
		waitFor(() -> output(tab).contains("acknowledged: true"), 30);
		// the find's documents (qty > 1) as the shell prints them, then the count
		waitFor(() -> output(tab).contains("{ item: 'e', qty: 7, _id: ObjectId("), 30);
		// the count comes after the find's documents, in output of its own
		waitFor(() -> output(tab).matches("(?s).*\\n1\\s.*"), 30);
		// c (qty 5) passes $gt: 1 and a (qty 1) does not, so only the first of these printed forms
		// may appear.
		assertTrue(output(tab).contains("item: 'c', qty: 5 }"));
		assertFalse(output(tab).contains("item: 'a', qty: 1 }"));
		// Checked through the application's client rather than the shell output, so the insert is
		// confirmed on the server itself.
		assertEquals(1, client.getDatabase("shop").getCollection("orders").countDocuments(new Document("qty", 7)));
	}

	@Test
	@org.junit.jupiter.api.Order(2)
	void focusInAndOutOfTheShellsResultTableKeepsTheProgram() {
		// Finds the tab left open by the first test; its "Using Mongosh" banner is still in the
		// output, so openShell does not wait again.
		IntelliShellTab tab = openShell();
		StyledText text = tab.getActiveEditor().getEditor().getViewer().getTextWidget();
		// "use shop" goes on its own line before the find, so the find runs in shop.
		text.setText("use shop\ndb.orders.find({})");
		tab.getActiveEditor().execute(false);
		// the documents' table in the result tab, as a click into it focuses it
		java.util.function.Supplier<Table> documents = () -> findAll(tab, DocumentResultTab.class).stream().filter(Control::isVisible)
				.map(r -> find(r, Table.class, t -> t.isVisible() && t.getItemCount() > 0)).filter(Objects::nonNull).findFirst().orElse(null);
		// Polls, because the result tab and its rows appear only after the shell answers.
		waitFor(() -> documents.get() != null, 30);
		Table table = documents.get();
		table.setFocus();
		// Lets the display handle the focus events before the focus control is read.
		pump(300);
		assertSame(table, display.getFocusControl());
		text.setFocus();
		pump(300);
		assertSame(text, display.getFocusControl());
		// Focus moving between the result table and the editor must not close the main window.
		assertFalse(shell.isDisposed());
	}

	@Test
	void aShellThatCannotStartSaysWhy() throws Exception {
		// A script named mongosh that only prints a line and exits, so it never reports a status
		// as a shell would.
		Path fake = Files.createTempDirectory("shell").resolve("mongosh");
		Files.writeString(fake, "#!/bin/sh\necho 'not a shell'\n");
		// Without the execute bit the process could not start at all, and the test would reach a
		// different error.
		fake.toFile().setExecutable(true);
		connect("broken");
		// Picked by its settings name, because openShell takes the first connection node.
		ConnectionNode node = (ConnectionNode) controller.getConnectionNodes().stream()
				.filter(n -> "broken".equals(((ConnectionNode) n).getConnection().getSettings().getName())).findFirst().get();
		// the connection's own shell setting: an executable that is no MongoDB shell
		node.getConnection().getSettings().setUseAppDefaults(false);
		node.getConnection().getSettings().setToolDescriptor(ShellFactory.newUserSpecifiedShell(fake.toString()));
		// Selecting the node makes File > Open IntelliShell open on this connection.
		window.getResultsView().selectElement(node, true);
		StringBuilder shown = new StringBuilder();
		// Registered before the menu action, so the handler is ready when the error dialog opens;
		// it copies the dialog's texts and presses OK.
		answer("Unable To Start Shell Executable", "OK", d -> shown.append(texts(d)));
		menu("File/Open IntelliShell");
		waitFor(() -> shown.length() > 0, 60);
		assertTrue(shown.toString().contains("Could not get status from the shell process"), shown.toString());
	}

	@Test
	void scriptTaskFromNewTaskRunsItsUnit() throws Exception {
		window.openTask(TaskType.INTELLISHELL_SCRIPT);
		IntelliShellScriptTab tab = find(shell, IntelliShellScriptTab.class, t -> true);
		assertNotNull(tab);
		// The unit runs against database shop on the connection that setUp saved, which is why
		// setUp registered it with the connection manager.
		JobUnit unit = tab.createUnit(new DatabaseSource(info.getUuid(), "shop")).getUnit();
		tab.editUnit(1);
		Path out = Files.createTempFile("unit", ".txt");
		// The unit writes its output to a temporary file, so the result can be read without any
		// window.
		unit.setTarget(new ScriptTarget(FileContentSource.fromPathString(out.toString())));
		// The unit's editor shows up only later, so this waits for it before setting the script.
		waitFor(() -> tab.getSelectedEditor() != null, 30);
		tab.getSelectedEditor().getActiveEditor().getEditor().getDocument()
				.set("db.orders.insertOne({item: 'z', qty: 9}); db.orders.countDocuments({item: 'z'})");
		// Text set in the editor's document reaches the unit's script at once.
		assertEquals("db.orders.insertOne({item: 'z', qty: 9}); db.orders.countDocuments({item: 'z'})", unit.getScript());

		// Registered before run so that the confirmation asked for by the run is answered with OK.
		answer("Confirm IntelliShell Script", "OK", null);
		tab.getModel().run();
		waitFor(() -> read(out).contains("acknowledged: true"), 60);
		// strip drops trailing whitespace, so the last value printed, the count of item z, must be
		// 1.
		assertTrue(read(out).strip().endsWith("1"));
		assertEquals(1, client.getDatabase("shop").getCollection("orders").countDocuments(new Document("item", "z")));
	}

	/**
	 * Joins the texts of the Labels, Texts and StyledTexts under the composite; every other
	 * control adds an empty string, so the result can hold blank lines.
	 */
	private static String texts(org.eclipse.swt.widgets.Composite c) {
		return findAll(c, org.eclipse.swt.widgets.Control.class).stream().map(w -> w instanceof org.eclipse.swt.widgets.Label l ? l.getText()
				: w instanceof org.eclipse.swt.widgets.Text t ? t.getText() : w instanceof StyledText t ? t.getText() : "")
				.collect(Collectors.joining("\n"));
	}

	/** The shell tab File > Open IntelliShell opens on the first connection, once its shell is ready. */
	private static IntelliShellTab openShell() {
		// the tab the menu opened on this connection (a script task's unit embeds one of its own)
		java.util.function.Predicate<IntelliShellTab> opened = t -> t.getTabItem() != null
				&& "IntelliShell: local".equals(t.getTabItem().getText()) && t.getController2().isShellReady();
		// Reuses a ready tab if one is already open; only otherwise is a new one opened from the
		// menu.
		if (find(shell, IntelliShellTab.class, opened) == null) {
			// The first connection node is taken to be "local", the title the predicate expects.
			window.getResultsView().selectElement((ConnectionNode) controller.getConnectionNodes().get(0), true);
			menu("File/Open IntelliShell");
			waitFor(() -> find(shell, IntelliShellTab.class, opened) != null, 60);
		}
		IntelliShellTab tab = find(shell, IntelliShellTab.class, opened);
		// The tab's banner shows that mongosh has started and printed its greeting.
		waitFor(() -> output(tab).contains("Using Mongosh"), 30);
		return tab;
	}

	/**
	 * This includes the editor's own text, so a wait on output can also match the typed script.
	 */
	private static String output(IntelliShellTab tab) {
		return findAll(tab, StyledText.class).stream().map(StyledText::getText).collect(Collectors.joining("\n"));
	}

	/** The editor's completion at the end of this text, as Ctrl+Space shows it. */
	private static List<String> proposals(IntelliShellEditor editor, String typed) {
		StyledText text = editor.getEditor().getViewer().getTextWidget();
		text.setText(typed);
		text.setFocus();
		// The caret goes to the end of the typed text, the same offset passed to
		// computeCompletionProposals.
		text.setCaretOffset(typed.length());
		// Lets the widget handle the text change before completions are asked for.
		pump(200);
		// Calls the content assist processor directly instead of opening the pop-up, and returns
		// each proposal's display string.
		ICompletionProposal[] found = editor.getEditor().getContentAssistProcessor()
				.computeCompletionProposals(editor.getEditor().getViewer(), typed.length());
		return Arrays.stream(found).map(ICompletionProposal::getDisplayString).toList();
	}
}
