/*
 * Asks how a restore should treat documents whose _id already exists in the target collection.
 * After OK, the caller reads getMode, getStrategy and the skipped, overwritten and inserted
 * IdSets. Apply-to-all mode uses the strategy combo. One-by-one mode enables a paged comparison
 * panel where the toolbar listeners mark documents to skip, overwrite or insert. Those sibling
 * listener classes read and write the package-private fields pageOffset, resultsView,
 * strategyCombo and mode, and paging moves in steps of 50 documents.
 */
package app.collection.history.ui;

import com.google.common.collect.Lists;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.history.DiffSet;
import app.restore.model.IdSet;
import t3.store.client.StoreException;
import app.task.TaskContext;
import app.compare.CollectionConfig;
import app.compare.ui.DocumentComparePanel;
import app.utils.connman.Connection3;
import app.utils.docsview.QueryKind;
import app.utils.gui.EnumCombo;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.gui.dialogs.MessageDialogs;

public class ResolveConflictsDialog
        extends Dialog {
    private final TabItem2 tabItem;
    // End of the page currently shown in the results view
    int pageOffset = 50;
    private final int pageSize = 50;
    private final String collectionName;
    private final Connection3 connection;
    private final CollectionConfig sourceSpec;
    private final CollectionConfig targetSpec;
    private final TaskContext historyConfig;
    DocumentComparePanel resultsView;
    EnumCombo strategyCombo;
    /**
     * Replaced only in okPressed, so after a cancel getStrategy still returns this default and not
     * the combo's initial value.
     */
    private ConflictResolution strategy = ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS;
    /**
     * Starts as apply-to-all to match applyAllButton being selected at start; OneByOneListener
     * switches it to ONE_BY_ONE.
     */
    ApplyMode mode = ApplyMode.APPLY_TO_ALL;


    protected ResolveConflictsDialog(Shell parent, String name, Connection3 connection, CollectionConfig sourceSpec, CollectionConfig targetSpec, TaskContext historyConfig, TabItem2 tabItem) {
        super(parent);
        this.collectionName = name;
        this.connection = connection;
        this.sourceSpec = sourceSpec;
        this.targetSpec = targetSpec;
        this.historyConfig = historyConfig;
        this.tabItem = tabItem;
    }


    public ConflictResolution getStrategy() {
        return this.strategy;
    }


    @Override
    protected void okPressed() {
        // The combo is read before super.okPressed because that call closes the dialog and
        // disposes its widgets.
        this.strategy = (ConflictResolution) this.strategyCombo.getSelectedValue();
        super.okPressed();
    }


    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Resolve restore conflicts");
        newShell.setMinimumSize(800, 300);
    }


    protected boolean isResizable() {
        return true;
    }


    /**
     * Builds the prompt, the two option buttons with the strategy combo, and the results area with
     * its paging and per-document toolbar, then fills the comparison panel from the change log.
     * The results area ends up disabled until one-by-one is chosen.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayoutData(LayoutDataBuilder.create().size(1500, 500).grab(true, true).build());
        composite.setLayout(
                GridLayoutBuilder.create().marginSize(10, 10).build());
        (new Label(composite, 0))
                .setText(String.format("The collection %s already contains documents with the same _id you are trying to restore. What would you like to do?", this.collectionName));

        Composite optionsContainer = new Composite(composite, 0);
        optionsContainer.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());

        Button applyAllButton = new Button(optionsContainer, 16);
        applyAllButton.setText("Apply the following conflict resolution strategy to all items:");
        applyAllButton.setSelection(true);
        // Only three strategies are offered; ABORT is not among them. The combo starts on
        // SKIP_CONFLICTED_DOCUMENTS while the strategy field defaults to
        // OVERWRITE_EXISTING_DOCUMENTS, and the item labels come from toLongDescription.
        this.strategyCombo = new EnumCombo(optionsContainer, Lists.newArrayList(new ConflictResolution[]{ConflictResolution.SKIP_CONFLICTED_DOCUMENTS, ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS, ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS}), ConflictResolution.SKIP_CONFLICTED_DOCUMENTS, (Function<ConflictResolution, String>) ConflictResolution::toLongDescription);

        Button oneByOneButton = new Button(optionsContainer, 16);
        oneByOneButton.setText("Let me choose what to do for each conflicting document:");
        oneByOneButton.setSelection(false);

        Composite resultsContainer = new Composite(composite, 2048);
        resultsContainer.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        resultsContainer.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).hint(18, 0).grab(true, true).build());

        Composite pageContainer = new Composite(resultsContainer, 0);
        pageContainer.setLayoutData(LayoutDataBuilder.create().alignment(16384, 16777216).grab(true, false).build());
        pageContainer.setLayout(GridLayoutBuilder.create().columns(3).marginSize(0, 0).margins(10, 0, 5, 0).build());

        Label pageLabel = new Label(pageContainer, 0);
        pageLabel.setLayoutData(LayoutDataBuilder.create().alignment(131072, 16777216).build());
        // Matches the starting pageOffset of 50: the first page covers documents 0 to 50.
        pageLabel.setText("0 - 50");

        ToolBar pageNavBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(pageContainer);
        pageNavBar.setLayoutData(LayoutDataBuilder.create().alignment(16384, 16777216).grab(true, false).build());
        ToolItem firstPageTool = new ToolItem(pageNavBar, 8);
        firstPageTool.setImage(IconRegistry2.getIcon(GuiIcon.FirstPage));
        firstPageTool.setToolTipText("Show first page of results");
        // With pageOffset at 50 both checks are false (0 > 0 and 0 >= 50), so first page and
        // previous page start disabled.
        firstPageTool.setEnabled((this.pageOffset - 50) > 0);
        ToolItem prevPageTool = new ToolItem(pageNavBar, 8);
        prevPageTool.setImage(IconRegistry2.getIcon(GuiIcon.PrevPage));
        prevPageTool.setToolTipText("Show previous page of results");
        prevPageTool.setEnabled((this.pageOffset - 50) >= 50);
        ToolItem nextPageTool = new ToolItem(pageNavBar, 8);
        nextPageTool.setImage(IconRegistry2.getIcon(GuiIcon.NextPage));
        nextPageTool.setToolTipText("Show next page of results");

        // The three paging listeners share the same label, tools and container, so each can
        // recompute every tool's state after a move.
        nextPageTool.addSelectionListener(new NextPageListener(this, pageLabel, firstPageTool, nextPageTool, prevPageTool, resultsContainer));
        prevPageTool.addSelectionListener(new PageNavigationListener(this, pageLabel, firstPageTool, nextPageTool, prevPageTool, resultsContainer));
        firstPageTool.addSelectionListener(new FirstPageListener(this, pageLabel, firstPageTool, nextPageTool, prevPageTool, resultsContainer));

        new ToolItem(pageNavBar, 514);

        // The skip, overwrite and insert tools start disabled and are switched together by the
        // change listener bound to the results view.
        ToolItem skipTool = new ToolItem(pageNavBar, 8);
        skipTool.setImage(IconRegistry2.getIcon(GuiIcon.Skip));
        skipTool.setText("Skip document");
        skipTool.setEnabled(false);
        ToolItem overwriteTool = new ToolItem(pageNavBar, 8);
        overwriteTool.setImage(IconRegistry2.getIcon(GuiIcon.Overwrite));
        overwriteTool.setText("Overwrite with Collection History");
        overwriteTool.setEnabled(false);
        ToolItem insertTool = new ToolItem(pageNavBar, 8);
        insertTool.setImage(IconRegistry2.getIcon(GuiIcon.InsertAsNewDocument));
        insertTool.setText("Insert as new document");
        insertTool.setEnabled(false);
        ToolItem legendTool = new ToolItem(pageNavBar, 8);
        legendTool.setImage(IconRegistry2.getIcon(GuiIcon.ShowLegend));
        legendTool.setText("Show legend");
        legendTool.addSelectionListener(new ShowLegendListener(this));
        (new Label(resultsContainer, 258))
                .setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        Composite viewerContainer = new Composite(resultsContainer, 0);
        viewerContainer.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
        viewerContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(15, 0).build());

        // If the panel cannot be built, the error is shown and only the apply-to-all option stays
        // available.
        try {
            this.resultsView = new DocumentComparePanel(viewerContainer, QueryKind.DEFAULT, this.connection, true, false, this.historyConfig);
        } catch (StoreException e) {
            MessageDialogs.showError(getShell(), "Operation error", e);
            oneByOneButton.setEnabled(false);
            SwtUtils.setEnabledRecursive(resultsContainer, false);
            // resultsView stays null on this path, and the getters at the end of the class then
            // return their fallback sets. The paging listeners attached above cannot fire because
            // the results container is disabled.
            return composite;
        }

        this.resultsView.setTabItem(this.tabItem);
        DiffSet changes = this.historyConfig.getChangeLog();
        // Pending changes are refreshed before the change log is read below for the pairs, the
        // extra list and the status filter.
        changes.refreshPending();
        this.resultsView.markDirty();


        this.resultsView.setTargetConnection(this.connection);

        this.resultsView.setPairs(changes.sortedPending());
        this.resultsView.updateLocationLabels(this.sourceSpec, this.targetSpec);
        this.resultsView.setComparisonResult(this.historyConfig.getConfig());
        this.resultsView.setExtraList(changes.getFiltered());
        this.resultsView.setStatusFilter(changes.getEntries());
        // Loads the page that starts at index 0.
        this.resultsView.reloadPage(0);

        // Toggle the per-document actions together
        this.resultsView.bindChangeListener((Consumer<Boolean>) enabled -> {
            skipTool.setEnabled(enabled);
            overwriteTool.setEnabled(enabled);
            insertTool.setEnabled(enabled);
        });

        // Next page is enabled only when more than 50 documents exist; with exactly 50 the first
        // page already holds them all.
        nextPageTool.setEnabled((50L < this.resultsView.getTotalCount()));
        // The document-action and mode listeners are attached only after resultsView exists,
        // because the action listeners call it directly.
        overwriteTool.addSelectionListener(new OverwriteSelectionListener(this));
        skipTool.addSelectionListener(new SkipListener(this));
        insertTool.addSelectionListener(new InsertAsNewListener(this));
        applyAllButton.addSelectionListener(new ApplyAllSelectionListener(this, applyAllButton, oneByOneButton, resultsContainer));
        oneByOneButton.addSelectionListener(new OneByOneListener(this, oneByOneButton, applyAllButton, resultsContainer));

        // Apply-all is the starting mode, so the per-document area stays disabled until the
        // one-by-one button is selected.
        SwtUtils.setEnabledRecursive(resultsContainer, false);
        // Layout is deferred to the display's event queue so it runs once the dialog area has been
        // added to the shell.
        SwtUtils.asyncExecOnDisplay(() -> {
            getShell().layout(true, true);
        });

        return composite;
    }


    public ApplyMode getMode() {
        return this.mode;
    }


    /**
     * When the panel could not be built no document is skipped; otherwise the panel's left-side
     * selection is returned.
     */
    public IdSet getSkippedDocs() {
        return this.resultsView == null ? IdSet.create() : this.resultsView.getLeftSelection();
    }


    /**
     * When the panel could not be built nothing is overwritten; otherwise the panel's right-side
     * selection is returned.
     */
    public IdSet getOverwrittenDocs() {
        return this.resultsView == null ? IdSet.create() : this.resultsView.getRightSelection();
    }


    public IdSet getInsertedDocs() {
        // When the panel could not be built, every entry of the change log counts as inserted;
        // otherwise the panel's current filter is returned.
        return this.resultsView == null ? this.historyConfig.getChangeLog().getEntries() : this.resultsView.getCurrentFilter();
    }
}
