/*
 * Shows a field-selection tree for a document schema, with a loading panel displayed until a
 * background thread has registered every field as checked with the CheckStateManager; that thread
 * then switches to the fields panel on the display thread. The fields panel holds a
 * select/deselect-all toolbar, a filter box and a lazy checkbox tree whose check events are
 * forwarded to the CheckStateManager. The filter listener sets the package-private filterActive
 * flag and the fields' locked flags, which FilterActiveFilter reads whenever the viewer refreshes.
 * The tree has no input until populateInput is called, and that method sets the input only once.
 */
package t3.eldanex.gui.q.fieldchange;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Stack;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.gui.reschema.CheckStateManager;
import app.utils.NamedThread;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.FilterTextBox;
import app.utils.gui.LazyCheckboxTreeViewer;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerSize;
import app.utils.gui.SpinnerFactory;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class DialogOwner {

	/**
	 * True while the filter box holds any text; FilterActiveFilter reads it on every viewer
	 * refresh to decide whether to hide unlocked fields.
	 */
	boolean filterActive;
	/**
	 * Assigned in createTree, which runs inside the constructor by way of createFilterBar, so it
	 * is set before the constructor returns.
	 */
	private CheckboxTreeViewer treeViewer;
	DocumentField2 schema;
	/**
	 * Assigned only after createFilterBar has built the viewer it wraps; the listeners installed
	 * there reference it only when events fire, by which time it is set.
	 */
	final CheckStateManager fieldChecker;

	public DialogOwner(Composite parent, DocumentField2 doc2,
			Consumer callback) {

		this.schema = doc2;

		// Both the loading panel and the fields panel are children of this composite; StackLayout
		// shows only its topControl.
		final Composite widgetStackPanel = new Composite(parent, SWT.NONE);
		final StackLayout widgetStack = new StackLayout();
		widgetStackPanel.setLayout(widgetStack);
		widgetStackPanel.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL).grab(true, true).size(-1, 400)
				.build());

		/**************************************************
		 * LOADING PANEL
		 *************************************************/
		final Composite loadingPanel = new Composite(widgetStackPanel,
				SWT.BORDER);
		loadingPanel.setLayout(GridLayoutBuilder.create().build());
		loadingPanel.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL).build());
		final BusySpinner loadingSpinnerGif = SpinnerFactory.createLoadingSpinner(loadingPanel,
				SWT.NONE,SpinnerSize.Spinner16x16);
		loadingSpinnerGif.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.CENTER, SWT.BOTTOM).grab(true, true).build());
		final Label scanningLabel = new Label(loadingPanel, SWT.NONE);
		scanningLabel
				.setText("Scanning collection for available fields. Please wait");
		scanningLabel.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.CENTER, SWT.TOP).grab(true, true).build());
		/*****************************************************
		 * FIELDS PANEL
		 *******************************************************/
		final Composite fieldsPanel = new Composite(widgetStackPanel,
				SWT.NONE);
		fieldsPanel.setLayout(GridLayoutBuilder.create().build());
		fieldsPanel.setLayoutData(LayoutDataBuilder.create().build());

		/**
		 * A button strip
		 */
		createButtonBar(fieldsPanel);

		// Builds the filter box and the tree together and must run before the CheckStateManager is
		// constructed, because the manager takes the returned viewer.
		final CheckboxTreeViewer treeViewer2 = createFilterBar(fieldsPanel);
		fieldChecker = new CheckStateManager(treeViewer2, callback);
		// The loading panel is shown first and stays visible until the background walk below has
		// finished.
		widgetStack.topControl = loadingPanel;
		widgetStackPanel.layout();

		// register every field with the check state manager in the
		// background, then switch to the fields panel
		final DialogOwner overlay = this;
		Thread fetcher = new NamedThread(() -> {
			// Breadth-first walk: pop removes from the head while addAll appends at the tail. With
			// top-level A (multi-valued, children a1, a2) and B, the visiting order is A, B, a1,
			// a2.
			Deque<DocumentField> odq = new ArrayDeque<>(doc2.getChildren());
			DocumentField doc;
			while (!odq.isEmpty()) {
				doc = odq.pop();
				// Only multi-valued fields are descended into; any other field is registered
				// without visiting its children.
				if (doc.isMultiValued())
					odq.addAll(doc.getChildren());
				fieldChecker.putState(doc, true);
			}
			// Widget changes must happen on the display thread, so the panel switch is posted
			// there; notifyChanged runs before the fields panel becomes visible.
			SwtUtils.asyncExecOnDisplay(() -> {
				overlay.fieldChecker.notifyChanged();
				widgetStack.topControl = fieldsPanel;
				widgetStackPanel.layout();
			});
		}, "FieldSelectionTreeWidget");
		// The constructor returns immediately while the scan continues on this named thread.
		fetcher.start();

	}

	/**
	 * Both toolbar buttons get listeners constructed with this owner, so their actions can reach
	 * its fields.
	 */
	private void createButtonBar(Composite parent) {
		final Composite layout = new Composite(parent, SWT.NONE);
		layout.setLayout(GridLayoutBuilder.withPlatformSpacing()
				.columns(1).equalWidthColumns(false).build());
		layout.setLayoutData(LayoutDataBuilder.createDefault()
				.alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		final ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory
				.createWidget(layout);
		toolBar.setLayoutData(LayoutDataBuilder.createDefault().build());

		final ToolItem selectAllBtn = new ToolItem(toolBar, SWT.PUSH);
		selectAllBtn.setText("Select all");
		selectAllBtn.setImage(IconRegistry2.getIcon(GuiIcon.SelectAll));
		selectAllBtn.addSelectionListener(new SelectAllListener(this));

		final ToolItem deselectAllBtn = new ToolItem(toolBar, SWT.PUSH);
		deselectAllBtn.setText("Deselect all");
		deselectAllBtn.setImage(IconRegistry2.getIcon(GuiIcon.DeselectAll));
		deselectAllBtn.addSelectionListener(new DeselectAllListener(this));

	}

	/**
	 * Returns the viewer created by createTree so the constructor can hand it to the
	 * CheckStateManager.
	 */
	private CheckboxTreeViewer createFilterBar(Composite parent) {
		final Composite layout = new Composite(parent, SWT.NONE);
		layout.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		layout.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL)
						.grab(true, true).build());

		final FilterTextBox filterBox = new FilterTextBox(layout,
				"Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH);
		filterBox.setToolTipText("Filter fields by name.");
		filterBox.setLayoutData(
				LayoutDataBuilder.createDefault().grab(true, false).build());

		// restrict tree content to selection when filter box is modified

		(filterBox)
				.addChangeListener((FilterChangeListener) () -> {
					// Any non-empty text activates filtering; clearing the box turns it off.
					filterActive = !(filterBox.getTextControl().getText()
							.isEmpty());
					// find the set of elements which fit the filter
					final String filterString = filterBox.getTextControl()
							.getText();
					// Depth-first pass over every field that also unlocks each one, so locks from
					// the previous filter text never linger. Matching is a case-sensitive
					// substring test: "name" matches "firstname" but not "Name".
					final Stack<DocumentField> stack = new Stack<DocumentField>();
					stack.addAll(schema.getChildren());
					DocumentField current;
					List<DocumentField> matches = new ArrayList<>();
					while (!stack.empty()) {
						current = stack.pop();
						current.setLocked(false);
						if (current.isMultiValued()) {
							stack.addAll(current.getChildren());
						}
						if (filterActive) {
							if (current.getName().contains(filterString)) {
								matches.add(current);
							}
						}
					}
					// FilterActiveFilter hides unlocked elements, and a hidden parent would hide
					// its children, so each match and every ancestor up to the root is locked. For
					// a match a.b.c, the fields c, b and a all stay visible.
					if (filterActive) {
						for (DocumentField match : matches) {
							match.setLocked(true);
							DocumentField ancestor = match.getParent();
							while (ancestor != null) {
								// lock the parent so that path of element
								// to root does not get
								// filtered out
								ancestor.setLocked(true);
								ancestor = ancestor.getParent();
							}
						}
					}
					// refresh re-runs the viewer filters against the new locked flags; the check
					// states are then refreshed and the tree repainted.
					treeViewer.refresh();
					fieldChecker.refreshAll();
					treeViewer.getTree().redraw();
				});
		final CheckboxTreeViewer treeViewer2 = createTree(layout);
		treeViewer2.getTree().setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		return treeViewer2;
	}

	/**
	 * The tree sits in its own composite because TreeColumnLayout has to be the layout of the
	 * tree's direct parent.
	 */
	private CheckboxTreeViewer createTree(Composite parent) {

		TreeViewerColumn nameColumn;
		final Composite layout = new Composite(parent, SWT.NONE);
		final Tree tree = (Tree) WidgetFactory2.CHECK_TREE.createWidget(layout);
		tree.setHeaderVisible(false);

		treeViewer = new LazyCheckboxTreeViewer(tree);
		treeViewer.addTreeListener(new ExpandChildrenListener(this));

		// create the field name column
		nameColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
		nameColumn.setLabelProvider(new FieldNameLabelProvider(this));
		nameColumn.getColumn().setWidth(100);

		final TreeColumnLayout cl = new TreeColumnLayout();

		// Weight 1 with a 40-pixel minimum makes the single name column fill the whole tree width.
		cl.setColumnData(nameColumn.getColumn(),
				new ColumnWeightData(1, 40));
		layout.setLayout(cl);
		layout.setLayoutData(LayoutDataBuilder.create()
				.grab(true, true)
				.alignment(SWT.FILL, SWT.FILL)
				.build());

		treeViewer.setContentProvider(new DocumentTreeContentProvider(this));
		treeViewer.addFilter(new FilterActiveFilter(this));

		// Every user check or uncheck is forwarded to the CheckStateManager, which the
		// constructor's background walk has already populated.
		treeViewer.addCheckStateListener(event -> {
			final DocumentField field = (DocumentField) event.getElement();
			fieldChecker.setChecked(field, event.getChecked());
		});

		return treeViewer;
	}

	/**
	 * The early return makes repeated calls harmless. The input is the top-level fields except the
	 * one whose path is "_id", and each top-level child in the schema's list is then checked in
	 * the viewer.
	 */
	public void populateInput() {
		if (treeViewer.getInput() != null)
			// already populated
			return;
		
		treeViewer.setInput(
				((List<DocumentField>) schema.getChildren()).stream().filter(d -> !d.getPath().equals("_id"))
						.toArray(size -> new DocumentField[size]));
		for (DocumentField field : (List<DocumentField>) schema.getChildren())
			treeViewer.setChecked(field, true);
	}

}
