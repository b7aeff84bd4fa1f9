package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.ConnectionTreeView;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection4;
import app.utils.export.jsonimport.BsonFolderImportTab;
import t3.compare.ui.ComparisonTab;
import t3.utils.treeview.ConnectionNode;

/**
 * The tools of the Collection and Database menus on the selected collection, and the Operations pane, in the
 * program as the launcher builds it on the MongoDB stand-in.
 */
class CollectionToolsJobsTest {
	static Connection3 connection;

	@BeforeAll
	static void open() throws Exception {
		start();
		client.getDatabase("shop").getCollection("items").insertMany(List.of(
				new Document("_id", 1).append("name", "pen").append("qty", 5),
				new Document("_id", 2).append("name", "ink").append("qty", 2)));
		client.getDatabase("shop").getCollection("dst").insertOne(new Document("_id", 1).append("name", "pen"));
		Connection4 info = new Connection4();
		info.setName("tools");
		info.setHostAndPort("127.0.0.1", String.valueOf(port));
		info.applyDefaults();
		// saved, as the connection manager's Save does, then connected
		ConnectionManager2.getInstance().getResourceCache().storeConnections(List.of(info));
		int before = controller.getConnectionNodes().size();
		controller.startConnection(info, window.createSessionFactory(), null, app.utils.connman.ConnectMode.CONNECT);
		waitFor(() -> controller.getConnectionNodes().size() > before, 30);
		List<?> nodes = controller.getConnectionNodes();
		connection = ((ConnectionNode) nodes.get(nodes.size() - 1)).getConnection();
	}

	/** Selects the collection in the connection tree, as a click does. */
	static void select(String db, String coll) {
		ConnectionTreeView tree = window.getResultsView();
		waitFor(() -> {
			tree.getTreeViewer().expandToLevel(4);
			pump(100);
			return tree.findCollectionNode(connection, db, coll) != null;
		}, 30);
		tree.selectElement(tree.findCollectionNode(connection, db, coll), true);
		pump(300);
	}

	static <T> T tab(Class<T> type) {
		waitFor(() -> find(shell, org.eclipse.swt.widgets.Composite.class, type::isInstance) != null, 20);
		return type.cast(find(shell, org.eclipse.swt.widgets.Composite.class, type::isInstance));
	}

	@Test
	void addIndexOpensTheCreateDialogForTheSelectedCollection() {
		select("shop", "items");
		menu("Collection/Add Index...");
		waitFor(() -> dialog("Add index") != null, 20);
		Shell add = dialog("Add index");
		// no field: the dialog says so
		var warned = new java.util.concurrent.atomic.AtomicBoolean();
		answer("Invalid data", "OK", s -> warned.set(true));
		press(button(add, "Create index"));
		waitFor(warned::get, 10);
		add.close();
	}

	@Test
	void queryProfilerOpens() {
		select("shop", "items");
		menu("Database/Query Profiler");
		assertNotNull(tab(t3.eldanex.gui.profiler.ProfilerView.class));
		assertNull(dialog("Error"));
	}

	@Test
	void compareToStartsOnTheSelectedCollection() {
		select("shop", "items");
		menu("Collection/Compare To...");
		ComparisonTab compare = tab(ComparisonTab.class);
		// the selected collection's connection is in the source tree
		waitFor(() -> find(compare, org.eclipse.swt.widgets.Tree.class, t -> t.getItemCount() > 0) != null, 20);
	}

	@Test
	void analyzeSchemaHasTheSelectedCollection() {
		select("shop", "items");
		menu("Collection/Analyze Schema...");
		app.docs.ui.AnalysisTab analysis = tab(app.docs.ui.AnalysisTab.class);
		assertSame(connection, analysis.getConnection());
	}

	@Test
	void importWizardOffersADumpFolder() {
		select("shop", "items");
		answer("Import", "Finish", s -> press(find(s, Button.class, b -> plain(b.getText()).equals("BSON - mongodump folder"))));
		menu("Collection/Import...");
		assertNotNull(tab(BsonFolderImportTab.class));
	}

	@Test
	void operationsPaneShowsTheWindowsJobs() {
		assertSame(window.getOperationController(), window.getOperationsView().getOperationsRoot());
		window.getOperationController().createTaskBuilder().named("a job").build();
		waitFor(() -> find(window.getOperationsView().getOperationsItem(), org.eclipse.swt.widgets.Tree.class, t -> t.getItemCount() > 0) != null, 10);
	}
}
