package t3.eldanex.gui.reschema;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.CollectionTab;
import t3.eldanex.gui.schema.tree.RootNode;
import t3.eldanex.gui.schema.tree.SchemaNode;
import t3.utils.treeview.CollectionNode3;

/**
 * Collection > Reschema... on shop.people, a target picked in the Add target collection wizard, reshaped
 * there (a field renamed, one moved into a nested document, one dropped) and run into shop.people2.
 */
class ReschemaMenuTest {

	@AfterAll
	static void close() {
		stop();
	}

	@Test
	void reschemaFromTheMenuWritesTheTargetPickedInTheWizard() throws Exception {
		start();
		client.getDatabase("shop").getCollection("people").insertMany(List.of(
				new Document("_id", 1).append("name", "ann").append("city", "Bern").append("tmp", 1),
				new Document("_id", 2).append("name", "bob").append("city", "Chur").append("tmp", 2)));
		// people2 has to exist so the wizard's tree lists it as a target to pick.
		client.getDatabase("shop").createCollection("people2");
		app.utils.connman.Connection4 info = new app.utils.connman.Connection4();
		info.setName("reschema");
		info.setHostAndPort("127.0.0.1", String.valueOf(port));
		info.applyDefaults();
		// saved, as the connection manager's Save does, then connected
		app.utils.connman.ConnectionManager2.getInstance().getResourceCache().storeConnections(List.of(info));
		// Connecting is asynchronous; the count taken first tells when the new connection's node
		// has appeared.
		int before = controller.getConnectionNodes().size();
		controller.startConnection(info, window.createSessionFactory(), null, app.utils.connman.ConnectMode.CONNECT);
		waitFor(() -> controller.getConnectionNodes().size() > before, 30);
		select("shop", "people");
		menu("Collection/Reschema...");
		ReschemaPane pane = find(shell, ReschemaPane.class, p -> true);
		// Wait until the panel has scanned shop.people before a target is added.
		waitFor(() -> find(pane, ReschemaPanel.class, p -> p.scannedSchema != null) != null, 30);
		ReschemaPanel panel = find(pane, ReschemaPanel.class, p -> true);

		// the wizard's tree lists the connection; people2 is picked, Next scans the fields, Finish adds it
		answer("Add target collection", null, wizard -> {
			Tree tree = findAll(wizard, Tree.class).get(0);
			TreeItem target = item(tree, i -> i.getText().equals("people2"));
			tree.setSelection(target);
			Event e = new Event();
			e.item = target;
			// setSelection sends no Selection event, so the listener is notified as a click would.
			tree.notifyListeners(SWT.Selection, e);
			press(button(wizard, "Next >"));
			// the field page lists the scanned fields with tick boxes
			waitFor(() -> find(wizard, Tree.class, t -> t.isVisible() && (t.getStyle() & SWT.CHECK) != 0 && t.getItemCount() == 3) != null, 30);
			waitFor(() -> button(wizard, "Finish").getEnabled(), 30);
			press(button(wizard, "Finish"));
		});
		for (ToolBar bar : findAll(pane, ToolBar.class)) {
			for (ToolItem ti : bar.getItems()) {
				if ("Add target collection".equals(ti.getText())) press(ti);
			}
		}
		// The targets tree is the one whose top items carry RootNode data.
		Tree targets = find(panel, Tree.class, t -> t.getItemCount() > 0 && t.getItem(0).getData() instanceof RootNode);
		assertNotNull(targets);
		// a click on a target field shows its collection in the connection tree, and opens no collection tab
		selectField(targets, "city");
		assertEquals(List.of(), findAll(shell, CollectionTab.class));
		assertEquals("people2", ((CollectionNode3) window.getResultsView().getSelectedData()[0]).getName());

		panel.renameField(selectField(targets, "name"), "fullName");
		selectField(targets, "tmp");
		panel.deleteSelectedFields();
		// The next steps turn the target into {_id, fullName, address: {city}}: add an Object
		// field "address", move it up directly before city, then embed city into it.
		selectField(targets, "city");
		answer("Add field", "OK", d -> {
			findAll(d, Text.class).get(0).setText("address");
			Combo types = findAll(d, Combo.class).get(0);
			types.select(Arrays.asList(types.getItems()).indexOf("Object"));
		});
		panel.addField();
		selectField(targets, "address");
		panel.moveFieldUp();
		selectField(targets, "city");
		// With address now directly before city, city goes inside address.
		panel.embedIntoPrevious();

		// The confirmation is answered before Run is pressed, since the press is what shows it.
		answer("Confirm Reschema", "OK", null);
		for (ToolBar bar : findAll(pane, ToolBar.class)) {
			for (ToolItem ti : bar.getItems()) {
				if ("Run".equals(ti.getText())) press(ti);
			}
		}
		var written = client.getDatabase("shop").getCollection("people2");
		waitFor(() -> written.countDocuments() == 2, 30);
		// tmp was deleted, so the written document holds only these fields.
		assertEquals(new Document("_id", 1).append("fullName", "ann").append("address", new Document("city", "Bern")),
				written.find(new Document("_id", 1)).first());
	}

	/** Selects the target field with this name, as a click on it does. */
	static SchemaNode selectField(Tree tree, String name) {
		// Selects the item and fires Selection, since setSelection alone fires nothing, then pumps
		// so the panel handles it.
		TreeItem item = item(tree, i -> i.getData() instanceof SchemaNode n && n.getName().equals(name));
		tree.setSelection(item);
		Event e = new Event();
		e.item = item;
		tree.notifyListeners(SWT.Selection, e);
		pump(200);
		return (SchemaNode) item.getData();
	}

	/** The first item, expanded as a click on its parents' arrows does, that matches. */
	static TreeItem item(Tree tree, Predicate<TreeItem> match) {
		Deque<TreeItem> items = new ArrayDeque<>(Arrays.asList(tree.getItems()));
		while (!items.isEmpty()) {
			TreeItem i = items.pop();
			if (match.test(i)) return i;
			Event e = new Event();
			e.item = i;
			// The Expand event goes out before the children are read, so a tree that fills its
			// children on expand has them by then.
			tree.notifyListeners(SWT.Expand, e);
			i.setExpanded(true);
			items.addAll(Arrays.asList(i.getItems()));
		}
		return null;
	}
}
