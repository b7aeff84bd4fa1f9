/*
 * Lists MaskedField entries in a single-column, headerless tree whose rows are three font lines
 * tall. Selection helpers let callers pick the first entry, pass it to a consumer, and then fire a
 * selection event so listeners react. The label provider is a CompletionWorker wrapping a
 * delegating ColumnLabelProvider, and the content comes from EmptyTreeContentProvider. A grey
 * color is put into the JFace color registry under a fixed key each time a panel is constructed.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.treeview.DelegatingLabelProvider;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class TypeTreePanel extends Composite {
	
	public static TypeTreePanel create(Composite parent) {
		return new TypeTreePanel(parent);
	}
	
	private static final String __GREY_COLOR_KEY = "__type_tree__viewer_grey_color";

	private TreeViewer treeViewer;

	private TypeTreePanel(Composite parent) {
		super(parent, SWT.NONE);
		setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		registerColors();
		initWidgets();
	}

	private void registerColors() {
		// ColorRegistry.put replaces any earlier value for the key, so each new panel registers
		// again whatever color Theme resolves at that moment.
		JFaceResources.getColorRegistry().put(__GREY_COLOR_KEY, Theme.resolveColorFrom("text", ColorUtil.rgb(0xA9, 0xA9, 0xA9)).getRGB());
	}

	private void initWidgets() {
		TreeColumnLayout layout = new TreeColumnLayout();
		// TreeColumnLayout is set on this composite directly, since the tree is its only child.
		setLayout(layout);

		final Tree treeControl = (Tree) WidgetFactory2.treeFactory.createWidget(this);
		treeControl.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.LEFT, SWT.CENTER).build());

		// Registered before the TreeViewer is created, so this height listener runs ahead of the
		// empty MeasureItem listener added below.
		configureRowHeight(treeControl);

		treeViewer = new TreeViewer(treeControl);
		treeViewer.setUseHashlookup(true);
		treeViewer.setAutoExpandLevel(2);
		treeViewer.getControl().addListener(SWT.MeasureItem, event -> {
		});
		treeViewer.getTree().addListener(SWT.EraseItem, event -> {
			event.detail &= ~SWT.FOCUSED;
		});

		TreeViewerColumn typeColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		layout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(1));
		typeColumn.getColumn().setText("Type");
		typeColumn.setLabelProvider(new CompletionWorker(this, new DelegatingLabelProvider(new ColumnLabelProvider())));

		treeViewer.setContentProvider(new EmptyTreeContentProvider(this));

		treeViewer.getTree().setHeaderVisible(false);

	}

	public List<MaskedField> getSelectedItems() {
		// Every selected element is cast to MaskedField, so any other element throws
		// ClassCastException.
		return (List<MaskedField>) treeViewer.getStructuredSelection().toList().stream().map(MaskedField.class::cast).collect(Collectors.toList());
	}

	public MaskedField getSingleSelection() {
		List<MaskedField> rv = getSelectedItems();
		if (rv.size() != 1)
			return null;

		return rv.get(0);
	}

	public void select(MaskedField autorangeItem) {
		treeViewer.refresh();
		
		treeViewer.getTree().setRedraw(false);
		try {
			treeViewer.setSelection(new StructuredSelection(autorangeItem), true);
		} finally {
			treeViewer.getTree().setRedraw(true);
		}
	}

	/**
	 * The consumer receives null when the tree is empty or its first item holds no MaskedField.
	 * The Selection event is sent afterwards so listeners see whatever the consumer changed.
	 */
	public void withSelection(Consumer<MaskedField> consumer) {
		selectFirstItem();
		consumer.accept(getSingleSelection());
		treeViewer.getTree().notifyListeners(SWT.Selection, null);
	}

	public void selectFirstItem() {
		// Only the first top-level item is considered. An empty tree, a disposed item, or data
		// that is not a MaskedField clears the selection instead.
		if (treeViewer.getTree().getItemCount() <= 0) {
			clearSelection();
			return;
		}

		TreeItem item = treeViewer.getTree().getItem(0);
		if (SwtUtils.isWidgetDisposedOrNull(item)) {
			clearSelection();
		} else {
			Object data = item.getData();
			if (data instanceof MaskedField) {
				select((MaskedField) data);
			} else {
				clearSelection();
			}
		}
	}

	public void clearSelection() {
		treeViewer.setSelection(StructuredSelection.EMPTY);
		treeViewer.refresh();
	}

	public void addSelectionListener(ISelectionChangedListener listener) {
		treeViewer.addSelectionChangedListener(listener);
	}

	public Tree getTree() {
		return treeViewer.getTree();
	}

	/*
	 * makes tree items taller
	 */
	private void configureRowHeight(Tree tree) {
		// Example: with a font height of 15 pixels, every row becomes 45 pixels tall, and each
		// item is reported as wide as the tree's client area.
		tree.addListener(SWT.MeasureItem, event -> {
			int width = tree.getClientArea().width;
			// height is based on the font
			event.height = event.gc.getFontMetrics().getHeight() * 3;
			event.width = width;
		});
	}
	
	public TreeViewer getViewer() {
		return treeViewer;
	}

}
