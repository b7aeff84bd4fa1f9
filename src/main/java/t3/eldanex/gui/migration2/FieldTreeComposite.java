/*
 * Shows an import mapping NodeTree as a three-column tree (field name, source dataset, source
 * column) and turns the current selection into the actions offered by its context menu and remove
 * shortcut. buildActionMap inspects the selected ViewNode wrappers and resolves the model nodes
 * they refer to with helpers such as findObjectNode and getSelectedArrayNode. It binds each
 * allowed MappingAction to a Runnable that forwards to the TreeVisitor. The static helpers at the
 * end supply icons, labels, colours and child lists for the label and content providers. setInput
 * must come before any action is built, and setVisitor before any action runs.
 */
package t3.eldanex.gui.migration2;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.ActionRegistry;
import app.eldanex.gui.MenuUtil;
import app.utils.Predicates2;
import app.utils.ScanCallback;
import app.utils.docsview.IconRegistry;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtil;
import app.utils.gui.ColumnEditorActivation;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.mongoimport.CollectionNode;
import app.utils.mongoimport.DatasetNode;
import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.FieldNode;
import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.LineageIndex;
import app.utils.mongoimport.NodeTree;
import app.utils.mongoimport.ObjectNode;
import app.utils.mongoimport.TreeNode;
import t3.utils.al.validation.IssueCollection;
import t3.utils.al.validation.IssueReport;
import t3.utils.al.validation.ProgressReporter;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.TreeSelectionUtil;
import t3.utils.widgets.WidgetFactory2;

class FieldTreeComposite extends Composite {

	private final TreeViewer viewer;
	/**
	 * Every action runnable reads this field when it runs, not when the map is built, so replacing
	 * it through setVisitor also affects runnables already built; while it is null, running an
	 * action throws NullPointerException.
	 */
	TreeVisitor visitor;
	/**
	 * Starts as Predicates2.noOpTriConsumer(), so the field is non-null until
	 * setFieldRenameHandler replaces it.
	 */
	ScanCallback<ObjectNode, String, String> onRename = Predicates2.noOpTriConsumer();
	/**
	 * Starts as ProgressReporter.EMPTY; setProgressReporter also forwards each new value to the
	 * content provider.
	 */
	private ProgressReporter displayMode = ProgressReporter.EMPTY;
	FieldEntryNode lastSelected;

	public FieldTreeComposite(Composite parent, int style) {
		super(parent, style);
		// Each column gets ColumnWeightData(1), so TreeColumnLayout splits the width equally among
		// the three columns.
		TreeColumnLayout layout = new TreeColumnLayout();
		setLayout(layout);

		Tree tree = (Tree) WidgetFactory2.treeFactory.createWidget(this);
		viewer = new TreeViewer(tree);
		// Hash lookup maps elements to tree items through equals and hashCode, so ViewNode
		// implementations must keep these stable for refresh and setSelection to find their items.
		viewer.setUseHashlookup(true);

		TreeViewerColumn col0 = new TreeViewerColumn(viewer, SWT.NONE);
		layout.setColumnData(col0.getColumn(), new ColumnWeightData(1));
		col0.getColumn().setText("Field name");
		col0.setLabelProvider(new ItemLabelProvider(this));

		TreeViewerColumn col1 = new TreeViewerColumn(viewer, SWT.NONE);
		layout.setColumnData(col1.getColumn(), new ColumnWeightData(1));
		col1.getColumn().setText("Source dataset");
		col1.setLabelProvider(new ViewItemLabelProvider(this));

		TreeViewerColumn col2 = new TreeViewerColumn(viewer, SWT.NONE);
		layout.setColumnData(col2.getColumn(), new ColumnWeightData(1));
		col2.getColumn().setText("Source column");
		col2.setLabelProvider(new NodeLabelProvider(this));

		// Column 0 is the column that RENAME opens through viewer.editElement(entry, 0), so its
		// editing support handles renames.
		col0.setEditingSupport(new TreeCellEditingSupport(this, viewer));

		// columns 1 and 2 share the same editing support
		List<TreeViewerColumn> doubleClickColumns = Lists.newArrayList(col1, col2);
		doubleClickColumns.forEach(col -> col.setEditingSupport(new EditDoubleClickListener(this, viewer)));

		// editor activation for the tree cells
		TreeViewerEditor.create(viewer, new ColumnEditorActivation(viewer), 40);

		viewer.setContentProvider(new MappingTreeContentProvider());
		viewer.getTree().setHeaderVisible(true);

		ColumnViewerToolTipSupport.enableFor(viewer);

		Menu menu = new Menu(tree);
		tree.setMenu(menu);
		// Registered as an SWT MenuListener, so it is notified when the menu is shown or hidden.
		menu.addMenuListener(new MenuValidationListener(this, menu));

		setupDragAndDrop();

		// shortcuts
		ShortcutTable st = new ShortcutTable();
		// The remove shortcut runs whichever remove action buildActionMap offers for the current
		// selection; when neither is present, for example when no field entry is selected, the key
		// does nothing.
		st.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).setAction( () -> {
			Map<MappingAction, Runnable> map = buildActionMap();
			if(map.containsKey(MappingAction.REMOVE_ONE_FIELD)) {
				map.get(MappingAction.REMOVE_ONE_FIELD).run();
			}else if(map.containsKey(MappingAction.REMOVE_MULTIPLE_FIELDS)) {
				map.get(MappingAction.REMOVE_MULTIPLE_FIELDS).run();
			}
		});
		ShortcutListeners.attachKeyListeners(viewer.getControl(), st);
	}

	private void setupDragAndDrop() {
		// Drag and drop both use plain text transfer and allow only move operations.
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		viewer.addDragSupport(DND.DROP_MOVE, types, new DragSourceHandler(this));
		viewer.addDropSupport(DND.DROP_MOVE, types, new MappingDropAdapter(this, viewer));
	}

	/**
	 * Returns the schema only when every selected item maps to the same NodeState; an empty
	 * selection, or items from two schemas, gives null. For example, three fields of one dataset
	 * reduce to a one-element distinct list, and that schema is returned.
	 */
	public NodeState getSelectedDataSetDefinition() {
		List<NodeState> schemaList = getSelectedItems().stream().map(ViewNode::getSchema).distinct().collect(Collectors.toList());
		if(schemaList.size() == 1) {
			return schemaList.get(0);
		}
		return null;
	}

	/**
	 * The action map is rebuilt on each call, so the menu reflects the selection at that moment;
	 * only actions present in the map get items, and startNewGroup separates the groups.
	 */
	final void fillContextMenu(Menu menu) {
		Map<MappingAction, Runnable> map = buildActionMap();
		ActionRegistry reg = new ActionRegistry();
		if(map.containsKey(MappingAction.ADD_ONE_TO_ONE)) {
			reg.addAction("Add &one-to-one relationship", map.get(MappingAction.ADD_ONE_TO_ONE));
		}
		reg.startNewGroup();
		if(map.containsKey(MappingAction.ADD_FINAL_FIELD)) {
			reg.addAction("Add &field", map.get(MappingAction.ADD_FINAL_FIELD));
		}
		if(map.containsKey(MappingAction.ADD_ARRAY_FIELD)) {
			reg.addAction("Add &array field", map.get(MappingAction.ADD_ARRAY_FIELD));
		}
		if(map.containsKey(MappingAction.ADD_OBJECT_FIELD)) {
			reg.addAction("Add &object field", map.get(MappingAction.ADD_OBJECT_FIELD));
		}
		if(map.containsKey(MappingAction.SET_OBJECT_AS_CONTENT_OF_ARRAY)) {
			reg.addAction("Add object as content of the array", map.get(MappingAction.SET_OBJECT_AS_CONTENT_OF_ARRAY));
		}
		if(map.containsKey(MappingAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY)) {
			reg.addAction("Add final value as content of the array", map.get(MappingAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY));
		}
		if(map.containsKey(MappingAction.SET_ARRAY_AS_CONTENT_OF_ARRAY)) {
			reg.addAction("Add sub-array as content of the array", map.get(MappingAction.SET_ARRAY_AS_CONTENT_OF_ARRAY));
		}
		reg.startNewGroup();
		// When both EDIT and RENAME are allowed, they share one item labelled "Edit / Rename" that
		// runs the EDIT action; RENAME alone gets its own label.
		if(map.containsKey(MappingAction.EDIT) && map.containsKey(MappingAction.RENAME)) {
			reg.addAction("&Edit / Rename", map.get(MappingAction.EDIT));
		}else if(map.containsKey(MappingAction.EDIT)) {
			reg.addAction("&Edit", map.get(MappingAction.EDIT));
		}else if(map.containsKey(MappingAction.RENAME)) {
			reg.addAction("R&ename", map.get(MappingAction.RENAME));
		}
		reg.startNewGroup();
		if(map.containsKey(MappingAction.CLEAR_ARRAY)) {
			reg.addAction("&Clear content", map.get(MappingAction.CLEAR_ARRAY));
		}
		if(map.containsKey(MappingAction.REMOVE_ONE_FIELD)) {
			// Both remove items show the accelerator of GENERAL_REMOVE_ITEM, which matches the
			// shortcut bound in the constructor.
			reg.addAction("&Remove this field", ShortcutAction2.GENERAL_REMOVE_ITEM.getFirstAccelerator(), map.get(MappingAction.REMOVE_ONE_FIELD));
		}
		if(map.containsKey(MappingAction.REMOVE_MULTIPLE_FIELDS)) {
			reg.addAction("&Remove selected fields", ShortcutAction2.GENERAL_REMOVE_ITEM.getFirstAccelerator(), map.get(MappingAction.REMOVE_MULTIPLE_FIELDS));
		}

		// Existing items are removed first, so repeated calls do not stack duplicate entries.
		MenuUtil.clearItems(menu);
		MenuUtil.addSections(menu, reg);
	}

	/**
	 * Builds a context sensitive Map of {@link MappingAction}. Only valid actions will be present
	 * in the map.<br>
	 * The available actions depend on the selected {@link ViewNode}s.
	 * @return the Map of available {@link MappingAction} to their corresponding {@link Runnable}
	 */
	public Map<MappingAction, Runnable> buildActionMap() {
		// The cast assumes setInput was called with a NodeTree; the LineageIndex is rebuilt on
		// every call, so parent lookups see the current tree.
		NodeTree joinTree = (NodeTree) viewer.getInput();
		LineageIndex ndx = new LineageIndex(joinTree);
		Map<MappingAction, Runnable> map = new EnumMap<>(MappingAction.class);

		// add the proper one-to-one relation between datasets
		CollectionNode node = getSelectedDataSetNode();
		// ADD_ONE_TO_ONE is offered only when a single selected item resolves to a CollectionNode.
		if(node != null) {
			map.put(MappingAction.ADD_ONE_TO_ONE, () -> { visitor.visitNode(node); });
		}

		// add the operation to add fields to an object
		ObjectNode objNode = findObjectNode(ndx);
		if(objNode != null) {
			map.put(MappingAction.ADD_FINAL_FIELD, () -> { visitor.editorChanged(objNode); });
			map.put(MappingAction.ADD_ARRAY_FIELD, () -> { visitor.editorSelected(objNode); });
			map.put(MappingAction.ADD_OBJECT_FIELD, () -> { visitor.editorRemoved(objNode); });
		}

		// add the operation to rename a field
		FieldEntryNode entry = getSelectedRelation();
		// RENAME applies to any single FieldEntryNode, while EDIT also needs the entry's node to
		// be a FieldNode.
		if(entry != null) {
			ObjectNode n = entry.parent;
			TreeNode tn = entry.node;
			if(tn instanceof FieldNode) {
				map.put(MappingAction.EDIT, () -> { visitor.editorNamed(n, entry.key); });
			}
			map.put(MappingAction.RENAME, () -> { viewer.editElement(entry, 0); } );
		}

		DatasetNode arrayNode = getSelectedArrayNode();
		if(arrayNode != null) {
			// An array with no child content offers the three ways to set its content; once it has
			// a child, only CLEAR_ARRAY is offered, so the two groups never appear together.
			if(arrayNode.getChild() == null) {
				map.put(MappingAction.SET_OBJECT_AS_CONTENT_OF_ARRAY, () -> { visitor.dialogChanged(arrayNode); });
				map.put(MappingAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY, () -> { visitor.dialogRemoved(arrayNode); });
				map.put(MappingAction.SET_ARRAY_AS_CONTENT_OF_ARRAY, () -> { visitor.dialogSelected(arrayNode); });
			}else {
				map.put(MappingAction.CLEAR_ARRAY, () -> { visitor.dialogClosed(arrayNode); });
			}
		}

		// add the operation to edit a field
		ViewNode node2 = getSingleSelectedItem();
		// Selecting the RenameFieldListener child of a FieldNode also offers EDIT, which targets
		// that FieldNode itself.
		if(node2 instanceof RenameFieldListener) {
			TreeNode target = ((RenameFieldListener)node2).node;
			if(target instanceof FieldNode) {
				map.put(MappingAction.EDIT, () -> { visitor.viewerChanged(((FieldNode)target)); });
			}
		}

		// add the operation to move the selected field up or down
		ViewNode selected = getSingleSelectedItem();
		if(selected instanceof FieldEntryNode) {
			FieldEntryNode fen = (FieldEntryNode)selected;
			ObjectNode parent = ndx.parentOf(fen.node);
			// Moves are offered only when the lineage index finds a parent object for the entry's
			// node; a node without one gets neither move.
			if(parent != null) {
				map.put(MappingAction.MOVE_FIELD_UP, () -> { visitor.editorTextChanged(parent, fen.key); });
				map.put(MappingAction.MOVE_FIELD_DOWN, () -> { visitor.editorTextRemoved(parent, fen.key); });
			}
		}

		List<Pair<ObjectNode, String>> pairs = getSelectedFieldPairs();
		if(!pairs.isEmpty()) {
			// Removal uses every selected field entry, so unlike the single-item actions above it
			// works with a multi-selection. One pair gives REMOVE_ONE_FIELD and two or more give
			// REMOVE_MULTIPLE_FIELDS; both run applyBatch with the same list.
			if(pairs.size()==1) {
				map.put(MappingAction.REMOVE_ONE_FIELD, () -> { visitor.applyBatch(pairs); });
			}else {
				map.put(MappingAction.REMOVE_MULTIPLE_FIELDS, () -> { visitor.applyBatch(pairs); });
			}
		}
		return map;
	}

	/**
	 * Resolves the object that the add-field actions target, in this order: an UnwindListener
	 * gives its collection's root content; an entry holding an ObjectNode gives that object; a
	 * selected array whose child is an ObjectNode gives that child; any other entry gives its
	 * parent from the lineage index. For example, selecting a plain field inside object X yields
	 * X.
	 */
	private ObjectNode findObjectNode(LineageIndex ndx) {
		final ObjectNode objNode;
		ViewNode selNode = getSingleSelectedItem();
		if(selNode instanceof UnwindListener) {
			objNode = ((UnwindListener)selNode).collection.getRootContent();
		}else if(selNode instanceof FieldEntryNode && ((FieldEntryNode)selNode).node instanceof ObjectNode) {
			objNode = (ObjectNode)((FieldEntryNode)selNode).node;
		}else {
			DatasetNode datasetNode = getSelectedArrayNode();
			if(datasetNode!=null && datasetNode.getChild() instanceof ObjectNode) {
				objNode = (ObjectNode)datasetNode.getChild();
			}else if(selNode instanceof FieldEntryNode) {
				objNode = ndx.parentOf(((FieldEntryNode)selNode).node);
			}else {
				objNode = null;
			}
		}
		return objNode;
	}

	private FieldEntryNode getSelectedRelation() {
		ViewNode selNode = getSingleSelectedItem();
		if(selNode instanceof FieldEntryNode) {
			return (FieldEntryNode)selNode;
		}
		return null;
	}

	/**
	 * Accepts an UnwindListener directly, or an entry or RenameFieldListener whose node is a
	 * CollectionNode; a multi-selection gives null.
	 */
	private CollectionNode getSelectedDataSetNode() {
		ViewNode selNode = getSingleSelectedItem();
		if(selNode==null) return null;

		if(selNode instanceof UnwindListener) {
			UnwindListener ul = (UnwindListener)selNode;
			return ul.collection;
		}else if(selNode instanceof FieldEntryNode && ((FieldEntryNode)selNode).node instanceof CollectionNode) {
			return (CollectionNode)((FieldEntryNode)selNode).node;
		}else if(selNode instanceof RenameFieldListener && ((RenameFieldListener)selNode).node instanceof CollectionNode) {
			return (CollectionNode)((RenameFieldListener)selNode).node;
		}
		return null;
	}

	/**
	 * Checks the selected item itself first, then the parent of a NoContentNode or TypeNode
	 * placeholder, so selecting the placeholder under an array still resolves to that array.
	 */
	private DatasetNode getSelectedArrayNode() {
		ViewNode selNode = getSingleSelectedItem();
		if(selNode==null) return null;

		DatasetNode datasetNode = findArrayNode(selNode);
		if(datasetNode != null) return datasetNode;

		if(selNode instanceof NoContentNode) {
			datasetNode = findArrayNode(selNode.getParent());
			if(datasetNode != null) return datasetNode;
		}
		if(selNode instanceof TypeNode) {
			datasetNode = findArrayNode(selNode.getParent());
			if(datasetNode != null) return datasetNode;
		}
		if(selNode instanceof RenameFieldListener && ((RenameFieldListener)selNode).node instanceof DatasetNode) {
			return (DatasetNode)((RenameFieldListener)selNode).node;
		}
		return null;
	}

	private DatasetNode findArrayNode(ViewNode selNode) {
		if(selNode instanceof FieldEntryNode) {
			TreeNode child = ((FieldEntryNode)selNode).node;
			if(child instanceof DatasetNode) {
				return (DatasetNode)child;
			}
		}
		if(selNode instanceof RenameFieldListener) {
			RenameFieldListener rfl = (RenameFieldListener)selNode;
			if(rfl.node instanceof DatasetNode) {
				return (DatasetNode)rfl.node;
			}
		}
		return null;
	}

	/**
	 * Returns null both for an empty selection and for more than one selected item.
	 */
	final ViewNode getSingleSelectedItem() {
		List<ViewNode> items = getSelectedItems();
		return (items.size()==1)? items.get(0) : null;
	}

	/**
	 * Each pair holds the entry's parent object and its key, which is the form applyBatch
	 * receives.
	 */
	private List<Pair<ObjectNode, String>> getSelectedFieldPairs() {
		List<FieldEntryNode> fields = Predicates2.castAll(getSelectedItems(), FieldEntryNode.class);
		return fields.stream()
				.map(r -> new Pair<ObjectNode, String>(r.parent, r.key))
				.collect(Collectors.toList());
	}

	/**
	 * Sets the input {@link NodeTree}
	 * @param joinTree the provided tree of nodes
	 */
	public void setInput(NodeTree joinTree) {
		viewer.setInput(joinTree);
		// Expanding everything shows all nested fields without the user having to open them.
		viewer.expandAll();
	}

	/**
	 * Remembers the element returned by TreeSelectionUtil.getNextSelectedData and restores it only
	 * if the refresh cleared a selection that was non-empty before.
	 */
	public void refresh() {
		boolean hadSelection = !viewer.getStructuredSelection().isEmpty();
		ViewNode lastSelection0 = null;
		try {
			lastSelection0 = (ViewNode) TreeSelectionUtil.getNextSelectedData(viewer);
		} catch (ClassCastException e) {
			Logger.error(e);
		}
		viewer.refresh();
		viewer.expandAll();
		boolean selectionIsEmpty = viewer.getStructuredSelection().isEmpty();
		if(selectionIsEmpty && hadSelection && lastSelection0 != null) {
			viewer.setSelection(new StructuredSelection(lastSelection0));
		}
	}

	/**
	 * Sets the visitor element that will run on the selected tree nodes.
	 * @param visitor the specified visitor
	 */
	public void setVisitor(final TreeVisitor visitor) {
		this.visitor = visitor;
	}

	public void addSelectionListener(final Runnable runnable) {
		viewer.addSelectionChangedListener(e -> runnable.run());
	}

	public void setFieldRenameHandler(ScanCallback<ObjectNode, String, String> callback) {
		onRename = callback;
	}

	public void setProgressReporter(ProgressReporter displayMode) {
		this.displayMode = displayMode;
		// The cast relies on the constructor having installed a MappingTreeContentProvider.
		MappingTreeContentProvider provider = (MappingTreeContentProvider) viewer.getContentProvider();
		provider.setMappingScheme(displayMode);
	}

	private List<ViewNode> getSelectedItems() {
		List<Object> objs = new ArrayList<>(viewer.getStructuredSelection().toList());
		// Every selected element is cast to ViewNode, so any other element type raises
		// ClassCastException.
		return objs.stream().map(ViewNode.class::cast).collect(Collectors.toList());
	}

	public void selectFirstDataSet() {
		// Only the tree's top-level items are scanned; the first one whose data is an
		// UnwindListener is selected, and if there is none the selection is left unchanged.
		Optional<UnwindListener> listener
			= new ArrayList<>(Arrays.asList(viewer.getTree().getItems()))
				.stream()
				.map(Widget::getData)
				.filter(UnwindListener.class::isInstance)
				.map(UnwindListener.class::cast)
				.findFirst();
		if(listener.isPresent()) {
			viewer.setSelection(new StructuredSelection(listener.get()));
		}
	}

	/**
	 * Fields use the icon for their own type, arrays the ARRAY icon and objects the OBJECT icon;
	 * any other node gets no icon.
	 */
	static Image iconFor(TreeNode node) {
		if(node instanceof FieldNode) {
			return IconRegistry.getFieldImage(((FieldNode) node).getType());
		}
		if(node instanceof DatasetNode) {
			return IconRegistry.getFieldImage(FieldType.ARRAY);
		}
		if (node instanceof ObjectNode) {
			return IconRegistry.getFieldImage(FieldType.OBJECT);
		}
		return null;
	}

	/**
	 * A collection's label adds a count of its one-to-one relations: main dataset "orders" with
	 * two relations gives "orders + 2", and with none it gives just "orders".
	 */
	static String labelFor(TreeNode node) {
		if (node instanceof FieldNode){
			return ((FieldNode)node).getColumn().getDatasetName();
		}
		if(node instanceof CollectionNode) {
			NodeState schema = ((CollectionNode)node).getCollection();
			String datasetName = schema.getMainDataset().getName();
			int joinCount = schema.getOneToOneRelations().size();
			if(joinCount>0) {
				datasetName += " + " + joinCount;
			}
			return datasetName;
		}
		if(node instanceof ObjectNode) {
			return "";
		}
		return "";
	}

	/**
	 * Lists the main dataset, then each related dataset, for example "orders, customers,
	 * addresses"; returns null when there are no relations or the node is not a collection.
	 */
	static String joinDescription(TreeNode node) {
		if(node instanceof CollectionNode) {
			NodeState schema = ((CollectionNode)node).getCollection();
			if(schema.getOneToOneRelations().isEmpty()) {
				return null;
			}
			List<String> joinTables = new ArrayList<>();
			joinTables.add(schema.getMainDataset().getName());
			for(FieldMapping jd : schema.getOneToOneRelations()) {
				joinTables.add(jd.getDataset().getName());
			}
			return String.join(", ", joinTables);
		}
		return null;
	}

	/**
	 * A reported error takes priority over the normal colour, so a collection whose main dataset
	 * is reported shows red instead of blue; the themed blue is rgb(0, 114, 225).
	 * Display.getCurrent() is null off the UI thread, so this must run on the UI thread.
	 */
	static Color foregroundFor(TreeNode node, IssueReport report) {
		boolean errorNode = false;
		if (node instanceof CollectionNode) {
			CollectionNode cn = (CollectionNode)node;
			errorNode = report.isReported(cn.getCollection().getMainDataset());
		}else if(node instanceof FieldNode) {
			errorNode = report.isReported(node);
		}
		if(errorNode) {
			return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}
		if(node instanceof CollectionNode) {
			return ThemeSettings.instance.isThemeApplied()? ColorUtil.rgb(0, 114, 225) :
				Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
		}
		return null;
	}

	/**
	 * Unlike foregroundFor, only FieldNode issues are checked, and no default colour is given.
	 */
	static Color foregroundForIssues(TreeNode node, IssueCollection issues) {
		boolean errorNode = false;
		if (node instanceof FieldNode) {
			FieldNode fn = (FieldNode)node;
			errorNode = issues.isReported(fn);
		}
		if(errorNode) {
			return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}
		return null;
	}

	static String sourceColumnFor(TreeNode node) {
		if (node instanceof FieldNode){
			return ((FieldNode)node).getColumn().getColumnName();
		}
		return "";
	}

	/**
	 * An object without entries shows a single TypeNode placeholder, and otherwise one
	 * FieldEntryNode per entry in its entry order. Fields and arrays get one RenameFieldListener
	 * child, a null node gets a NoContentNode, and any other node is a leaf.
	 */
	static List<ViewNode> childrenFor(ViewNode viewNode, TreeNode node) {
		if (node instanceof ObjectNode){
			ObjectNode obj = (ObjectNode)node;
			if(obj.getFieldEntries().isEmpty()) {
				return Collections.singletonList(new TypeNode(viewNode, obj));
			}else {
				return obj.getFieldEntries().stream()
						.map(e-> new FieldEntryNode(viewNode, obj, e.getKey(), e.getValue()))
						.collect(Collectors.toList());
			}
		}
		if(node instanceof FieldNode) {
			return Collections.singletonList(new RenameFieldListener(viewNode, node));
		}
		if(node instanceof DatasetNode) {
			return Collections.singletonList(new RenameFieldListener(viewNode, node));
		}
		if(node==null) {
			return Collections.singletonList(new NoContentNode(viewNode));
		}
		return Collections.emptyList();
	}
}
