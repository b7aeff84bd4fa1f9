/*
 * Shows masking nodes in a three-column JFace tree (field name, field types, masking technique)
 * below a MaskingSearchBar, and answers selection queries for the surrounding editor. Each
 * column's label provider receives this panel, and the type column calls back into colorFilter to
 * grey out nodes whose root ignores their part of the tree. canPerform applies the same root
 * checks to decide which tree actions the current selection allows. refresh and setInput pass
 * their viewer updates to SwtUtils.asyncExecOnDisplay, while select and the selection getters act
 * on the viewer directly.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

import app.utils.ChangeEvent;
import app.utils.docsview.ColumnImageProvider;
import app.utils.document.FieldType;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Renders the {@link MaskingNode}s in a {@code TreeViewer}
 */
public class FieldMaskingPanel extends Composite {

	private TreeViewer treeViewer;

	MaskingSearchBar editor;

	private static final int TOOLTIP_LIMIT = 50;

	private final Control target;
	/**
	 * Read from Display.getCurrent(), so the panel must be built on a thread that owns a Display.
	 * System colors belong to the Display and need no disposal.
	 */
	private final Color highlightColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);

	public FieldMaskingPanel(Composite parent, Control target) {
		super(parent, SWT.NONE);
		this.target = target;
		initWidgets();
	}

	private void initWidgets() {
		setLayout(GridLayoutBuilder.withoutSpacing().build());
		setLayoutData(
				LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.TOP).build());

		this.editor = new MaskingSearchBar(this);
		// The target must implement ChangeEvent, or this cast throws ClassCastException.
		this.editor.addListener((ChangeEvent) target);
		// Removes the same listener when the panel is disposed, so the target is not left
		// registered on a search bar that no longer exists.
		addDisposeListener(e -> {
			this.editor.removeListener((ChangeEvent) target);
		});

		TreeColumnLayout layout = new TreeColumnLayout();

		// The tree sits in its own child composite because TreeColumnLayout must be the layout of
		// the tree's parent, while this panel keeps a GridLayout for the search bar above it.
		Composite compoChild = new Composite(this, 0);
		compoChild.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		compoChild.setLayout(layout);

		final Tree treeControl = (Tree) WidgetFactory2.treeFactory.createWidget(compoChild);

		treeViewer = new TreeViewer(treeControl);
		// Hash lookup lets the viewer map elements to items quickly, and it relies on the
		// elements' equals and hashCode.
		treeViewer.setUseHashlookup(true);
		treeViewer.setAutoExpandLevel(2);
		treeViewer.getControl().addListener(SWT.MeasureItem, event -> {
		});
		// Clearing the FOCUSED bit stops the platform from drawing a focus rectangle on the
		// focused row.
		treeViewer.getTree().addListener(SWT.EraseItem, event -> {
			event.detail &= ~SWT.FOCUSED;
		});

		TreeViewerColumn childNameColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		layout.setColumnData(childNameColumn.getColumn(), new ColumnWeightData(2));
		childNameColumn.getColumn().setText("Fields");
		childNameColumn.setLabelProvider(SwtUtils.wrapLabelProvider(new FieldNameLabelProvider(this)));

		TreeViewerColumn typeColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		layout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(1));
		typeColumn.getColumn().setText("Field Types");
		typeColumn.setLabelProvider(SwtUtils.wrapLabelProvider(new MaskingFieldTypeLabelProvider(this)));

		TreeViewerColumn childStatusColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		layout.setColumnData(childStatusColumn.getColumn(), new ColumnWeightData(2));
		childStatusColumn.getColumn().setText("Data Masking Techniques");

		// Tooltips are enabled for the whole viewer, so the label providers' getToolTipText
		// results are shown.
		ColumnViewerToolTipSupport.enableFor(childStatusColumn.getViewer());
		childStatusColumn.setLabelProvider(SwtUtils.wrapLabelProvider(new MaskingLabelProvider(this)));

		treeViewer.setContentProvider(new MaskingTreeContentProvider());

		treeViewer.getTree().setHeaderVisible(true);
		this.editor.setExpanded(false);
		// The override below sends key listeners to the tree, so SearchShortcutListener receives the
		// tree's key events.
		this.addKeyListener(new SearchShortcutListener(this));
	}

	public TreeViewer getViewer() {
		return treeViewer;
	}

	protected Image getIcon(FieldType fieldType) {
		return ColumnImageProvider.imageFor(fieldType);
	}

	public List<MaskingNode> getSelectedFields() {
		// Elements that are not MaskingNodes are filtered out, so the list can be empty even while
		// rows are selected.
		return (List<MaskingNode>) treeViewer.getStructuredSelection().toList().stream().filter(MaskingNode.class::isInstance).map(MaskingNode.class::cast).collect(Collectors.toList());
	}

	/**
	 * Returns the root of a ConfigNode only when it is the single selected element. Any other
	 * selection gives null, including a ConfigNode selected together with other rows.
	 */
	public MaskingNode getSelectedField() {
		ITreeSelection structuredSelection = treeViewer.getStructuredSelection();
		if (structuredSelection.toList().size() == 1) {
			final Object firstElement = structuredSelection.getFirstElement();
			if (firstElement instanceof ConfigNode) {
				return ((ConfigNode) firstElement).getRoot();
			}
		}

		return null;
	}

	public MaskingNode getSingleSelectedField() {
		List<MaskingNode> rv = getSelectedFields();
		if (rv.size() != 1)
			return null;

		return rv.get(0);
	}

	public void select(MaskingNode autorangeItem) {
		select(autorangeItem, true);
	}

	public void select(MaskingNode autorangeItem, boolean expand) {
		// Refreshing first lets the viewer create items for a node that was just added to the
		// model, so setSelection can find and reveal it. Redraw is suspended while ancestors
		// expand, and the finally block turns it back on even if selection throws.
		treeViewer.refresh();

		treeViewer.getTree().setRedraw(false);
		try {
			if (expand)
				expandAncestors(autorangeItem.getParent());
			treeViewer.setSelection(new StructuredSelection(autorangeItem), true);
		} finally {
			treeViewer.getTree().setRedraw(true);
		}
	}

	/**
	 * Recurses to the topmost ancestor before expanding, so each ancestor expands after its own
	 * parent. It stops at a null parent or at a node the viewer cannot expand. A checked ancestor
	 * expands the whole tree to level 2, while an unchecked one expands one level below itself.
	 */
	private void expandAncestors(MaskingTreeNode ancestor) {
		if (ancestor == null)
			return;

		if (!treeViewer.isExpandable(ancestor))
			return;

		expandAncestors(ancestor.getParent());
		if (ancestor.isChecked())
			treeViewer.expandToLevel(2);
		else
			treeViewer.expandToLevel(ancestor, 1);
	}

	public void refresh() {
		SwtUtils.asyncExecOnDisplay(() -> {
			this.treeViewer.refresh();
		});
	}
	public void setInput(ConfigNode configNode) {
		SwtUtils.asyncExecOnDisplay(() -> {
			// Wraps the node in a one-element array, so it becomes the only root the content
			// provider sees.
			treeViewer.setInput(new ConfigNode[] {configNode});
		});
	}

	public MaskingSearchBar getEditor() {
		return editor;
	}

	public void commitEditor() {
		// Does nothing once the panel is disposed; otherwise it toggles the search bar's expanded
		// state.
		if (SwtUtils.isWidgetDisposedOrNull(this))
			return;
		editor.toggle();
	}

	@Override
	public void addKeyListener(KeyListener keyListener) {
		// Must only run after initWidgets has created treeViewer, because it dereferences that
		// viewer directly.
		treeViewer.getTree().addKeyListener(keyListener);
	}

	public boolean canPerform( MaskingTreeAction actionType) {
		 List<MaskingNode> selected = getSelectedFields();
		 boolean configSelected = getSelectedField() != null;

		if (selected.isEmpty() && !configSelected)
			return false;

		// Only the first selected node decides validity, and it checks the part of its root it
		// belongs to: indices for nodes inside virtual indices, children otherwise. Example: with
		// two nodes selected and the first one's root not ignoring children, EDIT_MASKING is true,
		// while ADD_CHILD and MOVE_UP are false because singleSelection is false. A selected
		// ConfigNode keeps validSelection false, so only ADD_CHILD can pass.
		MaskingNode leaf = configSelected ? null : selected.get(0);

		boolean singleSelection = selected.size() == 1;
		boolean validSelection = !configSelected;

		if (validSelection) {
			if (leaf.isInVirtualIndices()) {
				validSelection = !leaf.getRootNode().isIgnoreIndices();
			} else {
				validSelection = !leaf.getRootNode().isIgnoreChildren();
			}
		}

		boolean validSingleSelection = validSelection && singleSelection;

		switch (actionType) {
			case EDIT_MASKING:
				return validSelection;
			case ADD_CHILD:
				return validSingleSelection || configSelected;
			case MOVE_UP:
			case MOVE_DOWN:
			case ADD_SIBLING:
				return validSingleSelection;
			case REMOVE_MASKING:
				// True when at least one selected node's root does not ignore its part of the
				// tree.
				return !configSelected && selected.stream().filter(unmaskedFilter()).findFirst().isPresent();
		default:
			break;

		}
		// Reached for any action type that the switch does not list.
		throw new IllegalStateException("Invalid Precondition Type");
	}

	private Predicate<MaskingNode> unmaskedFilter() {
		return node -> {
			if (node.isInVirtualIndices()) {
				return !node.getRootNode().isIgnoreIndices();
			}

			return !node.getRootNode().isIgnoreChildren();
		};
	}

	/**
	 * Returns highlightColor for a MaskingNode whose root ignores the part that node lives in,
	 * which is the inverse of unmaskedFilter. Every other element keeps the color c that was
	 * passed in.
	 */
	final BiFunction<Object, Color, Color> colorFilter = (e, c) -> {
		if (e instanceof MaskingNode) {
			MaskingNode node = (MaskingNode) e;
			if (node.isInVirtualIndices()) {
				if (node.getRootNode().isIgnoreIndices()) {
					return highlightColor;
				}
			} else {
				if (node.getRootNode().isIgnoreChildren()) {
					return highlightColor;
				}
			}
		}
		return c;
	};
}
