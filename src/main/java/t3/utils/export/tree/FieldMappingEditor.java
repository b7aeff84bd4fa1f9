package t3.utils.export.tree;

import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import t3.eldanex.gui.reschema.CheckState;
import app.utils.docsview.tableview.SortOrder;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.veltavio.SqlFormat;
import t3.utils.export.source2.ExportSource;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.LazyCheckboxTreeViewer;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * Field panel of the SQL export: each scanned field maps to a table column with a name and an SQL
 * type. Embedded documents are flattened into one column per leaf field.
 */
public class FieldMappingEditor extends FieldSelectionPanel {

	// the SQL format the column types are shown in
	SqlFormat sqlFormat = SqlFormat.availableExportFormats().isEmpty() ? null : SqlFormat.availableExportFormats().get(0);

	/**
	 * This compares display names case-insensitively; Descending uses the same comparator
	 * reversed.
	 */
	private final Comparator<ColumnDef> ascendingComparator = (o1, o2) -> o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());

	public FieldMappingEditor(Composite parent, ExportSource exportSource, Supplier connectionSupplier, Consumer onScanFinished,
			Consumer onSelectionChanged, Supplier exportUnitSupplier, Runnable changeMethodAction) {
		super(parent, exportSource, connectionSupplier, onScanFinished, onSelectionChanged, exportUnitSupplier, changeMethodAction);
	}

	@Override
	protected CheckboxTreeViewer createTreeViewer(Composite parent) {
		Composite treeComposite = new Composite(parent, SWT.NONE);
		// The height hint is 265 and the width is left to the layout (-1).
		treeComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).size(-1, 265).build());

		Tree tree = (Tree) WidgetFactory2.CHECK_TREE.createWidget(treeComposite);
		tree.setHeaderVisible(true);
		TreeColumnLayout layout = new TreeColumnLayout();
		// TreeColumnLayout sits on a composite that holds only the tree, as that layout requires.
		treeComposite.setLayout(layout);

		CheckboxTreeViewer viewer = new LazyCheckboxTreeViewer(tree);
		TreeViewerEditor.create(viewer, new ColumnEditorActivation(viewer), 40);

		// The weights 30, 15, 30 and 25 sum to 100, so each one is the column's percentage of the
		// width.
		TreeViewerColumn fieldColumn = createColumn(viewer, layout, "Field", 30);
		fieldColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ColumnDef) element).getDisplayName();
			}
		});
		fieldColumn.setEditingSupport(new FieldNameEditingSupport(this, viewer, viewer, treeComposite));

		TreeViewerColumn typeColumn = createColumn(viewer, layout, "Type", 15);
		typeColumn.setLabelProvider(new TopTypeLabelProvider(this));

		TreeViewerColumn columnNameColumn = createColumn(viewer, layout, "Column", 30);
		columnNameColumn.setLabelProvider(new TypeLabelProvider(this));
		columnNameColumn.setEditingSupport(new MappingEditingSupport(this, viewer, viewer));

		TreeViewerColumn sqlTypeColumn = createColumn(viewer, layout, "SQL type", 25);
		sqlTypeColumn.setLabelProvider(new TypeBreakdownLabelProvider(this));
		sqlTypeColumn.setEditingSupport(new TypeEditingSupport(this, viewer, viewer));

		viewer.setContentProvider(new ColumnTreeContentProvider(this));
		viewer.addTreeListener(new TreeExpansionListener(this));
		viewer.addFilter(new SelectedOnlyFilter(this));
		// same check handling as the CSV field tree: a click is taken only on the item pressed
		viewer.addCheckStateListener(event -> {
			ColumnDef node = (ColumnDef) event.getElement();
			// A click counts only when the node matches the item under the last mouse-down;
			// otherwise the stored state is reapplied, undoing it.
			if (node.adopt((selectedTreeItem == null) ? null : (ColumnDef) selectedTreeItem.getData())) {
				node.setCheckState(event.getChecked() ? CheckState.CHECKED : CheckState.UNCHECKED);
				updateCheckState(node, node.getCheckState());
				// Listeners get the whole root, not the changed node.
				onSelectionChanged.accept(this.rootNode);
				viewer.refresh();
			} else {
				updateCheckState(node, node.getCheckState());
			}
		});
		viewer.addSelectionChangedListener(event -> refreshToolbar());

		tree.addListener(SWT.MouseDown, event -> {
			// This is remembered for the check listener; a press on empty space clears it and the
			// selection.
			selectedTreeItem = tree.getItem(new Point(event.x, event.y));
			if (selectedTreeItem == null) {
				tree.deselectAll();
			}
		});
		return viewer;
	}

	private TreeViewerColumn createColumn(CheckboxTreeViewer viewer, TreeColumnLayout layout, String title, int weight) {
		TreeViewerColumn viewerColumn = new TreeViewerColumn(viewer, SWT.NONE);
		TreeColumn column = viewerColumn.getColumn();
		column.setText(title);
		layout.setColumnData(column, new ColumnWeightData(weight));
		return viewerColumn;
	}

	public void setSqlFormat(SqlFormat sqlFormat) {
		this.sqlFormat = sqlFormat;
		// Only a refresh follows; the tree content is not rebuilt.
		this.fieldTree.refresh();
	}

	@Override
	protected void setDocument(DocumentField2 doc) {
		SqlFieldEntry root = new SqlFieldEntry(doc);
		// The root gets an empty name, like the roots built by fromMap.
		root.setFieldName("");
		addFields(root, doc);
		onRootChanged(root);
	}

	// one entry per field; embedded documents get their fields as children
	private void addFields(ColumnDef parent, DocumentField field) {
		for (DocumentField child : field.getChildren()) {
			SqlFieldEntry entry = new SqlFieldEntry(child);
			parent.addChild(entry);
			// The column name is set after addChild so the full path includes the parents, e.g.
			// "address.city".
			entry.setMappingName(entry.getFullPath());
			// An OBJECT field without children stays a leaf, so it keeps a column of its own.
			if (child.getType() == FieldType.OBJECT && child.hasChildren()) {
				addFields(entry, child);
			}
		}
	}

	@Override
	protected void onRootChanged(ColumnDef root) {
		this.rootNode = root;
		// The input is the root's children, so the root itself is never shown.
		this.fieldTree.setInput(root.getChildren().toArray(new SqlFieldEntry[] {}));
		// Check states are pushed back to the viewer after setInput has replaced its items.
		for (ColumnDef node : root.getLeafEntries()) {
			updateCheckState(node, node.getCheckState());
		}
		this.fieldTree.getTree().redraw();
		this.onSelectionChanged.accept(this.rootNode);
	}

	@Override
	protected void addCustomField() {
		IStructuredSelection selection = this.fieldTree.getStructuredSelection();
		ColumnDef parent = selection.isEmpty() ? this.rootNode : (ColumnDef) selection.getFirstElement();
		// A custom entry starts checked, with an empty name and type UNKNOWN, then opens for
		// editing.
		SqlFieldEntry entry = new SqlFieldEntry(new DocumentField("", FieldType.UNKNOWN), true);
		entry.setCheckState(CheckState.CHECKED);
		parent.addChild(entry);
		// Expanded paths are saved around onRootChanged because setInput rebuilds the tree items.
		TreePath[] expandedPaths = this.fieldTree.getExpandedTreePaths();
		onRootChanged(this.rootNode);
		this.fieldTree.setExpandedTreePaths(expandedPaths);
		// Column 0 is the Field column, so the user names the new entry at once.
		this.fieldTree.editElement(entry, 0);
	}

	@Override
	protected void removeCustomField() {
		IStructuredSelection selection = this.fieldTree.getStructuredSelection();
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			ColumnDef entry = (ColumnDef) iterator.next();
			// Only custom entries in a multi-selection are removed; scanned fields stay in place.
			if (entry.isCustom()) {
				entry.removeFromParent();
			}
		}
		TreePath[] expandedPaths = this.fieldTree.getExpandedTreePaths();
		onRootChanged(this.rootNode);
		this.fieldTree.setExpandedTreePaths(expandedPaths);
	}

	/**
	 * Natural order keeps the scanned order; the other orders sort each level by display name.
	 */
	@Override
	protected void applySortColumn(SortOrder order) {
		// Nothing has been scanned yet, so there is nothing to sort.
		if (this.rootNode == null) {
			return;
		}
		if (order == SortOrder.Ascending) {
			sortChildren(this.rootNode, ascendingComparator);
		} else if (order == SortOrder.Descending) {
			sortChildren(this.rootNode, ascendingComparator.reversed());
		}
		// Every order ends here, which reapplies check states and notifies the selection listener.
		onRootChanged(this.rootNode);
	}

	private static void sortChildren(ColumnDef node, Comparator<ColumnDef> comparator) {
		// The sort is in place, so the tree's own children lists change.
		node.getChildren().sort(comparator);
		for (ColumnDef child : node.getChildren()) {
			sortChildren(child, comparator);
		}
	}
}
