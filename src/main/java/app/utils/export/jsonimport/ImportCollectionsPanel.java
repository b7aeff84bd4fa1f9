package app.utils.export.jsonimport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TriState;
import app.utils.export.DumpUnit;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * The databases and collections found in the mongodump folder of a BSON folder import tab, as a
 * checkbox tree with an editable "Import as" name. One database node per database folder, one
 * collection node per dumped collection; the oplog file is not shown.
 */
class ImportCollectionsPanel extends Composite
{
	final BsonFolderImportTab tab;
	private final ImportTreePanel treePanel;

	/**
	 * The database nodes currently shown.
	 */
	final List<GroupNode> selectedItems = new ArrayList<>();

	ImportCollectionsPanel(BsonFolderImportTab tab, Composite parent, String title)
	{
		super(parent, SWT.NONE);
		this.tab = tab;
		setLayout(GridLayoutBuilder.withoutSpacing().spacing(0, 5).build());

		Label label = new Label(this, SWT.NONE);
		label.setText(title);
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// The tree panel is given this same list, which reload later refills.
		treePanel = ImportTreePanel.create(this, selectedItems);
		treePanel.setNameHeader("Source");
		treePanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
	}

	public void addListener(NodeDataChangeListener listener)
	{
		treePanel.addListener(listener);
	}

	/**
	 * Rebuilds the nodes from the dump files the tab found. With keepChecked, the collections of
	 * the tab's current units stay checked under their target names and the others are unchecked;
	 * without it (or when the tab has no units yet) everything is checked under its own name.
	 */
	void reload(boolean keepChecked)
	{
		final Map<Object, SourceTargetDescriptor> previous = keepChecked ? tab.mapFormatOptions() : new LinkedHashMap<>();
		// An empty map means check everything. This happens when keepChecked is false or the tab
		// has no units yet.
		final boolean checkAll = previous.isEmpty();

		final Map<String, GroupNode> databases = new LinkedHashMap<>();
		for (DumpUnit unit : tab.bsonFiles) {
			// Oplog and non-collection dumps get no node, so they can never be selected.
			if (unit.isOplog() || !unit.isCollectionDump()) {
				continue;
			}
			// A database node is created with its first collection, so a database with no
			// collection dumps gets no node. It starts TRUE and is settled by resolveGroup below.
			GroupNode database = databases.computeIfAbsent(unit.getDatabaseName(),
					name -> new GroupNode(name, TriState.TRUE, unit.getDatabasePath()));

			// Previous choices are looked up by source names, e.g. "shop.orders", while the
			// descriptor holds the target names.
			SourceTargetDescriptor descriptor = previous.get(unit.getDatabaseName() + "." + unit.getCollectionName());
			TriState checked = (checkAll || descriptor != null) ? TriState.TRUE : TriState.FALSE;
			CollectionTreeNode collection = new CollectionTreeNode(unit.getCollectionName(), database, unit.getPath(), checked,
					unit.isCompressed());
			if (descriptor != null) {
				collection.setName(descriptor.getTargetCollection());
				database.setName(descriptor.getTargetDatabase());
			}
		}
		// Runs only once every collection node exists, so each database is resolved against its
		// full set.
		databases.values().forEach(GroupNode::resolveGroup);

		// Cleared and refilled rather than replaced, since the list is final and was handed to the
		// tree panel.
		selectedItems.clear();
		selectedItems.addAll(databases.values());
		treePanel.setInput(selectedItems);
		// Expanding and packing come after setInput, so they act on the new nodes.
		treePanel.expandAll();
		treePanel.packColumns();
	}

	/**
	 * Checked collections of every database.
	 */
	Stream<CollectionTreeNode> selectedCollections()
	{
		// Every child of a database is cast to CollectionTreeNode, which is what reload creates.
		// Any state other than TRUE is left out.
		return selectedItems.stream()
				.flatMap(database -> ((List<CollectionTreeNode>) database.getChildren()).stream())
				.filter(collection -> collection.getMetadata() == TriState.TRUE);
	}

	/**
	 * Databases whose collections are all checked.
	 */
	Stream<GroupNode> selectedDatabases()
	{
		// A partly checked database is left out. Its checked collections come from
		// selectedCollections.
		return selectedItems.stream().filter(database -> database.getMetadata() == TriState.TRUE);
	}

	/**
	 * What to import, one entry per unit: a fully checked database as a whole, otherwise its checked
	 * collections one by one.
	 */
	Stream<ImportNode> selectedSources()
	{
		return selectedItems.stream().flatMap(database -> {
			// A fully checked database stands for all its collections, so they are not listed
			// again. For example, database a fully checked and database b with 1 of 3 checked
			// gives two entries: a and that one collection.
			if (database.getMetadata() == TriState.TRUE) {
				return Stream.<ImportNode>of(database);
			}
			return ((List<CollectionTreeNode>) database.getChildren()).stream()
					.filter(collection -> collection.getMetadata() == TriState.TRUE)
					.map(collection -> (ImportNode) collection);
		});
	}

	/**
	 * True when there is something to import and every database is fully checked.
	 */
	boolean allSelected()
	{
		// With no databases this is false, not the vacuous true of allMatch.
		return !selectedItems.isEmpty() && selectedItems.stream().allMatch(database -> database.getMetadata() == TriState.TRUE);
	}

	/**
	 * "" when at least one collection is checked.
	 */
	String validationMessage()
	{
		// Also "" when there are no databases at all, so an empty folder gets no message here.
		if (!selectedItems.isEmpty() && selectedCollections().count() == 0) {
			return "Please select at least one collection to import";
		}
		return "";
	}
}
