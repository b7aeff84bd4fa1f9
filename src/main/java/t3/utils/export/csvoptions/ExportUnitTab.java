/*
 * Provides the base composite for an export unit tab: a vertical sash with a scrollable options
 * area above a collapsible output preview. A subclass calls buildLayout once its own state is set.
 * buildLayout connects to the source's connection, lets buildContent fill the options area,
 * creates the preview bars, fires the masking change, starts a first preview and finally clears
 * the initializing flag so that changeAction starts forwarding. Preview updates run on a worker
 * thread. It loads documents (cached under cacheLock with a generation counter), passes them
 * through a masking pipeline when masking applies, and posts the text back to the display thread.
 * Source changes from the insertion panel rebuild or update the content panel, reload the preview
 * and notify the owner.
 */
package t3.utils.export.csvoptions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task2.DataMaskingUtils;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.ExportTypes;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ViewerBuilder;
import t3.utils.export.sink.ExportSink;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.MaskingEditorDialog;
import t3.eldanex.gui.actions.SavedQueryLoader;
import t3.eldanex.gui.actions.Refreshable;
import eldanex.mongodb.app.AppController;
import app.utils.ChangeEvent;
import app.utils.DocumentHelper;
import app.utils.ExportPageSupport;
import app.utils.NamedThread;
import app.utils.connman.Connection3;
import app.utils.connman.DefaultConnectionInfoLookup;
import app.utils.document.DocumentField2;
import app.utils.export.ExportJob;
import app.utils.export.ExportOptions;
import t3.utils.export.tab.DataMaskingSection;
import t3.utils.export.tab.IncrementalExecutionPanel;
import t3.utils.export.source2.AggregationQuerySource;
import t3.utils.export.source2.SelectedDocumentsSource;
import t3.utils.export.source2.FindQuerySource;
import t3.utils.export.task.ExportItem;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.sqlexport.schema.FieldSpec;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.export.sink.CollectingSink;
import t3.utils.cursor.ListExportSource;
import t3.utils.transfer.MigrationTask;

public abstract class ExportUnitTab extends Composite implements ChangeEvent {

    private ResizableSashForm sashForm;
    private ScrolledComposite scrollComposite;
    private Composite optionsGroup;
    protected ExportSourcePanel insertionPanel;
    protected ExportTargetPanel optionsPanel;
    private ExportSourceComposite contentPanel;
    private Composite previewContainer;
    protected IncrementalExecutionPanel modeToolbar;
    protected DataMaskingSection previewPanel;
    private Composite previewHeader;
    /**
     * Animated when a preview update starts while the preview is open. showPlainPreview stops it
     * once the text is set.
     */
    BusySpinner previewSpinner;
    ContentAssistHelper previewText;
    protected Supplier textSupplier;
    protected Consumer textConsumer;
    private LogLanguage logLanguage;
    /**
     * Documents from the last load that finished without an intervening clear, or null when the
     * next read must load again. Guarded by cacheLock.
     */
    private List cachedDocuments;
    private FieldSpec cachedSearch;
    private final Object cacheLock = new Object();
    /**
     * Incremented on every clear. A load compares it with the value it read at its start, so a
     * result fetched before a clear is never cached.
     */
    private int cacheGeneration;

    protected Runnable refreshAction;
    protected Supplier settingsSupplier;
    protected Runnable changeAction;
    protected Function settingsFunction;
    protected MaskingEditorDialog maskingDialog;
    private Connection3 connectionInfo;

    /**
     * True until buildLayout finishes. While it is set, changeAction drops its calls, so building
     * the UI does not report changes to the owner.
     */
    private boolean initializing = true;
    /**
     * Set from the moment a preview worker is scheduled until its 100 ms delay ends. Any request
     * made in that window is merged into the pending worker instead of starting another.
     */
    private AtomicBoolean updatingPreview = new AtomicBoolean(false);

    public ExportUnitTab(Composite parent, int style, Runnable refreshAction, Runnable changeAction, Function settingsFunction, Supplier settingsSupplier, LogLanguage logLanguage, Supplier textSupplier, Consumer textConsumer) {
        super(parent, style);
        this.refreshAction = refreshAction;
        this.settingsFunction = settingsFunction;
        this.settingsSupplier = settingsSupplier;
        this.logLanguage = logLanguage;
        // Wraps the owner's callback so the initializing check happens at call time, and
        // setInitializing can mute it again later.
        this.changeAction = () -> {
            if(!initializing) {
                changeAction.run();
            }
        };
        this.textSupplier = textSupplier;
        this.textConsumer = textConsumer;
    }

    /**
     * Subclasses must call this only after their own fields are assigned, because it calls
     * buildContent and getExportSettings and starts the first preview.
     */
    protected void buildLayout() {
        setLayout(GridLayoutBuilder.create()
                .build());

        setLayoutData(LayoutDataBuilder.fillDefaults()
                .build());

        sashForm = new ResizableSashForm(this, SWT.VERTICAL);
        sashForm.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grabExcess(true,true)
                .build());

        // The top half of the sash. It scrolls vertically and asks for a minimum height of 600 px.
        scrollComposite = new ScrolledComposite(sashForm, SWT.V_SCROLL);
        scrollComposite.setLayout(GridLayoutBuilder.withoutSpacing()
                .margins(0,0,0,0)
                .spacing(0, 0)
                .marginSize(0, 0)
                .build());
        scrollComposite.setLayoutData(LayoutDataBuilder.create()
                .grab(true,false)
                .alignment(SWT.FILL, SWT.TOP)
                .minimumSize(sashForm.getSashWidth(), 600)
                .build());
        scrollComposite.setExpandHorizontal(true);
        scrollComposite.setExpandVertical(true);

        Composite innerContainer = new Composite(scrollComposite, SWT.NONE);
        innerContainer.setLayout(GridLayoutBuilder.create()
                .marginSize(5, 5)
                .build());
        innerContainer.setLayoutData(LayoutDataBuilder.create()
                .build());
        scrollComposite.setContent(innerContainer);
        // Keeps the scroll minimum size in step with the width whenever the scroll area is
        // resized.
        scrollComposite.addListener(SWT.Resize, e -> resizeScrollContent());

        // Content area (top section) - contains export options
        previewContainer = new Composite(innerContainer, SWT.NONE);
        previewContainer.setLayout(GridLayoutBuilder.create()
                .spacing(0, 8)
                .build());
        previewContainer.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false)
                .alignment(SWT.FILL, SWT.TOP)
                .build());

        // Runs before buildContent so that getConnectionInfo already holds the connection when
        // content panels that receive it as a supplier are created.
        loadConnection();

        buildContent(previewContainer);

        // Collapsed preview header using ToolBar
        createHeaderBar(this);
        createPreviewBar(sashForm);

        // Starts with the options area maximized in the sash. The preview is hidden, and only the
        // header bar above is shown to reopen it.
        this.maximizePreview();
        // The 70/30 split applies whenever the sash is restored. It falls back to a single weight
        // if the sash has only one child.
        if(this.sashForm.getChildren().length == 1) {
            this.sashForm.setWeights(new int[]{100});
        } else {
            this.sashForm.setWeights(new int[]{70, 30});
        }

        afterLayout();

        // Size the scrolled content once the layout is done
        SwtUtils.asyncExecIfAlive(this, this::resizeScrollContent);

        // Fires the masking unit's change once, so that its listeners react to the initial
        // settings.
        getExportSettings().getDataMasking().fireChange();

        // Initial preview generation
        refreshPreview();

        // Cleared last, so that changeAction calls made while building and filling the widgets are
        // not forwarded.
        this.initializing = false;
    }

    // -------------------------------------------------------------------------
    // Scroll / resize helpers
    // -------------------------------------------------------------------------

    public void resizeScrollContent() {
        // The width follows the visible client area, so only vertical scrolling occurs. The height
        // is the options container's height plus 20 px; for example, a 540 px container gives a
        // 560 px minimum.
        int scrollWidth = scrollComposite.getClientArea().width;
        scrollComposite.setMinSize(scrollWidth, previewContainer.getSize().y + 20);
    }

    // -------------------------------------------------------------------------
    // Action methods
    // -------------------------------------------------------------------------

    public void applyExportSettings(final ExportItem exportUnit) {
        optionsPanel.setExportJob(exportUnit);
    }

    protected abstract void buildContent(Composite container);

    // -------------------------------------------------------------------------
    // Preview panel factory methods
    // -------------------------------------------------------------------------

    protected void createPreviewPanel(Composite container) {
        // The masking section is created with this tab as its owner, and its visibility is settled
        // right away.
        previewPanel = new DataMaskingSection(container, this, this.getShell());
        this.refreshPreviewVisibility();
    }

    public void refreshPreviewVisibility() {
        if (previewPanel != null) {
            // The section is shown only for an export-type source whose options enable data
            // masking. Masking is enabled or disabled on the unit with the same value, so hiding
            // the section also turns masking off.
            boolean supported = ExportTypes.isExportType(getExportSettings().getSource())
                    && ((ExportOptions) settingsSupplier.get()).showDataMasking;
            previewPanel.setVisible(supported);
            getExportSettings().setDataMaskingEnabled(supported);
        }
    }

    // -------------------------------------------------------------------------
    // Abstract / overridable methods
    // -------------------------------------------------------------------------

    public abstract void openMaskingEditor(Shell shell);

    /**
     * Selects the unit's source in the connection tree; tabs with a view of their own override it.
     */
    public void openSourceInfo() {
        if (getExportSettings() != null && getExportSettings().getSource() != null) {
            AppWindow.getInstance().selectTreePathById(getExportSettings().getSource().getConnectionId(),
                    getExportSettings().getSource().getDatabaseName(),
                    getExportSettings().getSource().getCollectionName());
        }
    }

    /**
     * Creates the export options section.
     */
    protected void createModeToolbar(Composite container) {
        // Callbacks in order: a settings change reports to the owner and reloads the preview; a
        // resize callback relays out and recomputes the scroll size; a second callback only
        // reloads; the last one supplies the fields.
        modeToolbar = new IncrementalExecutionPanel(container, this.getExportSettings(), () -> {this.changeAction.run(); schedulePreviewUpdate(true);}, ((ExportOptions) this.settingsSupplier.get()).incrementalOptionsEnabled, true, () -> {
            scrollComposite.layout(true, true);
            this.layout(true, true);
            resizeScrollContent();
        }, () -> schedulePreviewUpdate(true), () -> {
            // Resolve fields from all preview documents
            Set allFields = new LinkedHashSet<>();
            // May load the preview documents when the cache is empty. The set keeps every field
            // once, in the order it was first seen across the documents.
            for (DocumentField2 doc : (List<DocumentField2>) this.getPreviewDocuments()) {
                allFields.addAll(DocumentHelper.collectFields(doc));
            }
            return allFields;
        });
        this.setModeToolbarVisible(((ExportOptions) this.settingsSupplier.get()).incrementalOptionsEnabled);
    }

    /**
     * Refreshes the export options section.
     */
    public void refreshModeToolbar(ExportJob exportJob) {
        if (this.modeToolbar != null) {
            this.modeToolbar.refreshStatus();
        }
    }

    /**
     * Shows or hides the export options section; it is only shown for
     * batchable sources.
     */
    public void setModeToolbarVisible(boolean visible) {
        if (this.modeToolbar != null) {
            // The toolbar is visible only when incremental options are on and the source is a
            // query source.
            this.modeToolbar.setVisible(visible && this.getExportSettings().getSource().isQuerySource());
        }
    }

    protected void layoutPreviewArea(Composite container) {
        // Separator line
        SwtUtils.createSeparator(container);
    }

    // -------------------------------------------------------------------------
    // Options area factory methods
    // -------------------------------------------------------------------------

    protected void createOptionsArea(Composite parent, ExportItem exportUnit) {
        this.buildOptions(parent, exportUnit, true);
    }

    protected void buildOptions(Composite parent, ExportItem exportUnit, boolean supportsTemplate) {
        this.optionsGroup = new Composite(parent, SWT.NONE);
        this.optionsGroup.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .columns(2)
                .equalWidthColumns(true)
                .marginSize(0, 0)
                .spacing(0, 10)
                .build());
        this.optionsGroup.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grabExcess(true, false)
                .build());

        this.createInsertionPanel(this.optionsGroup, exportUnit);
        this.createOptionsPanel(this.optionsGroup, supportsTemplate);
        this.createContentPanel();

        this.optionsGroup.layout();
    }


    protected void createInsertionPanel(Composite parent, ExportItem exportUnit) {
        this.insertionPanel = new ExportSourcePanel(parent, exportUnit, change -> onSettingsChanged((ExportSourceChange) change));
    }

    public void refreshInsertion() {
        this.insertionPanel.refreshView();
    }

    public void resetOptions() {
        this.optionsPanel.refreshDefaultPath();
    }

    protected void createOptionsPanel(Composite parent, boolean supportsTemplate) {
        this.optionsPanel = new ExportTargetPanel(parent, SWT.NONE, this.getExportSettings(), this.refreshAction, this.settingsSupplier, this.settingsFunction, supportsTemplate);
    }

    /**
     * A masking view exists only if the content panel implements both SavedQueryLoader and
     * Refreshable.
     */
    public boolean hasDataMaskingView() {
        return this.contentPanel instanceof SavedQueryLoader && this.contentPanel instanceof Refreshable;
    }

    public void showMaskingView() {
        if(this.contentPanel instanceof Refreshable) {
            ((Refreshable)this.contentPanel).refreshContent();
        }
    }

    public void hideMaskingView() {
        if(this.contentPanel instanceof SavedQueryLoader) {
            ((SavedQueryLoader) this.contentPanel).notifyChanged();
        }
    }

    protected void createContentPanel() {
        ExportItem exportUnit = this.getExportSettings();
        // The content panel depends on the source type. Any other source gets no content panel,
        // and the options group then gets a height hint of -1 (SWT.DEFAULT).
        if (exportUnit.getSource() instanceof FindQuerySource) {
            contentPanel = new QueryExportPanel(this.optionsGroup, SWT.NONE, exportUnit, this::onInsertionReset, this::getConnectionInfo);
        } else if (exportUnit.getSource() instanceof AggregationQuerySource) {
            contentPanel = new QueryEditorToolbarPage(this.optionsGroup, SWT.NONE, exportUnit, this::onInsertionReset);
        } else if (exportUnit.getSource() instanceof SelectedDocumentsSource) {
            this.contentPanel = new DocsViewPreviewPane(this.optionsGroup, SWT.NONE, exportUnit, this::onInsertionReset);
        }
        if (this.contentPanel != null) {
            ((GridData) this.contentPanel.getLayoutData()).horizontalSpan = 2;
            this.contentPanel.layout();
        }
        // Height hint taken from the content panel's preferred height
        ((GridData) this.optionsGroup.getLayoutData()).heightHint = contentPanel != null ? contentPanel.getItemCount() : -1;
    }

    protected void createHeaderBar(Composite parent) {
        this.previewHeader = new Composite(parent, SWT.NONE);
        this.previewHeader.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .columns(2)
                .margins(0, 0, 1, 0)
                .build());
        this.previewHeader.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build());

        this.previewHeader.addMouseListener(new ListDoubleClickListener(this));
        // Paint listener for flat header styling
        previewHeader.addPaintListener(event -> SwtUtils.drawBorder(event.gc, this.previewHeader, true, false, false, false));

        Label previewLabel = new Label(previewHeader, SWT.NONE);
        previewLabel.setText("Output preview");
        previewLabel.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false)
                .build());
        previewLabel.addMouseListener(new OpenDoubleClickListener(this));

        ToolBar expandToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(previewHeader);
        ToolItem expandButton = new ToolItem(expandToolbar, SWT.PUSH);
        expandButton.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));

        expandButton.addSelectionListener(new RestorePreviewListener(this));
    }

    protected void createPreviewBar(Composite parent) {
        Composite previewBarContainer = new Composite(parent, SWT.NONE);
        previewBarContainer.setLayout(GridLayoutBuilder.create().build());
        previewBarContainer.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build());

        Composite header = new Composite(previewBarContainer, SWT.NONE);
        header.setLayout(GridLayoutBuilder.create()
                .columns(3)
                .marginSize(0, 1)
                .build());
        header.setLayoutData(LayoutDataBuilder.create()
                .grab(true,false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build());


        header.addMouseListener(new DoubleClickAdapter(this));
        header.addPaintListener(event -> SwtUtils.drawBorder(event.gc, header, true, true, false, false));

        previewSpinner = SpinnerFactory.createLoadingButton(header, SWT.NONE, SpinnerSize.Spinner16x16);

        Label previewLabel = new Label(header, SWT.NONE);
        previewLabel.setText("Output preview");
        previewLabel.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false)
                .build());
        previewLabel.addMouseListener(new EditDoubleClickListener(this));

        ToolBar expandToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(header);
        ToolItem expandButton = new ToolItem(expandToolbar, SWT.PUSH);
        expandButton.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));

        expandButton.addSelectionListener(new MaximizePreviewListener(this));

        // Preview text area
        Composite previewContainer = new Composite(previewBarContainer, SWT.NONE);
        previewContainer.setLayout(GridLayoutBuilder.withoutSpacing()
                .marginSize(0, 0)
                .build());
        previewContainer.setLayoutData(LayoutDataBuilder.create()
                .grab(true, true)
                .alignment(SWT.FILL, SWT.FILL)
                .build());

        Composite previewTextContainer = new Composite(previewContainer, SWT.NONE);
        previewTextContainer.setLayout(GridLayoutBuilder.withoutSpacing()
                .marginSize(0, 0)
                .build());
        previewTextContainer.setLayoutData(LayoutDataBuilder.create()
                .grab(true, true)
                .alignment(SWT.FILL, SWT.FILL)
                .build());

        // Style flags of the preview editor, extended for JSON
        int additionalFlags = 1;
        if(logLanguage == LogLanguage.JAVA_JSON) {
            additionalFlags |= 0x400;
        }
        previewText = new ContentAssistHelper(previewTextContainer, SWT.NONE, logLanguage, additionalFlags);
        previewText.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .build());
    }

    /**
     * Maximizes the options area within the sash. The preview bar is then hidden, and the header
     * bar gets its default height and becomes visible.
     */
    protected void maximizePreview() {
        sashForm.setMaximizedControl(scrollComposite);

        ((GridData) previewHeader.getLayoutData()).heightHint = -1;
        previewHeader.setVisible(true);

        this.layout(true, true);
    }

    /**
     * Shows both sash children again and collapses the header bar to zero height, because the
     * preview bar's own header takes over.
     */
    protected void restorePreview() {
        sashForm.setMaximizedControl(null);

        ((GridData) previewHeader.getLayoutData()).heightHint = 0;
        previewHeader.setVisible(false);
        this.layout(true, true);
    }

    // -------------------------------------------------------------------------
    // Preview formatting / update
    // -------------------------------------------------------------------------

    protected abstract String formatPreview(List docs);

    protected void refreshPreview() {
        schedulePreviewUpdate(false);
    }

    protected void schedulePreviewUpdate(boolean reloadData) {

        // No preview is produced for a disposed tab or a stale export unit.
        if (this.isDisposed() || this.getExportSettings().isStale()) {
            return;
        }

        // The spinner animates only when the preview bar is showing, that is, when no sash child
        // is maximized.
        if (this.sashForm.getMaximizedControl() == null) {
            previewSpinner.startAnimation();
        }

        // The cache is cleared before the pending-worker check, so a worker already waiting still
        // loads fresh documents after a reload request.
        if (reloadData) {
            clearPreviewCache();
        }

        if(this.updatingPreview.get()) {
            // if a preview update is running right now, don't initialize another one
            return;
        }
        this.updatingPreview.set(true);
        NamedThread worker = new NamedThread(() -> {
            try {
                // The 100 ms pause gathers rapid requests into one update. The flag is cleared
                // only afterwards, so a later request starts a new worker.
                Thread.sleep(100);
            } catch(InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            this.updatingPreview.set(false);
            // Export-type sources with masking enabled go through the masking pipeline. Every
            // other case gets the plain formatted documents.
            if(ExportTypes.isExportType(this.getExportSettings().getSource()) && this.getExportSettings().isDataMaskingEnabled()) {
                this.showMaskedPreview();
            } else {
                this.showPlainPreview();
            }
        }, "ExportUnitTab::updatePreview");
        worker.start();
    }

    private void showPlainPreview() {
        // Loads on the worker thread. Only setting the text and stopping the spinner are posted to
        // the display thread.
        List docs = this.getPreviewDocuments();
        SwtUtils.asyncExecOnDisplay(() -> {
            // The tab can be disposed while documents are still loading, so the posted task checks
            // again.
            if (this.isDisposed()) {
                return;
            }
            // A null document list shows an error message instead of formatted text.
            if (docs != null) {
                previewText.setText(this.formatPreview(docs));
            } else {
                previewText.setText("Error while loading preview documents ...");
            }
            previewSpinner.stop();
        });
    }

    private void showMaskedPreview() {
        // Streams the preview documents through a migration task, from a list source into a viewer
        // sink built on a collecting sink. PreviewSinkListener receives the collected result. The
        // whole run is synchronous on the worker thread.
        ListExportSource source = new ListExportSource(this.getPreviewDocuments(), "Preview");
        CollectingSink sink = new CollectingSink();
        List maskingFields = new ArrayList<>();
        DataMaskingUnit maskingUnit = this.getExportSettings().getDataMasking();
        // Masking fields come from the mapping only when one exists and the ultimate feature is
        // enabled. Otherwise the viewer gets an empty list.
        if(maskingUnit.getMapping() != null && DataMaskingUtils.isUltimateFeatureEnabled()) {
            maskingFields = maskingUnit.getMapping().getFields();
        }
        ViewerBuilder viewerBuilder = ViewerBuilder.create(sink,
                maskingFields, maskingUnit.getMessages());
        if(maskingDialog != null) {
            // If the editor dialog has a result, it becomes the viewer's filter. If there is no
            // result or no dialog, the viewer is read-only.
            maskingDialog.getResult().ifPresentOrElse(viewerBuilder::setFilter, viewerBuilder::withReadOnly);
        } else {
            viewerBuilder.withReadOnly();
        }
        ExportSink viewerConfig = viewerBuilder.build();
        MigrationTask task = new MigrationTask(source, viewerConfig);
        task.setCallback(new PreviewSinkListener(this, sink));
        task.run();
    }

    private void loadConnection() {
        UUID connectionId = this.getExportSettings().getSource().getConnectionId();
        AppController appController = AppWindow.getInstance().getConnectionManager();
        // Connects only when the connection id is known, and then only if either there is no
        // current state or the connection is not suppressed. Otherwise connectionInfo stays null.
        if(DefaultConnectionInfoLookup.getLookup().findConnection2(connectionId) != null && (StatefulObject.currentState() == null || !appController.isSuppressed(connectionId))) {
            this.connectionInfo = AppWindow.getInstance().getConnectionManager().connectOrWait(connectionId, false, false);
        }
    }

    protected void afterLayout() {}

    public abstract ExportItem getExportSettings();

    protected Connection3 getConnectionInfo() {
        return this.connectionInfo;
    }

    protected void onSettingsChanged(ExportSourceChange hasForm) {
        // The connection is updated first, so the content panel and preview load built below use
        // the new one.
        this.connectionInfo = hasForm.getConnection();
        // A new source disposes the old content panel and creates the panel matching the new
        // source type. Any other change only updates the existing panel.
        if (hasForm.isNewSource()) {
            if(this.contentPanel != null) {
                this.contentPanel.dispose();
                this.contentPanel = null;
            }
            this.createContentPanel();
        } else if (this.contentPanel != null) {
            this.contentPanel.update();
        }
        this.layout(true, true);
        // Forces a reload, since the cached documents belong to the previous settings.
        this.schedulePreviewUpdate(true);
        this.registerSettingsListener();

        if(this.previewPanel != null) {
            this.previewPanel.updateStatusText();
            this.refreshPreviewVisibility();
        }

        // Reported to the owner unless initialization is still in progress.
        this.changeAction.run();
        this.optionsPanel.updateDestinationLabel();
        // The stale flag of the change decides whether the target path may be updated.
        this.optionsPanel.maybeUpdatePath(hasForm.isStale());

        // Subclasses that also implement ExportPageSupport get their page refreshed after the
        // change.
        if(this instanceof ExportPageSupport) {
            ((ExportPageSupport) this).refreshPage();
        }
    }

    private void registerSettingsListener() {
        DataMaskingUnit dataMasking = this.getExportSettings().getDataMasking();
        dataMasking.addListener(this);
        this.addDisposeListener(event -> dataMasking.removeListener(this));
    }

    protected void onSettingsBeforeChange() {
        this.previewPanel.updateEditorEnabled();
    }

    protected void onInsertionReset() {
        this.insertionPanel.refreshView();
        refreshAction.run();
        // refreshPreview does not clear the cache itself, so clearing here is what makes it load
        // documents again.
        clearPreviewCache();
        this.refreshPreview();
    }

    protected void onMaskingChanged() {
        previewPanel.updateStatusText();
    }

    /**
     * Empties the preview cache; a query that started before this does not fill it again.
     */
    private void clearPreviewCache() {
        synchronized (cacheLock) {
            this.cacheGeneration++;
            this.cachedDocuments = null;
            this.cachedSearch = null;
        }
    }

    /**
     * Reads the cache and generation under the lock, then loads outside it because a load can be
     * slow. The result is stored only if no clear happened in between. For example: a load reads
     * generation 3, a source change bumps it to 4, and the loaded list is returned to its caller
     * but not cached. Two callers that both find an empty cache each load on their own.
     */
    protected List getPreviewDocuments() {
        List docs;
        int generation;
        synchronized (cacheLock) {
            docs = this.cachedDocuments;
            generation = this.cacheGeneration;
        }
        if(docs == null) {
            docs = this.getExportSettings().generatePreview(this.getConnectionInfo(), (ExportOptions) this.settingsSupplier.get());
            // A field spec of the loaded documents with an empty name, cached together with them.
            FieldSpec search = DocumentHelper.createSpec("", docs, true);
            synchronized (cacheLock) {
                if (generation == this.cacheGeneration) {
                    this.cachedDocuments = docs;
                    this.cachedSearch = search;
                }
            }
        }
        return docs;
    }
    // -------------------------------------------------------------------------
    // Common state handling
    // -------------------------------------------------------------------------
    public void applyPending() {
        this.optionsPanel.revalidatePath();
    }

    public void onFocusChange(TabItem2 focusItem) {
        // Only a selected-documents content panel cares about tab focus. Other panels ignore it.
        if(this.contentPanel instanceof DocsViewPreviewPane) {
            ((DocsViewPreviewPane) this.contentPanel).onFocus(focusItem);
        }
    }

    /**
     * Lets subclasses mute or re-enable changeAction for a span of programmatic updates.
     */
    protected void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }
}
