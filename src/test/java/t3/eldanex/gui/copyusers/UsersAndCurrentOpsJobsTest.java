package t3.eldanex.gui.copyusers;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import eldanex.mongodb.app.LaunchedApp;
import t3.eldanex.gui.currentops.CurrentOpsTab;
import t3.utils.treeview.ConnectionNode;

/**
 * Database > Manage Users and Database > Current Operations on a database selected in the connection tree:
 * the tabs list what the server holds on opening, and a user added through the tab's own dialog shows in it.
 */
class UsersAndCurrentOpsJobsTest {

	@BeforeAll
	static void setUp() throws Exception {
		LaunchedApp.start();
		client.getDatabase("shop").getCollection("orders").insertOne(new Document("cust", "a"));
		// alice, with read on shop, is what the tab must list on opening.
		client.getDatabase("shop").runCommand(new Document("createUser", "alice").append("pwd", "x")
				.append("roles", List.of(new Document("role", "read").append("db", "shop"))));
		connect("local");
	}

	@AfterAll
	static void tearDown() {
		LaunchedApp.stop();
	}

	static void selectShop() {
		var tree = window.getResultsView();
		var connection = ((ConnectionNode) controller.getConnectionNodes().get(0)).getConnection();
		waitFor(() -> tree.findNode(connection, "shop") != null, 20);
		tree.selectElement(tree.findNode(connection, "shop"), true);
		// Focus goes to the tree as a click would give it, before the Database menu is used.
		tree.getTreeViewer().getControl().setFocus();
		pump(300);
	}

	static List<String> users(Tree tree) {
		return Arrays.stream(tree.getItems()).map(TreeItem::getText).toList();
	}

	@Test
	void usersTabListsUsersOnOpeningAndAddsOne() {
		selectShop();
		menu("Database/Manage Users");
		UsersTab tab = find(shell, UsersTab.class, _ -> true);
		Tree tree = find(tab, Tree.class, _ -> true);
		waitFor(() -> users(tree).contains("alice"), 20);
		assertEquals("shop - Users", tab.getTabItem().getText());

		// Both answers are set before Add... is pressed; the role dialog opens from inside the Add
		// User dialog.
		answer("Choose Role(s)", "Grant", d -> find(d, Text.class, _ -> true).setText("readWrite"));
		answer("Add User", null, d -> {
			List<Text> fields = findAll(d, Text.class);
			fields.get(0).setText("bob");
			fields.get(1).setText("pw");
			press(button(d, "Grant Roles..."));
			press(button(d, "Add User"));
		});
		press(button(tab, "Add..."));
		waitFor(() -> users(tree).contains("bob"), 20);
		Document bob = client.getDatabase("shop").runCommand(new Document("usersInfo", "bob")).getList("users", Document.class).get(0);
		assertEquals("readWrite", bob.getList("roles", Document.class).get(0).getString("role"));
	}

	@Test
	void usersTabShowsAllUsersAfterTheFilteredRoleIsGone() {
		// dbAdmin belongs to carol alone, so filtering on it leaves only her.
		client.getDatabase("shop").runCommand(new Document("createUser", "carol").append("pwd", "x")
				.append("roles", List.of(new Document("role", "dbAdmin").append("db", "shop"))));
		selectShop();
		menu("Database/Manage Users");
		UsersTab tab = find(shell, UsersTab.class, _ -> true);
		Tree tree = find(tab, Tree.class, _ -> true);
		press(button(tab, "Refresh"));
		waitFor(() -> users(tree).contains("carol"), 20);
		// Role items read "role @ database".
		tab.roleCombo.select(Arrays.asList(tab.roleCombo.getItems()).indexOf("dbAdmin @ shop"));
		tab.roleCombo.notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("carol"), users(tree));

		// With carol gone no user has dbAdmin, so after refresh the filter falls back to "<any>"
		// and alice shows again.
		client.getDatabase("shop").runCommand(new Document("dropUser", "carol"));
		press(button(tab, "Refresh"));
		waitFor(() -> users(tree).contains("alice"), 20);
		assertEquals("<any>", tab.roleCombo.getText());
	}

	@Test
	void currentOperationsListsARunningOne() throws Exception {
		// The map function spins 15 seconds on the single order, keeping the command running while
		// the tab opens.
		Thread slow = new Thread(() -> client.getDatabase("shop").runCommand(new Document("mapReduce", "orders")
				.append("map", "function () { var t = Date.now(); while (Date.now() - t < 15000) {} emit(this.cust, 1); }")
				.append("reduce", "function (k, v) { return Array.sum(v); }").append("out", new Document("inline", 1))));
		slow.start();
		// Gives the command time to reach the server before the tab lists operations.
		Thread.sleep(500);
		selectShop();
		menu("Database/Current Operations");
		CurrentOpsTab tab = find(shell, CurrentOpsTab.class, _ -> true);
		assertNotNull(tab);
		// The 10-second wait ends well inside the command's 15 seconds.
		waitFor(() -> tab.getDocuments() != null && tab.getDocuments().getDocuments().size() == 1, 10);
		assertEquals("shop.orders", tab.getDocuments().getDocuments().get(0).getChild("ns").getValue());
		// The command ends before the next test uses the server.
		slow.join();
	}
}
