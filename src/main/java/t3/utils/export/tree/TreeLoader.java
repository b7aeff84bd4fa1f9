/*
 * Field-selection panel for CSV sources. It builds a one-column checkbox tree, fills it with
 * CsvFieldEntry nodes taken from a DocumentField2, and handles adding, removing and sorting custom
 * fields. onRootChanged is the central refresh: it hands the root's children to the viewer,
 * reapplies check states to the leaves, stores the root, and notifies the selection consumer. On
 * first load it also records field names in pendingNodes and sorts into natural order. All three
 * sort orders place built-in fields before custom ones.
 */
package t3.utils.export.tree;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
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
import t3.utils.export.source2.ExportSource;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.LazyCheckboxTreeViewer;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class TreeLoader extends FieldSelectionPanel {
	/**
	 * All three comparators put non-custom entries before custom ones; within a group, this one
	 * compares display names ignoring case.
	 */
	private final Comparator ascendingComparator = (Comparator<ColumnDef>) (o1, o2) -> {
		if (o1.isCustom() && !o2.isCustom()) return 1;
		else if (!o1.isCustom() && o2.isCustom()) return -1;
		else return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
	};
	
	private final Comparator descendingComparator = (Comparator<ColumnDef>) (o1, o2) -> {
		if (o1.isCustom() && !o2.isCustom()) return 1;
		else if (!o1.isCustom() && o2.isCustom()) return -1;
		else return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName()) * -1;
	};
	
 	/**
 	 * Natural order is the field name's position in pendingNodes, recorded on first load. A name
 	 * missing from that list gets -1 and sorts first within its group, and duplicate names share
 	 * the first matching index.
 	 */
 	private final Comparator naturalComparator = (Comparator<ColumnDef>) (o1, o2) -> {
 		if (o1.isCustom() && !o2.isCustom()) return 1;
		else if (!o1.isCustom() && o2.isCustom()) return -1;
		else return Integer.compare(pendingNodes.indexOf(o1.getFieldName()), pendingNodes.indexOf(o2.getFieldName()));
	};

	/**
	 * Constructor.
	 * 
	 * @param parent   Parent composite
	 * @param sourceType source type
	 */
	public TreeLoader(Composite parent, ExportSource sourceType, Supplier rootSupplier, Consumer rootConsumer, Consumer selectionConsumer, Supplier sourceSupplier, Runnable refreshAction) {
		super(parent, sourceType, rootSupplier, rootConsumer, selectionConsumer, sourceSupplier, refreshAction);
	}

	@Override
	protected CheckboxTreeViewer createTreeViewer(Composite leftComposite) {
		Composite treeComposite = new Composite(leftComposite, SWT.NONE);
		treeComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).size(-1, 265).build());

		Tree fieldTree = (Tree) WidgetFactory2.CHECK_TREE.createWidget(treeComposite);
		TreeColumn col1 = new TreeColumn(fieldTree, SWT.NONE);
		col1.setText("Field");
		TreeColumnLayout layout = new TreeColumnLayout();
		layout.setColumnData(col1, new ColumnWeightData(20));
		treeComposite.setLayout(layout);

		CheckboxTreeViewer retVal = new LazyCheckboxTreeViewer(fieldTree);
		TreeViewerEditor.create(retVal, new ColumnEditorActivation(retVal), 40);
		TreeViewerColumn treeViewerColumn = new TreeViewerColumn(retVal, col1);

		retVal.setContentProvider(new FieldTreeContentProvider(this));
		treeViewerColumn.setLabelProvider(new ClearListener(this));
		treeViewerColumn.setEditingSupport(new FieldEditingSupport(this, retVal, retVal, treeComposite));

		retVal.addTreeListener(new TreeExpansionListener(this));

		retVal.addFilter(new TargetTab(this));
		// The node's adopt call decides whether the toggle is accepted, given the last clicked
		// tree item. When it is refused, updateCheckState reapplies the node's unchanged state, so
		// the checkbox shows the old value again.
		retVal.addCheckStateListener(event -> {
			ColumnDef node = (ColumnDef) event.getElement();
			if (node.adopt((selectedTreeItem == null) ? null : (ColumnDef)selectedTreeItem.getData())) {
				node.setCheckState(event.getChecked() ? CheckState.CHECKED : CheckState.UNCHECKED);
				updateCheckState(node, node.getCheckState());
				onSelectionChanged.accept(this.rootNode);
				retVal.refresh();
			} else {
				updateCheckState(node, node.getCheckState());
			}
		});
		retVal.addSelectionChangedListener(event -> refreshToolbar());

		Tree fieldTreeWidget = retVal.getTree();
		fieldTreeWidget.addKeyListener(new TreeKeyAdapter(this));
		// Records the item under the mouse for the check-state listener; a click on empty space
		// gives null and clears the selection.
		fieldTreeWidget.addListener(SWT.MouseDown, event -> {
			selectedTreeItem = fieldTreeWidget.getItem(new Point(event.x, event.y));
			if (selectedTreeItem == null) {
				fieldTreeWidget.deselectAll();
			}
		});

		return retVal;
	}

	@Override
	protected void setDocument(DocumentField2 doc) {
		// The root has an empty name, so paths of the entries beneath it start at the top-level
		// field name.
		ColumnDef rootNode = new CsvFieldEntry("");
		for (DocumentField child : (List<DocumentField>) doc.getChildren()) {
			ColumnDef csvChild = new CsvFieldEntry(child.getName());
			rootNode.addChild(csvChild);
			
			// Each top-level field gets its own queue and parent map, so paths only need to be
			// unique within that field.
			Deque<DocumentField> queue = new ArrayDeque<>(child.getChildren());
			Map<String, ColumnDef> createdParents = new HashMap<>();
			
			while (!queue.isEmpty()) {
				DocumentField field = queue.pop();
				ColumnDef parent;
				String path = field.getPath();
				
				// Get or create parent
				if (createdParents.containsKey(path)) {
					parent = createdParents.get(path);
				} else {
					parent = new CsvFieldEntry(field.getName());
					csvChild.addChild(parent);
					createdParents.put(path, parent);
				}
				
				// Children of a multi-valued field are created under that field's node and keyed
				// by their full path, then queued; a queued child whose path equals such a key
				// reuses that node. addChild silently skips names already present.
				if (field.isMultiValued()) {
					for (DocumentField childChild : field.getChildren()) {
						CsvFieldEntry childToAdd = new CsvFieldEntry(childChild.getName());
						parent.addChild(childToAdd);
						createdParents.put(childToAdd.getFullPath(), childToAdd);
					}
					queue.addAll(field.getChildren());
				}
			}
		}
		
		onRootChanged(rootNode);
	}
	
	@Override
	protected void onRootChanged(ColumnDef root) {
		fieldTree.refresh();
		// The viewer's input is the root's children, so the root itself is never shown as a row.
		fieldTree.setInput(root.getChildren().toArray(new CsvFieldEntry[] {}));
		for ( ColumnDef node : root.getLeafEntries()) {
			updateCheckState(node, node.getCheckState());
		}
		fieldTree.getTree().redraw();
		
		rootNode = root;
		
		onSelectionChanged.accept(rootNode);
		List<ColumnDef> allNodes = rootNode.getAllDescendants();
		// pendingNodes is filled only while it is empty, so later reloads keep the natural order
		// taken from the first load.
		if (pendingNodes.isEmpty() && !allNodes.isEmpty()) {
			for (ColumnDef node : allNodes) {
				pendingNodes.add(node.getFieldName());
			}
			sortBy(SortOrder.Natural);
		}
	}

	@Override
	protected void addCustomField() {
		IStructuredSelection selection = fieldTree.getStructuredSelection();
		// With no selection the new field goes under the root; otherwise it goes under the first
		// selected node, even if that node was a leaf.
		ColumnDef selectedEntry = null;
		if (selection.isEmpty()) {
			selectedEntry = rootNode;
		} else {
			selectedEntry = (ColumnDef) selection.getFirstElement();
		}
		
		// The new entry is created custom, checked and with an empty name, then opened for editing
		// below so the user can name it.
		ColumnDef newEntry = new CsvFieldEntry("", true);
		newEntry.setCheckState(CheckState.CHECKED);
		selectedEntry.addChild(newEntry);
		// Expanded paths are captured before the reload and restored after it, since setInput
		// resets the viewer's expansion.
		TreePath expandedPaths[] = fieldTree.getExpandedTreePaths();
		
		onRootChanged(rootNode);
		fieldTree.setExpandedTreePaths(expandedPaths);
		// Start editing the new entry so the user can set its name
		fieldTree.editElement(newEntry, 0);
	}

	@Override
	protected void removeCustomField() {
		// Remove all selected custom fields
		IStructuredSelection selected = fieldTree.getStructuredSelection();
		// Non-custom entries in the selection are left in place; the cast requires every selected
		// element to be a CsvFieldEntry.
		for (Iterator iter = selected.iterator(); iter.hasNext();) {
			CsvFieldEntry entry = (CsvFieldEntry) iter.next();
			if (entry.isCustom()) {
				((ColumnDef) entry).removeFromParent();
			}
		}
		TreePath expandedPaths[] = fieldTree.getExpandedTreePaths();
		onRootChanged(rootNode);
		fieldTree.setExpandedTreePaths(expandedPaths);
	}

	@Override
	protected void applySortColumn(SortOrder dir) {
		// Each case sorts starting at the root through CsvFieldEntry.sortChildren, and the tree is
		// reloaded afterwards so the viewer shows the new order.
		switch (dir) {
		case Ascending: {
			((CsvFieldEntry)rootNode).sortChildren(ascendingComparator);
			break;
		}			
		case Natural: {
			((CsvFieldEntry)rootNode).sortChildren(naturalComparator);
			break;
		}
		case Descending: {
			((CsvFieldEntry)rootNode).sortChildren(descendingComparator);
			break;
		}
		}
		onRootChanged(rootNode);
	}
}
