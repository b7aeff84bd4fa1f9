/*
 * Builds the editing view for one data masking unit. A vertical sash holds the mapping tree, its
 * toolbar and a filter combo above, and exception-log and history tabs below. The panel listens to
 * the unit until it is disposed, and each model change either refreshes the tree or replaces its
 * input. Toolbar items hand their work to small listener classes, and the history controller built
 * for this panel keeps undo and redo enabled only when possible. Actions run through
 * runThenRefresh are followed by writing the unit's undo log into the history tab.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task2.DataMaskingUtils;
import app.utils.ChangeEvent;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogExporter;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.LogTabFolder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.WidgetFactory2;

public class MaskingEditorPanel extends Composite implements UiExecutor, TreeViewerHolder, ModelProvider, ChangeEvent
{
	final DataMaskingUnit model;
	/**
	 * Command controller built from this panel and shared with the tree bindings and the toolbar
	 * listeners. It also reports undo and redo availability to the toolbar.
	 */
	final CommandController history;
	FieldMaskingPanel mappingTree;

	/**
	 * These items all start disabled, and a ToolbarStateListener is registered on the tree's
	 * selection alongside them.
	 */
	ToolItem  editItem;
	ToolItem  removeItem;
	ToolItem  addChildItem;
	ToolItem  addSiblingItem;
	ToolItem  moveUpItem;
	ToolItem  moveDownItem;
	Combo     typeCombo;
	private ToolItem findItem;
	private ContentAssistHelper historyViewer;
	private ContentAssistHelper exceptionLogViewer;
	/**
	 * Private copy of the mapping taken by captureSelection; it is null until the first capture.
	 */
	private ConfigNode clipboard;

	public MaskingEditorPanel(Composite parent, DataMaskingUnit model)
	{
		super(parent, 0);
		this.model = model;
		model.addListener(this);
		this.history = DataMaskingUtils.createPartialCommandMap(this);

		// On dispose the panel stops listening to the model.
		addDisposeListener(event -> model.removeListener(this));

		// Layout comes after history is set because toolbar listeners, such as the move-up and
		// undo ones, receive the history reference when they are created.
		buildLayout();
	}

	private void buildLayout()
	{
		setLayout(GridLayoutBuilder.withPlatformSpacing().margins(3, 3,0, 0).spacing(0, 5).build());
		setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		// A vertical sash stacks its children top to bottom, so the mapping tree pane, which is
		// created first, sits above the log tabs.
		var sash = new ResizableSashForm(this, SWT.VERTICAL);
		sash.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		var left = new Composite(sash, 0);
		left.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).build());
		buildMappingTree(left);

		buildRightPane(sash);

		// Weights follow child creation order: the mapping tree pane gets 70 parts and the log
		// tabs get 30. This relies on buildMappingTree running before buildRightPane.
		sash.setWeights(new int[]{70, 30});
	}

	private void buildRightPane(ResizableSashForm sash)
	{
		var right = new Composite(sash, 0);
		right.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).build());
		right.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		var tabFolder = new LogTabFolder(right, true);
		tabFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		var exceptionTab = buildExceptionLogTab(tabFolder);
		tabFolder.addTab("Exception Logs", exceptionTab);

		var historyTab = buildHistoryTab(tabFolder);
		tabFolder.addTab("History", historyTab);
	}

	private Composite buildHistoryTab(LogTabFolder parent)
	{
		var tab = new Composite(parent, 0);
		tab.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		var layout = GridLayoutBuilder.create().marginSize(0, 0).margins(0, 0,0,0).spacing(0, 0).build();
		tab.setLayout(layout);

		// Assigned here and written to by runThenRefresh after each action.
		historyViewer = new ContentAssistHelper(tab, SWT.BORDER, LogLanguage.NO_LANGUAGE, 5);

		historyViewer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(0, 0).build());
		historyViewer.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		return tab;
	}

	private Composite buildExceptionLogTab(Composite parent)
	{
		var tab = new Composite(parent, 0);
		tab.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		var layout = GridLayoutBuilder.create().equalWidthColumns(false).marginSize(0, 0).margins(0, 0,0,0).spacing(0, 0).build();
		tab.setLayout(layout);

		exceptionLogViewer = new ContentAssistHelper(tab, SWT.BORDER, LogLanguage.NO_LANGUAGE, 5);

		exceptionLogViewer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(0, 0).build());
		exceptionLogViewer.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		return tab;
	}

	private void buildMappingTree(Composite parent)
	{
		var label = new Label(parent, SWT.NONE);
		label.setText("Mapping Tree");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		buildToolbar(parent);

		var sash = new ResizableSashForm(parent, SWT.VERTICAL);
		sash.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		mappingTree = new FieldMaskingPanel(sash, this);
		var viewer = mappingTree.getViewer();
		viewer.addSelectionChangedListener(new ToolbarStateListener(this));

		// The three bindings connect the history controller to the tree's commands, selection and
		// shortcuts. They need the tree, so they run after it is created.
		MappingBinder.bindCommands(history, mappingTree);
		MappingBinder.bindSelection(history, mappingTree);
		MappingBinder.bindShortcuts(history, mappingTree);

		// The input is a one-element array holding the root, the exact shape onChange checks for.
		// Without a mapping, the input stays unset.
		ConfigNode root = model.getMapping();
		if (root != null) viewer.setInput(new ConfigNode[]{root});
	}

	private void buildToolbar(Composite parent)
	{
		var toolbar = new Composite(parent, 0);
		toolbar.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		toolbar.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).spacing(0, 0).build());

		var filterComp = new Composite(toolbar, 0);
		filterComp.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		filterComp.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());

		var bar = (ToolBar)WidgetFactory2.toolBarFactory.createWidget(filterComp);
		bar.setLayoutData(LayoutDataBuilder.create().build());
		bar.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

		editItem = new ToolItem(bar, SWT.BORDER);
		editItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
		editItem.setText("Edit mask");
		editItem.setToolTipText("Edit field to data masking method mapping");
		editItem.addSelectionListener(new RunModeSelectionAdapter(this));
		editItem.setEnabled(false);

		removeItem = new ToolItem(bar, SWT.BORDER);
		removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
		removeItem.setText("Remove mask");
		removeItem.setToolTipText("Remove selected mask from configuration");
		removeItem.addSelectionListener(new RefreshSelectionListener(this));
		removeItem.setEnabled(false);

		addChildItem = new ToolItem(bar, SWT.BORDER);
		addChildItem.setImage(IconRegistry2.getIcon(GuiIcon.AddChildMapping));
		addChildItem.setText("Add child");
		addChildItem.setToolTipText("Add child to the selected field");
		addChildItem.addSelectionListener(new ConfigActionAdapter(this));
		addChildItem.setEnabled(false);

		addSiblingItem = new ToolItem(bar, SWT.BORDER);
		addSiblingItem.setImage(IconRegistry2.getIcon(GuiIcon.AddSiblingMapping));
		addSiblingItem.setText("Add sibling");
		addSiblingItem.setToolTipText("Add sibling to the selected field");
		addSiblingItem.addSelectionListener(new AddSiblingSelectionListener(this));
		addSiblingItem.setEnabled(false);

		new ToolItem(bar, SWT.SEPARATOR);

		moveUpItem = new ToolItem(bar, SWT.BORDER);
		moveUpItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
		moveUpItem.setToolTipText("Move selected mask up");
		// Move up is given the history controller directly, while move down gets the panel and
		// reads panel.history. Both execute on the same controller.
		moveUpItem.addSelectionListener(new ApplySelectionListener(history));
		moveUpItem.setEnabled(false);

		moveDownItem = new ToolItem(bar, SWT.BORDER);
		moveDownItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
		moveDownItem.setToolTipText("Move selected mask down");
		moveDownItem.addSelectionListener(new MoveDownSelectionListener(this));
		moveDownItem.setEnabled(false);

		new ToolItem(bar, SWT.SEPARATOR);

		var undoItem = new ToolItem(bar, SWT.BORDER);
		undoItem.setImage(IconRegistry2.getIcon(GuiIcon.Undo));
		undoItem.setText("Undo");
		undoItem.setToolTipText("Undo");
		undoItem.addSelectionListener(new UndoSelectionListener(history, model));
		undoItem.setEnabled(false);
		var redoItem = new ToolItem(bar, SWT.BORDER);
		redoItem.setImage(IconRegistry2.getIcon(GuiIcon.Redo));
		redoItem.setText("Redo");
		redoItem.setToolTipText("Redo");
		redoItem.addSelectionListener(new RedoSelectionListener(this));
		redoItem.setEnabled(false);

		var command = history;
		// Undo and redo stay disabled until the controller first notifies. Each notification then
		// sets them from canUndo and canRedo.
		command.addListener(o ->
				{
					undoItem.setEnabled(o.canUndo());
					redoItem.setEnabled(o.canRedo());
				}
		);

		typeCombo = (Combo)WidgetFactory2.comboFactory.createWidget(toolbar);
		typeCombo.setLayout(GridLayoutBuilder.create().build());
		typeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.END, SWT.CENTER).grab(true, false).build());
		// EnumSet iterates in declaration order, so item i is the description of the FilterOption
		// with ordinal i. That lets select(ordinal) pick the root's option; ordinal 2, for
		// example, selects the third entry. Without a mapping, no entry is selected.
		var items = EnumSet.allOf(FilterOption.class).stream().map(FilterOption::getDescription).toArray(String[]::new);
		typeCombo.setItems(items);
		var root = model.getMapping();
		if (root != null)
			typeCombo.select(root.getFilterOption().ordinal());

		// The notifier receives the root read above, which is null when no mapping is set.
		typeCombo.addSelectionListener(new ComboSelectionNotifier(this, root));

		// A check-style item whose pressed state onChange keeps in step with the search bar's
		// expanded state. It is created after the combo but placed on the tool bar, after Redo.
		findItem = new ToolItem(bar, SWT.BORDER | SWT.CHECK);
		findItem.setImage(IconRegistry2.getIcon(GuiIcon.Search));
		findItem.setText("Find");
		findItem.addSelectionListener(new CommitEditorAdapter(this));

	}

	public void captureSelection()
	{
		// Copies the whole mapping root, not the tree's selection. With no mapping, any earlier
		// copy is kept.
		if (model.getMapping() == null) return;
		this.clipboard = model.getMapping().copy();
	}

	public void pasteSelection()
	{
		// Does nothing until something has been captured; a fresh copy of the stored mapping is
		// handed to the model on every paste.
		if (clipboard == null) return;
		model.setMapping(clipboard.copy());
	}

	public ContentAssistHelper getExceptionLogViewer()
	{
		return exceptionLogViewer;
	}

	@Override
	public FieldMaskingPanel getMappingTree() {return mappingTree;}

	@Override
	public void runThenRefresh(Runnable action)
	{
		// The action runs first, then the history tab is rewritten from the unit's undo log, so it
		// shows the log as it stands after the action.
		action.run();
		var task = model.getMessages();
		var markdown = task.getUndoLog();
		LogExporter.export(markdown, historyViewer, true);
	}

	@Override
	public void onChange(Object role)
	{
		// Search bar changes only update the Find toggle; any other change refreshes the tree,
		// rebinding its input when the mapping has been replaced.
		if (role instanceof MaskingSearchBar bar)
		{
			findItem.setSelection(bar.isExpanded());
		}
		else
		{
			var viewer = mappingTree.getViewer();
			ConfigNode root = model.getMapping();
			var input = viewer.getInput();
			// Roots are compared by identity: the tree is current only if its input is a
			// one-element array holding this very root object. If the model's root is a different
			// object, such as a fresh copy set by pasteSelection, the check fails and the input is
			// rebuilt. With no mapping, a null input counts as current.
			boolean current = root == null ? input == null
					: input instanceof ConfigNode[] nodes && nodes.length == 1 && nodes[0] == root;
			if (current) viewer.refresh();
			else viewer.setInput(root == null ? null : new ConfigNode[]{root});
		}
	}

	@Override
	public DataMaskingUnit getModel()
	{
		return model;
	}
}
