/*
 * Builds the masking tab's main panel as a vertical sash. The upper part holds the source and
 * target pickers, a toolbar and the mapping tree. The lower part holds the JSON preview, exception
 * log and history tabs. The constructor registers the panel as a change listener on the
 * DataMaskingUnit model and removes it on dispose. A change that is not a search-bar toggle runs
 * refreshAll, which updates the pickers, reruns the preview, redraws the registered controls and
 * queues a tree refresh. Edits go through a CommandController built from this panel, which can
 * read the scratch node list through getItems.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeTargetAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.SourceChangeAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogExporter;
import app.task2.DataMaskingUtils;
import app.utils.ChangeEvent;
import app.utils.connman.Connection3;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.export.connection.PageSizeSettings;
import app.utils.gui.ColorUtil;
import app.utils.gui.Lifecycle;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.theming.Theme;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.export.sink.CollectingSink;
import t3.utils.cursor.ExportJob;
import t3.utils.transfer.CancellableCallback;
import t3.utils.transfer.MigrationTask;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.LogTabFolder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Passed as this to the command map, listener classes and builders; getItems, getModel and
 * getMappingTree expose its state to them, and onChange receives model notifications.
 */
public class MaskingTabPanel extends Composite implements UiExecutor, ChildrenProvider, TreeViewerHolder, ModelProvider, Lifecycle, ChangeEvent {
  final CommandController commandManager;
  /**
   * Scratch list of nodes for commands; a picker drop fills it just before running its command and
   * clears it right after, and a plain picker change clears it first.
   */
  private final List selectedNodes = new ArrayList<>();
  private final DataMaskingTab connectionProvider;
  final DataMaskingUnit dataModel;
  /**
   * Controls whose look depends on model settings; refreshAll queues a redraw for each one that is
   * still alive.
   */
  private final List<Control> redrawControls = new ArrayList<>( );
  FieldMaskingPanel mappingTree;
  PageSizeSettings jsonPreview;
  private ContentAssistHelper historyView;
  private ContentAssistHelper exceptionView;
  /**
   * Callback of the most recent preview run, kept so that the next run can cancel it; null until
   * the first run.
   */
  private CancellableCallback activeJob;
  private DragAndDropComposite sourcePicker;
  private DragAndDropComposite targetPicker;
  /**
   * Package-visible and created disabled in buildToolBar, so other classes in the package can
   * switch them on and off.
   */
  ToolItem moveDownItem;
  ToolItem moveUpItem;
  ToolItem addChildItem;
  ToolItem editItem;
  ToolItem addSiblingItem;
  ToolItem removeItem;
  private ToolItem findItem;
  /**
   * Its item index equals a FilterOption ordinal; see the setItems call in buildToolBar.
   */
  Combo modeCombo;

  @Override
  public List getItems() {
    // Returns the live list rather than a copy, so callers see every later clear and addAll.
    return selectedNodes;
  }

  public MaskingTabPanel( final Composite parent, final DataMaskingUnit model, final DataMaskingTab mask ) {
    super ( parent, SWT.NONE);
    this.dataModel = model;
    // Paired with the dispose listener below, which removes the panel from the model again when
    // the panel is disposed.
    dataModel.addListener(this);
    this.connectionProvider = mask;
    // The command map must exist before buildLayout, because the pickers, toolbar items and tree
    // bindings all take commandManager.
    this.commandManager = DataMaskingUtils.createFullCommandMap(this);
    addDisposeListener( e -> dataModel.removeListener(this) );
    buildLayout();
  }

  private void buildLayout() {
    GridLayout gridLayout = GridLayoutBuilder.withoutSpacing().build();
    setLayout( gridLayout );

    // Upper child holds pickers and tree, lower child holds the log tabs; the sash is 5 pixels,
    // scaled for the display.
    final ResizableSashForm sashForm = new ResizableSashForm( this, SWT.VERTICAL );
    sashForm.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    sashForm.setSashWidth(SwtUtils.scaleY(5));

    final Composite sash = new Composite(sashForm, SWT.NONE);
    sash.setLayout(GridLayoutBuilder.withoutSpacing().build());
    buildSourceSection(sash);
    SwtUtils.createSeparator(sash);
    buildMappingTree(sash);

    try {
      // The tree input is a one-element array holding the mapping root; a failure is only logged,
      // so the side tabs are still built.
      mappingTree.getViewer().setInput(new ConfigNode[]{ dataModel.getMapping() });
    } catch ( Exception e ) {
      Logger.error(e);
    }

    buildSideTabs(sashForm);
    // The weights split the height 70/30 and need one weight per child, so this call comes after
    // buildSideTabs has added the second child.
    sashForm.setWeights(70, 30);
  }

  private void buildSourceSection( final Composite parent ) {
    Composite source = new Composite ( parent, SWT.NONE);
    // Two equal-width columns: the source block goes on the left and the target block on the
    // right.
    source.setLayout(GridLayoutBuilder.withPlatformSpacing().equalWidthColumns(true).columns(2).spacing(5, 0).margins(8,8,0,8).build());
    source.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    Composite sourceLabelComposite = new Composite ( source, SWT.NONE);
    sourceLabelComposite.setLayout(GridLayoutBuilder.withoutSpacing().spacing(5, 0).build());
    sourceLabelComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

    Composite sL = new Composite ( sourceLabelComposite, SWT.NONE);
    sL.setLayout(GridLayoutBuilder.withoutSpacing().spacing(5, 0).columns(2).build());
    sL.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    final Label lblSourceCollection = new Label( sL, SWT.NONE );
    lblSourceCollection.setLayoutData(LayoutDataBuilder.create().grab(false, false).alignment(SWT.LEFT, SWT.CENTER).build());
    Font font  = lblSourceCollection.getFont();
    FontData[] fd = font.getFontData();
    // Makes a bold copy of the label's current font, based on its first FontData entry; if the
    // font reports no data, the label keeps its normal font.
    if( fd.length > 0 ) {
      Font bigerFont = new Font(font.getDevice(), fd[0].getName (), fd[0].getHeight (), fd[0].getStyle() | SWT.BOLD);
      // The new Font is an operating-system resource created here, so it is disposed together with
      // the label.
      lblSourceCollection.addDisposeListener( d -> bigerFont.dispose() );
      lblSourceCollection.setFont(bigerFont);
    }
    lblSourceCollection.setText("Source Collection");
    Button source_inPlace= new Button(sL, SWT.FLAT);
    source_inPlace.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
    source_inPlace.setText("Click here to overwrite source");
    // Created hidden; nothing in this class makes it visible again.
    source_inPlace.setVisible(false);
    // The second lambda runs the source-change command with an empty selection, the third with the
    // dropped nodes copied into selectedNodes; both then reselect modeCombo from the mapping's
    // current filter option.
    sourcePicker = new DragAndDropComposite( sourceLabelComposite, ChangeSourceAction.CHANGE_SOURCE,
        () -> dataModel.getSource().toStyledString() ,
        () -> {
          selectedNodes.clear();
          commandManager.execute(SourceChangeAction.uniqueId);
          // modeCombo is read when the callback runs, by which time buildToolBar has assigned it.
          modeCombo.select(dataModel.getMapping().getFilterOption().ordinal());
        },
        selectedNodes -> {
          this.selectedNodes.clear();
          this.selectedNodes.addAll((List) selectedNodes);
          commandManager.execute(SourceChangeAction.uniqueId);
          // Cleared right after the command, so the dropped nodes do not stay visible through
          // getItems for later commands.
          this.selectedNodes.clear();
          modeCombo.select(dataModel.getMapping().getFilterOption().ordinal());
        }
    );
    sourcePicker.setContentPiece(dataModel.getSource());

    Composite targetParent = new Composite ( source, SWT.NONE);
    targetParent.setLayout(GridLayoutBuilder.withoutSpacing().spacing(5, 0).build());
    targetParent.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    Composite targetLabel = new Composite ( targetParent, SWT.NONE);
    targetLabel.setLayout(GridLayoutBuilder.withoutSpacing().spacing(5, 0).columns(3).build());
    targetLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

   final Label lblTargetCollection = new Label( targetLabel, SWT.NONE);
   lblTargetCollection.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
    if( font.isDisposed() ) return;
    font  =  lblTargetCollection.getFont();
    fd = font.getFontData();
    if( fd.length > 0 ) {
      Font bigerFont = new Font( font.getDevice(), fd[0].getName (), fd[0].getHeight (), fd[0].getStyle() | SWT.BOLD);
      lblTargetCollection.addDisposeListener( d -> bigerFont.dispose() );
      lblTargetCollection.setFont( bigerFont);
    }
    lblTargetCollection.setText( "Target Collection");

   final Label separator = new Label( targetLabel, SWT.NONE);
   separator.setLayoutData(LayoutDataBuilder.create().grab(false, false).alignment(SWT.FILL, SWT.CENTER).build());
    separator.setText("|");
    separator.setForeground( this.getDisplay().getSystemColor(SWT.COLOR_GRAY) );
   final Button target_inPlace= new Button( targetLabel, SWT.FLAT);
    target_inPlace.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
    target_inPlace.setText("Click here to overwrite source");
    target_inPlace.setBackground(targetParent.getBackground());
    // Base link colour, with an RGB fallback used when the theme has no "links" entry.
    target_inPlace.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));
    // drawn as a link, greyed out while in-place masking is off
    target_inPlace.addPaintListener(e -> {
      // The paint listener fills the whole damaged area with the parent's background before
      // drawing the text itself.
      e.gc.setBackground(targetParent.getBackground());
      e.gc.fillRectangle(e.x, e.y, e.width, e.height);
      // The text is drawn in the link colour only while the settings report the same connection
      // for source and target, otherwise in dark grey, which matches the condition in the tooltip.
      Color backgroundColor = dataModel.getSettings().isSameConnection() ? Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)) : Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
      e.gc.setForeground(backgroundColor);
      // Centres the text vertically: a 20-pixel area with 14-pixel-high text gives y = (20 - 14) /
      // 2 = 3.
      e.gc.drawText(target_inPlace.getText(), 0, (e.height - e.gc.textExtent(target_inPlace.getText()).y)/2);
    });
    target_inPlace.addSelectionListener(new InPlaceSelectionListener(this));
    target_inPlace.setToolTipText("To use in-place Data Masking, source and target connection on the Overview Tab must be the same.");

    // Registered so that refreshAll repaints it, which picks up a changed same-connection setting
    // in the paint listener.
    addRedrawControl(target_inPlace);
    // Same callback pattern as the source picker, but it runs the target-change command and does
    // not reselect modeCombo.
    targetPicker = new DragAndDropComposite(targetParent, ChangeSourceAction.CHANGE_TARGET,
        () -> dataModel.getTarget().toStyledString() ,
        () -> {
          selectedNodes.clear();
          commandManager.execute( ChangeTargetAction.instanceId);
        },
        selectedNodes -> {
          this.selectedNodes.clear();
          this.selectedNodes.addAll((List) selectedNodes);
          commandManager.execute( ChangeTargetAction.instanceId);
          this.selectedNodes.clear();
        }

    );
    targetPicker.setContentPiece(dataModel.getTarget());

  }

  private void addRedrawControl(Control control) {
    redrawControls.add(control);
  }

  private void buildSideTabs( final ResizableSashForm sashForm ) {
    Composite sideTabComposite = new Composite ( sashForm, SWT.NONE);
    sideTabComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(8,8,0,8).build());
    sideTabComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    LogTabFolder logTabs = new LogTabFolder( sideTabComposite, true);
    logTabs.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    // The exception panel must be built before the JSON panel, because buildJsonPanel starts a
    // preview at once and runPreviewJob passes exceptionView as the filter.
    final Composite exceptionLogComposite = buildExceptionPanel( logTabs );
    final Composite jsonComposite = buildJsonPanel( logTabs );
    final Composite historyComposite = buildHistoryPanel( logTabs );
    // The tab order comes from these addTab calls, not from the order in which the panels were
    // built.
    logTabs.addTab("JSON Preview", jsonComposite);
    logTabs.addTab("Exception Logs", exceptionLogComposite);
    logTabs.addTab("History", historyComposite);
  }

  private Composite buildHistoryPanel( final Composite msgFolder ) {
    Composite historyComposite = new Composite ( msgFolder, SWT.NONE);
    historyComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    historyComposite.setLayout(GridLayoutBuilder.withoutSpacing().marginSize( 0, 0).build());
    historyView = new ContentAssistHelper( historyComposite, SWT.BORDER, LogLanguage.NO_LANGUAGE, 5 );
    historyView.setLayout(GridLayoutBuilder.withoutSpacing().build());
    historyView.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    return historyComposite;
  }

  private Composite buildExceptionPanel( final Composite tabParent ) {
    Composite exceptionComposite = new Composite( tabParent, SWT.NONE );
    exceptionComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    exceptionComposite.setLayout(GridLayoutBuilder.withoutSpacing().equalWidthColumns(false).build());
    exceptionView = new ContentAssistHelper( exceptionComposite, SWT.BORDER, LogLanguage.NO_LANGUAGE, 5 );
    exceptionView.setLayout(GridLayoutBuilder.withoutSpacing().build());
    exceptionView.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    return exceptionComposite;
  }

  private Composite buildJsonPanel( final Composite tabParent ) {
    Composite composite = new Composite( tabParent, SWT.NONE );
    composite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    composite.setLayout(GridLayoutBuilder.withoutSpacing().equalWidthColumns(false).build());
    jsonPreview = new PageSizeSettings( composite, SWT.NONE, false, true);
    jsonPreview.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

    // Each change of the preview size starts a new run, which cancels the previous one.
    jsonPreview.addPreviewSizeListener(this::runPreviewJob);
    // The first preview starts as soon as jsonPreview exists, since runPreviewJob reads its
    // preview size.
    runPreviewJob();

    return composite;
  }

  private void buildMappingTree( final Composite sash ) {
    Composite mappingTreeComposite = new Composite ( sash, SWT.NONE);
    mappingTreeComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    mappingTreeComposite.setLayout(GridLayoutBuilder.withoutSpacing().margins(8,8,8,0).build());
    Label label = new Label( mappingTreeComposite, SWT.NONE );
    label.setText("Mapping Tree");
    FontRegistry registry = JFaceResources.getFontRegistry();
    label.setFont( registry.getBold(JFaceResources.DEFAULT_FONT) );
    // The toolbar is built before the tree, so it sits between the heading and the tree in the
    // grid.
    buildToolBar(mappingTreeComposite);

    ResizableSashForm sashForm = new ResizableSashForm( mappingTreeComposite, SWT.VERTICAL );
    sashForm.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    mappingTree = new FieldMaskingPanel( sashForm, this );
    // Tree selection changes reach MaskingToolbarListener, which is given this panel and so can
    // reach the package-visible toolbar items.
    mappingTree.getViewer().addSelectionChangedListener( new MaskingToolbarListener(this));
    // The binders connect the command controller to the tree after the viewer exists.
    MappingBinder.bindCommands( commandManager, mappingTree );
    MappingBinder.bindSelection( commandManager, mappingTree );
    MappingBinder.bindShortcuts( commandManager, mappingTree );
  }

    private void buildToolBar( final Composite sash ) {

    Composite composite = new Composite ( sash, SWT.NONE);
      composite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      composite.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(0,5).columns(2).build());
    ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget( composite );
    toolBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      toolBar.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

    // Items are laid out left to right in creation order; the separators split off reset, the
    // editing items, the move items and the history and find group.
    final ToolItem file = new ToolItem( toolBar, SWT.PUSH );
    file.setImage(IconRegistry2.getIcon(GuiIcon.File));
    file.setText("Reset Configuration");
    file.setToolTipText("Reset configuration");
    file.addSelectionListener(new ResetConfigSelectionListener(this));
    new ToolItem( toolBar, SWT.SEPARATOR );

    editItem = new ToolItem( toolBar, SWT.BORDER );
    editItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
    editItem.setText("Edit mask");
    editItem.setToolTipText("Edit field to data masking method mapping");
    editItem.addSelectionListener( new EditModeSelectionAdapter( this));
    editItem.setEnabled(false);

    removeItem = new ToolItem( toolBar, SWT.BORDER );
    removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
    removeItem.setText("Remove mask");
    removeItem.setToolTipText("Remove selected mask from configuration");
    removeItem.addSelectionListener( new MoveUpMenuListener( this));
    removeItem.setEnabled(false);

    addSiblingItem = new ToolItem( toolBar, SWT.BORDER );
    addSiblingItem.setImage(IconRegistry2.getIcon(GuiIcon.AddSiblingMapping));
    addSiblingItem.setText("Add sibling");
    addSiblingItem.setToolTipText("Add sibling to the selected field");
    addSiblingItem.addSelectionListener( new MaskingActionAdapter(commandManager));
    addSiblingItem.setEnabled(false);

    addChildItem = new ToolItem( toolBar, SWT.BORDER );
    addChildItem.setImage(IconRegistry2.getIcon(GuiIcon.AddChildMapping));
    addChildItem.setText("Add child");
    addChildItem.setToolTipText("Add child to the selected mask");
    addChildItem.addSelectionListener( new ConfigButtonAdapter(this));
    addChildItem.setEnabled(false);

    new ToolItem( toolBar, SWT.SEPARATOR );
    moveUpItem = new ToolItem( toolBar, SWT.BORDER );
    moveUpItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
    moveUpItem.setToolTipText("Move selected mask up");
    moveUpItem.addSelectionListener( new ToggleSelectionListener(this));
    moveUpItem.setEnabled(false);
    moveDownItem = new ToolItem( toolBar, SWT.BORDER );
    moveDownItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
    moveDownItem.setToolTipText("Move selected mask down");
    // Runs the MoveDownAction command directly through commandManager instead of through a
    // listener class.
    moveDownItem.addSelectionListener( org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter(
        e -> commandManager.execute(t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction.instanceId)));
    moveDownItem.setEnabled(false);

    new ToolItem( toolBar, SWT.SEPARATOR );
    final ToolItem undoItem = new ToolItem( toolBar, SWT.BORDER );
    undoItem.setImage(IconRegistry2.getIcon(GuiIcon.Undo));
    undoItem.setText("Undo");
    undoItem.setToolTipText("Undo");
    undoItem.addSelectionListener( new UndoSelectionListener(commandManager, dataModel));
    // Undo and redo start disabled; the controller listener below keeps them in step with canUndo
    // and canRedo after each notification.
    undoItem.setEnabled(false);
    final ToolItem redoItem = new ToolItem( toolBar, SWT.BORDER );
    redoItem.setImage(IconRegistry2.getIcon(GuiIcon.Redo));
    redoItem.setText("Redo");
    redoItem.setToolTipText("Redo");
    redoItem.addSelectionListener( new MaskingTabRedoListener(this));
    redoItem.setEnabled(false);

   // CHECK style keeps a pressed state; onChange copies the search bar's expanded state into it.
   findItem = new ToolItem( toolBar, SWT.BORDER | SWT.CHECK );
    findItem.setImage(IconRegistry2.getIcon(GuiIcon.Search));
    findItem.setText("Find");
    findItem.addSelectionListener( new ExpandSelectionListener( this));

    this.commandManager.addListener(commandController -> {
      undoItem.setEnabled(commandController.canUndo());
      redoItem.setEnabled(commandController.canRedo());
    });

     modeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(composite);
    modeCombo.setLayout(GridLayoutBuilder.create().build());
    modeCombo.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.END, SWT.CENTER).grab(true, false).build());
    // EnumSet iterates in declaration order, so each item's index equals its FilterOption ordinal,
    // which the select calls rely on.
    modeCombo.setItems(EnumSet.allOf(FilterOption.class).stream().map(FilterOption::getDescription).toArray(String[]::new));
    modeCombo.select(dataModel.getMapping().getFilterOption().ordinal());
    modeCombo.addSelectionListener( new ComboSelectionHandler(this));

  }

  private void refreshTree() {
    // Queued for the display thread; if the tree has been disposed by the time the runnable runs,
    // nothing happens.
    SwtUtils.asyncExecOnDisplay( () ->  {
      TreeViewer viewer = MaskingTabPanel.this.mappingTree.getViewer();
      if ( SwtUtils.isWidgetAlive(viewer.getTree())) {
        try {
          viewer.refresh();
        } catch ( Exception e ) {
          Logger.error( e );
          viewer.setSelection(StructuredSelection.EMPTY);
          viewer.refresh();
        }
      }
    } );
  }

  private void refreshAll() {
    // Each widget update is queued only while that widget is alive, while the preview is started
    // directly on the calling thread.
    SwtUtils.asyncExecIfAlive(sourcePicker, (Runnable) () -> sourcePicker.setContentPiece( dataModel.getSource() )  );
    SwtUtils.asyncExecIfAlive(targetPicker, (Runnable) () -> targetPicker.setContentPiece( dataModel.getTarget() )  );
    runPreviewJob();
    for( final Control redrawControl : redrawControls ) {
      SwtUtils.asyncExecIfAlive(redrawControl, (Runnable) redrawControl::redraw );
    }
    refreshTree();
  }

  private void runPreviewJob() {
    Connection3 connection = connectionProvider.getSourceConnection();
    // Without a source connection no preview starts, and any earlier activeJob is left running.
    if( connection == null ) return;
    // Reads at most getPreviewSize documents, addressed by the source's primary and secondary
    // names.
    ExportJob migrator = new ExportJob( connection, FindQuery.create( dataModel.getSource().getPrimaryName(), dataModel.getSource().getSecondaryName()).limit2( jsonPreview.getPreviewSize() ), true, false);
    CollectingSink sink = new CollectingSink();
    // Documents collected into sink are processed with the mapping's fields and the model's
    // messages, with exceptionView set as the filter.
    CollectionState state = ViewerBuilder
      .create( sink, dataModel.getMapping().getFields(), dataModel.getMessages() )
      .setFilter(exceptionView)
      .withExport()
      .build();
    MigrationTask snapshot = new MigrationTask( migrator, state);
    final CancellableCallback job = new CancellableCallback( new SearchResultListener( this, sink));
    // The callback wraps a SearchResultListener over the same sink, so results are handed back to
    // this panel through that listener.
    snapshot.setCallback( job );
    // only the latest preview job may deliver results
    if( activeJob != null ) {
      activeJob.cancel();
    }
    // The new wrapper replaces the old one only after the old one is cancelled; on the first run
    // activeJob is null and nothing is cancelled.
    activeJob = job;
    // The progress indicator is switched on before the task starts.
    jsonPreview.setProgressVisible( true );
    snapshot.run();
  }

  @Override
  public DataMaskingUnit getModel() {
    return dataModel;
  }

  @Override
  public void onChange( Object oldValue ) {
    // Only a MaskingSearchBar argument takes the toggle branch; any other value, null included,
    // leads to a full refresh.
    if( oldValue instanceof MaskingSearchBar ) {
      MaskingSearchBar managedView = (MaskingSearchBar) oldValue;
      findItem.setSelection(managedView.isExpanded());
    } else {
      refreshAll();
    }
  }

  @Override
  public boolean close( final boolean force ) {
    // Always allows closing, whatever force says.
    return true;
  }

  @Override
  public void runThenRefresh( Runnable action ) {
    // The action runs synchronously on the caller's thread, and the model's undo log is exported
    // into the History tab only after it returns.
    action.run();
    LogExporter.export( dataModel.getMessages().getUndoLog(), historyView, true );
  }

  @Override
  public FieldMaskingPanel getMappingTree() {
    return mappingTree;
  }
}
