/*
 * Runs data masking end to end against the server that RuntimeFixture starts. Each test reads
 * preview documents of a collection in the shop database through UnitLoader, turns them into a
 * FieldSpec with DocumentHelper.createDetailedSpec, and wraps that in a ConfigNode, which becomes
 * the mapping of a DataMaskingUnit. Two tests execute a DataMaskingTask and inspect the target
 * collections. Two build a MaskingEditorPanel on the fixture's shell and check its tree and search
 * bar, and one opens the task in its tab and undoes a source change. All tests share one temporary
 * home, one enterprise license and the shop database, so collections that one test inserts stay
 * for the next.
 */
package app.task2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.OpenTabManager;
import app.system.AppContext;
import app.utils.AppInfo;
import app.utils.DocumentHelper;
import app.utils.Edition;
import app.system.SystemEnvironment;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionUriCodec;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEditorPanel;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSearchBar;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabPanel;
import eldanex.mongodb.app.LaunchedApp;
import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.eldanex.gui.aggregation.RuntimeFixture;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.SourceChangeAction;
import t3.eldanex.gui.migration.UnitLoader;
import t3.utils.importexport.Dialogs;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;

/**
 * Data masking as its task runs it: the collection is read as the masking editor does for its
 * configuration, "item" is set to be masked entirely, and executing the task writes the masked documents
 * of shop.orders into shop.orders_masked.
 */
class DataMaskingTaskTest {

	/**
	 * The temporary directory that the SystemEnvironment below reports as home. It is set once for
	 * the whole class.
	 */
	private static Path home;

	@BeforeAll
	static void start() throws Exception {
		home = Files.createTempDirectory("masking-home");
		// The environment is replaced before RuntimeFixture.start, so the fixture already sees the
		// temporary home when it starts.
		AppContext.setEnvironment(new SystemEnvironment() {
			@Override
			public File getHomeDir() {
				return home.toFile();
			}
		});
		RuntimeFixture.start();
		// data masking is a feature of the enterprise edition: the job is tested behind that check
		AppInfo.setLicense(new License() {
			public String getName() { return "test"; }
			public String getDisplayName() { return "test"; }
			public String getDisplayInfoString() { return "test"; }
			public String toCrashReportEditionFieldText() { return "test"; }
			public <V> V accept(LicenseVisitor<V> visitor) { return null; }
			public EnumSet<Edition> getEditions() { return EnumSet.of(Edition.ENTERPRISE); }
			public LicenseStatus getStatus() { return LicenseStatus.active("test"); }
		});
	}

	@AfterAll
	static void stop() {
		RuntimeFixture.stop();
		// Puts the default environment back, so later test classes in the same JVM do not keep
		// this temporary home.
		AppContext.initDefaults();
	}

	/** A connection to the stand-in, saved under this name as the connection manager saves it. */
	static Connection4 savedConnection(String name) throws Exception {
		// The port is read at run time from the fixture's server, so the URI matches whatever port
		// it bound.
		int port = RuntimeFixture.server.getLocalAddress().getPort();
		// parseUri returns a list, and getFirst takes the only connection this URI describes.
		Connection4 info = ConnectionUriCodec.parseUri("mongodb://127.0.0.1:" + port).getFirst();
		info.setName(name);
		// The jobs below hold only this connection's id, so the connection is saved in
		// ConnectionManager2 first.
		ConnectionManager2.getInstance().insertItems(-1, List.of(info));
		return info;
	}

	@Test
	void executeWritesMaskedDocumentsToTheTarget() throws Exception {
		Connection4 info = savedConnection("masking test");

		// the preview documents the masking editor builds its configuration from
		List<?> preview = new UnitLoader(RuntimeFixture.shell).loadPreviewDocuments(RuntimeFixture.connection, "shop",
				"orders", null, null);
		// The fixture's shop.orders holds three documents. The later checks depend on that count:
		// three written documents, two of them with qty above 1.
		assertEquals(3, preview.size());
		FieldSpec scanned = DocumentHelper.createDetailedSpec("orders", preview, true, true, true);
		ConfigNode config = new ConfigNode(scanned);
		// The search returns null instead of throwing, so a missing "item" leaf fails on
		// assertNotNull with a clear message.
		MaskingNode item = config.getLeaves().stream().filter(n -> "item".equals(n.getMongoField().getName())).findFirst()
				.orElse(null);
		assertNotNull(item);
		LinkedHashSet<MaskedField> masked = new LinkedHashSet<>();
		// Each MaskedField is one type seen for "item". Every type gets MASK_ENTIRE_STRING, and
		// the set is then handed back through setTypeMappings, so the field is masked whatever
		// type a document holds.
		for (MaskedField field : item.getDataTypes()) {
			masked.add(field.withMaskingMethod(MaskingMethod.MASK_ENTIRE_STRING));
		}
		item.setTypeMappings(masked);

		DataMaskingJob job = new DataMaskingJob();
		// Source and target use the same saved connection, so the masked copy lands on the same
		// server the test reads from.
		job.setSourceConnectionId(info.getId());
		job.setTargetConnectionId(info.getId());
		// No target is set, and the test expects the default target to be orders_masked in the
		// same database.
		DataMaskingUnit unit = DataMaskingUnit.create(job, "shop", "orders");
		unit.setMapping(config);
		job.addUnit(unit);
		// Only "item" has had masking set, and getFields reports exactly one field at this point.
		assertEquals(1, config.getFields().size());

		// The run can finish after execute returns, so the checks below poll instead of reading at
		// once.
		new DataMaskingTask("masking", job).execute(false);

		var written = RuntimeFixture.connection.getDatabase2("shop").getCollection("orders_masked");
		RuntimeFixture.waitFor(() -> written.countDocuments() == 3);
		for (Document doc : written.find()) {
			// A fully masked string comes out as a single "*", whatever length the value had.
			assertEquals("*", doc.getString("item"));
		}
		// qty is not masked, so two of the three documents still have qty above 1. This shows that
		// unmasked fields are copied unchanged.
		assertEquals(2, written.countDocuments(new Document("qty", new Document("$gt", 1))));
	}

	@Test
	void executeSkipsDeactivatedUnits() throws Exception {
		// Each test saves its connection under a name of its own.
		Connection4 info = savedConnection("masking test 2");
		List<?> preview = new UnitLoader(RuntimeFixture.shell).loadPreviewDocuments(RuntimeFixture.connection, "shop",
				"orders", null, null);
		// One ConfigNode is shared by both units, so they differ only in their targets and in
		// whether they are included.
		ConfigNode config = new ConfigNode(DocumentHelper.createDetailedSpec("orders", preview, true, true, true));

		// two units of the job: the first one deactivated by the user, writing elsewhere
		DataMaskingJob job = new DataMaskingJob();
		job.setSourceConnectionId(info.getId());
		job.setTargetConnectionId(info.getId());
		DataMaskingUnit off = DataMaskingUnit.create(job, "shop", "orders");
		off.setMapping(config);
		// setTarget overrides the default orders_masked, so each unit writes to a collection the
		// test can count on its own.
		off.setTarget(new ConnectionEntry("shop", "orders_off", info.getId()));
		off.setIncludedInJob(false);
		job.addUnit(off);
		DataMaskingUnit on = DataMaskingUnit.create(job, "shop", "orders");
		on.setMapping(config);
		on.setTarget(new ConnectionEntry("shop", "orders_on", info.getId()));
		job.addUnit(on);

		new DataMaskingTask("masking", job).execute(false);

		var db = RuntimeFixture.connection.getDatabase2("shop");
		// Waiting for orders_on alone is not enough. The condition also waits until Dialogs no
		// longer reports the job as running, so any write to orders_off would already have
		// happened before the zero count is checked.
		RuntimeFixture.waitFor(() -> db.getCollection("orders_on").countDocuments() == 3
				&& !Dialogs.getInstance().isRunning(job.getId()));
		assertEquals(0, db.getCollection("orders_off").countDocuments());
	}

	@Test
	void maskingEditorTreeShowsTheSubFieldsOfAnObjectField() throws Exception {
		// A document with a nested object, so the scanned spec has a field with a sub-field.
		RuntimeFixture.connection.getDatabase2("shop").getCollection("people")
				.insertOne(new Document("name", "ann").append("address", new Document("city", "Bern")));
		List<?> preview = new UnitLoader(RuntimeFixture.shell).loadPreviewDocuments(RuntimeFixture.connection, "shop",
				"people", null, null);
		// The job has no connections set. The editor here needs only the unit's mapping.
		DataMaskingUnit unit = DataMaskingUnit.create(new DataMaskingJob(), "shop", "people");
		unit.setMapping(new ConfigNode(DocumentHelper.createDetailedSpec("people", preview, true, true, true)));

		// the masking editor's tree, every row expanded: "city" shows below "address"
		MaskingEditorPanel editor = new MaskingEditorPanel(RuntimeFixture.shell, unit);
		try {
			// expandAll creates the child TreeItems, which a JFace tree viewer makes only for
			// expanded rows. Without it "city" would not appear among the items.
			editor.getMappingTree().getViewer().expandAll();
			List<String> shown = new java.util.ArrayList<>();
			// pop takes from the front and addAll appends at the back, so the rows are walked
			// breadth first and each row at every depth is visited once.
			java.util.Deque<TreeItem> todo = new java.util.ArrayDeque<>(List.of(editor.getMappingTree().getViewer().getTree().getItems()));
			while (!todo.isEmpty()) {
				TreeItem row = todo.pop();
				shown.add(row.getText());
				todo.addAll(List.of(row.getItems()));
			}
			// The collected texts are the failure message, so a failed run shows which rows the
			// tree did have.
			assertTrue(shown.contains("city"), shown.toString());
		} finally {
			// Disposed in finally, so a failing assertion does not leave the editor on the
			// fixture's shell that later tests use.
			editor.dispose();
		}
	}

	@Test
	void maskingSearchWithMatchCaseFindsOnlyNamesOfThatCase() throws Exception {
		// Two fields whose names differ only in case, the pair the case-sensitive search has to
		// tell apart.
		RuntimeFixture.connection.getDatabase2("shop").getCollection("labels")
				.insertOne(new Document("name", "a").append("Name", "b"));
		List<?> preview = new UnitLoader(RuntimeFixture.shell).loadPreviewDocuments(RuntimeFixture.connection, "shop",
				"labels", null, null);
		DataMaskingUnit unit = DataMaskingUnit.create(new DataMaskingJob(), "shop", "labels");
		unit.setMapping(new ConfigNode(DocumentHelper.createDetailedSpec("labels", preview, true, true, true)));
		MaskingEditorPanel editor = new MaskingEditorPanel(RuntimeFixture.shell, unit);
		try {
			// the search bar: "name" with only "Match case" ticked finds "name", not "Name"
			MaskingSearchBar bar = LaunchedApp.find(editor, MaskingSearchBar.class, _ -> true);
			LaunchedApp.find(bar, Text.class, _ -> true).setText("name");
			LaunchedApp.press(LaunchedApp.button(bar, "Match case"));
			LaunchedApp.press(LaunchedApp.button(bar, "Search"));
			// One match out of one: with "Match case" ticked, "name" matches only the lower-case
			// field. The label is found by its "Match " prefix.
			assertEquals("Match 1 of 1", LaunchedApp.find(bar, Label.class, l -> l.getText().startsWith("Match ")).getText());
		} finally {
			// the search's tree refresh, queued on the display, runs before the editor goes
			RuntimeFixture.waitFor(() -> !RuntimeFixture.display.readAndDispatch());
			editor.dispose();
		}
	}

	@Test
	void undoOfASourceChangeBringsBackTheTarget() throws Exception {
		Connection4 info = savedConnection("masking test 4");
		List<?> preview = new UnitLoader(RuntimeFixture.shell).loadPreviewDocuments(RuntimeFixture.connection, "shop",
				"orders", null, null);
		DataMaskingJob job = new DataMaskingJob();
		job.setSourceConnectionId(info.getId());
		job.setTargetConnectionId(info.getId());
		DataMaskingUnit unit = DataMaskingUnit.create(job, "shop", "orders");
		unit.setMapping(new ConfigNode(DocumentHelper.createDetailedSpec("orders", preview, true, true, true)));
		job.addUnit(unit);

		// the task opened in its tab, and its unit opened as a double-click on its row does
		OpenTabManager.getInstance().openDataMasking(null, new DataMaskingTask("masking", job));
		DataMaskingTab tab = LaunchedApp.find(RuntimeFixture.shell, DataMaskingTab.class, _ -> true);
		RuntimeFixture.waitFor(() -> tab.getSourceConnection() != null);
		// The units table is the first Table that has rows. The one unit of the job makes it
		// non-empty.
		Table units = LaunchedApp.find(tab, Table.class, t -> t.getItemCount() > 0);
		// Selecting row 0 and sending Selection before DefaultSelection follows a double-click, so
		// the listeners see the row already selected when the unit is opened.
		units.setSelection(0);
		units.notifyListeners(SWT.Selection, new Event());
		units.notifyListeners(SWT.DefaultSelection, new Event());
		MaskingTabPanel panel = LaunchedApp.find(tab, MaskingTabPanel.class, _ -> true);

		// shop.clients of the connection tree dropped on the source, the dialog answered with OK
		RuntimeFixture.connection.getDatabase2("shop").getCollection("clients").insertOne(new Document("name", "ann"));
		// Loads the collection list, including the new clients collection, before the node tree is
		// built from the same connection.
		tab.getSourceConnection().getCollectionsBlocking("shop", false, false);
		DatabaseNode shop = new ConnectionNode(tab.getSourceConnection()).findChild("shop");
		shop.loadContents(_ -> { });
		// Adding the collection node to the panel's items plays the part of the drop onto the
		// source.
		panel.getItems().add(shop.findCollection("clients"));
		// LaunchedApp's answering of a dialog, on this program's display
		LaunchedApp.display = RuntimeFixture.display;
		// The answer is registered before execute, because the confirmation dialog opens inside
		// execute and would otherwise wait for a user.
		LaunchedApp.answer("Data Masking: Source Change", "OK", null);
		SourceChangeAction change = SourceChangeAction.create(panel);
		assertTrue(change.execute());
		// The target follows the new source, so clients gives clients_masked.
		assertEquals("clients_masked", panel.getModel().getTarget().getSecondaryName());
		change.undo();
		// undo brings back the target from before the change, orders_masked.
		assertEquals("orders_masked", panel.getModel().getTarget().getSecondaryName());
	}
}
