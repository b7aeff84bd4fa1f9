/*
 * Shows and manages the files of one GridFS bucket in a dockable tab. It builds an info bar, a
 * search bar, a paging bar and a file table with a status strip, and it hands every query and file
 * operation to the connection manager. Starting an operation sets busy and launches a status
 * thread, and refreshView ends that state. The FileView methods (showFiles, addFileToPage,
 * removeFile, clearFiles, selectFile, setProgress) feed pages and changes back into the table.
 * Small listener classes in this package work through the package-accessible fields and methods,
 * and paging, filter texts and option flags are written to and read back from GridFsViewTabState.
 */
package app.eldanex.gui.viewer;

import static app.utils.AppInfo.checkFeature;
import static app.utils.actions.ShortcutBinder.plainKeyMatcher;
import static app.utils.actions.ShortcutListeners.attachKeyListeners;
import static app.utils.actions.ShortcutListeners.keyListener;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.database.ConnectionEventListener;
import app.utils.AppFeature;
import app.utils.TabCloseUtils;
import app.utils.ArrayUtils2;
import app.utils.Clipboard2;
import app.utils.DbObjectType;
import app.utils.ExportPageSupport;
import app.utils.FieldValueHandler;
import app.utils.FileFilter;
import app.utils.NamedThread;
import app.utils.OutputMode;
import app.utils.Refreshable;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.docsview.FocusCellProvider;
import app.utils.docsview.FocusableTableViewer;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.fieldeditor.BaseFieldComposite;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.datefilter.JsonInputDialog;
import t3.utils.datefilter.ParseException2;
import app.utils.export.ExportFormat;
import t3.utils.gridfs.FileView;
import t3.utils.gridfs.GridFsEntry;
import t3.utils.gridfs.GridFsField;
import t3.utils.gridfs.PagedFileList;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.FormLayouts;
import app.utils.gui.TextCutHelper;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.verify.NonNegativeIntVerifier;
import t3.utils.verify.TextIntHelper;
import app.utils.settings.AppProperties;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.TabItem2;

/**
 * Fields are package-accessible where the listener classes need them, such as skipText, limitText,
 * lastSkip, lastLimit, sortColumn, the three option flags and tableViewer. runQuery, editMetadata,
 * addFiles, removeFiles, saveFilesToDisk, viewFile and renameFileTo act only while busy is clear.
 */
@SuppressWarnings({ "nls", "restriction" })
public final class GridFsViewTab extends AbstractTab implements ConnectionEventListener, ExportPageSupport, Refreshable, FileView {

    private static final String TAB_NAME="GridFsViewTab"; //$NON-NLS-1$

    // Skip shown in a fresh tab, used as the skip key handler's fallback and written back by
    // resetPaging.
    private final static int DEFAULT_SKIP = 0;
    // Sort direction value for ascending; setSortOrder treats its negation, -1, as descending.
    private final static int ORDER_ASCENDING = 1;

    // Passed as the second spacing argument of the search bar, paging bar and status strip grid
    // layouts.
    private final static int NO_FLAGS = 0;
    private final static int FLAG_ENABLED = 1;
    private final static int MIN_LIMIT = 0;
    // Page size shown in a fresh tab and the fallback of the limit key handler.
    private final static int DEFAULT_LIMIT = 100;
    // Third argument of the limit key handler's TextIntHelper call; CommitRangeListener passes the
    // same 1000.
    private final static int MAX_LIMIT = 1000;

    // Supplies the connection manager that runs every query and file operation, and the show flags
    // applied by showWindow.
    final AppWindow appWindow;
    // Taken from the connection manager at construction. Label providers, cellText and the format
    // methods all render values through it.
    protected final FieldValueHandler valueFormatter;

    // Parent that rebuildSearchField fills with a new editor each time the filter kind changes.
    private Composite searchInputHolder;
    // Editor for the current filter kind. rebuildSearchField disposes it and creates a new one, so
    // a reference kept to an old instance goes stale.
    private BaseFieldComposite searchField=null;
    // One remembered text per filter family (name, both date kinds, both size kinds, ID).
    // Switching the kind therefore restores what was last typed for that family, and all four are
    // saved in the tab state.
    private String prevNameFilter="";
    private String prevDateFilter="";
    private String prevSizeFilter="";
    private String prevIdFilter="";

    // Holds the database and bucket names. getDatabaseName and getCollectionName read them from
    // here, so every request targets what the bar shows.
    protected DatabaseInfoBar bucketSelector;
    private ToolItem sortOrderItem;

    // Options seeded from app settings in the constructor, toggled through the settings menu
    // listeners and persisted by saveSearchState.
    boolean addAbsolutePath;
    boolean replaceFiles;
    boolean confirmView;

    // Paging fields. Listeners in this package read and rewrite them, and showEmptyState and
    // runQuery take the skip and limit from their text.
    Text skipText;
    Text limitText;


    // Status widgets built by createStatusBar. statusToolBar holds the cancel button and is shown
    // only while an operation's status is on display.
    protected Label statusLabel;
    protected ProgressBar progressBar;
    private ToolBar statusToolBar;
    protected Composite statusComposite;


    // Column widths keyed by column title, captured from an old table before buildFileTable
    // disposes it. A title with no entry falls back to that column's default width.
    private final HashMap columnWidths=new LinkedHashMap();
    private Composite tableComposite=null;

    // fileTable and tableViewer are created together in buildFileTable; most methods read the
    // selection from fileTable.
    private Table fileTable=null;
    FocusableTableViewer tableViewer=null;

    // Client-side sorter for column-header clicks. It reorders only the loaded page and is
    // separate from sortColumn, which goes to the query.
    private DocumentSorter fileSorter=null;

    protected Image fileImage=null;
    protected Image cancelImage=null;


    // Static, so every tab in the process shares the folder the add-files dialog opens in. It
    // stays null until the first add whose options were answered.
    private static String lastDirectory=null;

    // Last page received by showFiles. Its files list is the viewer input, and addFileToPage and
    // removeFile do nothing while it is null.
    protected PagedFileList currentPage=null;

    // Set by startStatusPresenter and cleared only by refreshView. While it is true, operations
    // show a Busy message and return, and dispose cancels the running work.
    protected boolean busy=false;
    // Current status presenter thread. It is interrupted when a new one starts, when refreshView
    // runs and on dispose.
    private Thread statusThread=null;
    // Incremented for each new status presenter and in refreshView. A presenter thread, and every
    // UI update it posted, stops acting once this value no longer matches the id it captured.
    private int statusGeneration=0;
    // Written by setProgress, possibly off the UI thread, and read in posted UI runnables;
    // volatile so those runnables see the latest value.
    private volatile int progressValue=0;
    // Set by dispose while an operation is still running, so that showFiles, refreshView and
    // clearFiles ignore late callbacks.
    private boolean disposing=false;

    // 1 for ascending and -1 for descending; passed with every find call.
    protected int sortOrder=ORDER_ASCENDING;
    // Current filter kind. It chooses the editor in rebuildSearchField and the find method in
    // runQuery, and it must not be null once the search field is built.
    FilterKind searchType;

    // Field the query sorts by, or null for no sort; SortChoiceListener sets it from the sort
    // combo.
    protected GridFsField sortColumn=null;
    // Last skip and limit actually used. They serve as fallbacks when reading the fields and are
    // saved in the tab state.
    int lastSkip=DEFAULT_SKIP;
    int lastLimit=DEFAULT_LIMIT;


    // Paging buttons. showFiles enables them from the returned page's offset and hasMorePages.
    private ToolItem firstPageItem;
    private ToolItem prevPageItem;
    private ToolItem nextPageItem;
    private ToolItem lastPageItem;

    private final TabItem2 tabItem;

    // Two-way map between fields and column titles. buildFileTable reads titles from it, and
    // getFocusedColumn uses its inverse to turn a focused column's title back into a field. Its
    // five entries follow the column order, from Name at index 0 to Metadata at index 4.
    final BiMap columnTitles=new ImmutableBiMap.Builder()
            .put(GridFsField.NAME, "Name")
            .put(GridFsField.SIZE, "Size")
            .put(GridFsField.UPLOAD_DATE, "Uploaded on")
            .put(GridFsField.ID, "ID")
            .put(GridFsField.METADATA, "Metadata")
            .build();



    // Factory for new tabs: it builds the widgets, activates the tab and then calls refresh, so
    // the first page query starts at once.
    public static GridFsViewTab create(final Composite parent,final AppWindow appWindow, final Connection3 connection,final String databaseName, final String bucketName, final TabItem2 tabItem) {
        GridFsViewTab tab = new GridFsViewTab(parent, appWindow, connection, databaseName, bucketName, tabItem);
        tab.activate();
        tab.refresh();
        return tab;
    }


    // Builds the whole tab. The connection may be null, as it is from the state constructor, and
    // the info bar is then created without one. Registration with the results view is paired with
    // unregistration on dispose.
    private GridFsViewTab(final Composite parent,final AppWindow appWindow, final Connection3 connection,final String databaseName,final String bucketName, final TabItem2 tabItem) {

        super(parent, SWT.NONE, connection);

        AppWindow.getInstance().getResultsView().register(this);
        // Undoes the register call above, so a disposed tab is not kept by the results view.
        addDisposeListener(event -> {
            AppWindow.getInstance().getResultsView().unregister(GridFsViewTab.this);
        });

        fileImage= IconRegistry2.getIcon(GuiIcon.File);
        cancelImage=IconRegistry2.getIcon(GuiIcon.Cancel);

        this.appWindow=appWindow;
        this.valueFormatter = appWindow.getConnectionManager().getFieldValueHandler();
        this.tabItem=tabItem;

        // Only a stored 1 turns the absolute-path and replace options on. confirmView is the
        // negation of the stored gridfs_confirm_view boolean.
        this.addAbsolutePath=AppProperties.getInstance().getBookmarks().getInt("gridfs_add_abs_path")==1;
        this.replaceFiles=AppProperties.getInstance().getBookmarks().getInt("gridfs_replace")==1;
        this.confirmView=!AppProperties.getInstance().getBookmarks().getBoolean("gridfs_confirm_view");


        // Layout parent:
        setLayout(GridLayoutBuilder.withoutSpacing().build());

        // A grid layout places children in creation order, so these calls fix the vertical order:
        // info bar, separator, search bar, separator, paging bar, then the table with its status
        // strip.
        buildInfoBar(databaseName,bucketName);

        SwtUtils.createSeparator(this);

        buildSearchBar();

        SwtUtils.createSeparator(this);

        buildPagingBar();

        buildFileTable();


        // Needs both fileTable and statusLabel, which exist only after buildFileTable. With
        // nothing selected yet, it writes the count text.
        updateStatusLabel();

        fileTable.addFocusListener(new FileTableFocusListener(this));
        // Makes this composite the content of the dock tab item.
        tabItem.setControl(this);
    }


    // Rebuilds a tab from saved state. The main constructor runs with a null connection, then the
    // saved bucket selector, control and search state are applied. restoreState must come after
    // construction because it writes into skipText, limitText and the sort button. The query waits
    // until withConnection supplies a connection.
    GridFsViewTab(final GridFsViewTabState tabState, final KeyValues startupData) {
        this(  (Composite) startupData.get("parent"),  (AppWindow) startupData.get("appWindow"), (Connection3) null, (String) tabState.get("database"), (String) tabState.get("bucket"), (TabItem2) startupData.get("tabItem"));

        tabState.accept(bucketSelector);

        captureControls();
        restoreState(tabState);

        refreshTitle();
        withConnection(tabState, connection -> {
                bucketSelector.updateConnection(connection);
                // The refresh is queued with deferRunnable instead of running now; showWindow
                // calls runDeferred before anything else.
                deferRunnable(this::refresh);
                getParent().redraw();
        });
    }


    // Called by most listeners before they act. It first runs any deferred work, such as the first
    // refresh of a restored tab, and then applies the window's show flags to the shell.
    public void showWindow() {
        runDeferred();
        appWindow.applyShowFlags(getShell());
    }



    // Stops the status thread. If an operation is running, it sets disposing before cancelling it,
    // so callbacks that still arrive are dropped by the disposing checks.
    @Override
    public void dispose() {
        if (this.statusThread!=null) {
            this.statusThread.interrupt();
        }
        if (this.busy) {
            this.disposing=true;
            this.appWindow.getConnectionManager().cancel(this);
        }
        super.dispose();
    }


    // Creates the info bar whose DatabaseInfoBar becomes bucketSelector, the source of the
    // database and bucket names. It uses getConnection(), which is null on the state-restore path.
    private void buildInfoBar(final String databaseName,final String bucketName) {

        Composite infoBar = new Composite(this, SWT.NONE);
        infoBar.setLayout(GridLayoutBuilder.withoutSpacing().margins(8,8,5,5).build());
        infoBar.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        this.bucketSelector = DatabaseInfoBar.create(infoBar, getConnection(),databaseName, bucketName, NodeKind.BUCKET, Optional.empty());
        this.bucketSelector.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

    }


    // Lays out six columns in order: filter kind combo, search input holder, run button, Sort by
    // label, sort combo and sort direction button.
    private void buildSearchBar() {

        Composite searchBar=new Composite(this,SWT.NONE);
        searchBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        searchBar.setLayout(GridLayoutBuilder.create().columns(6).equalWidthColumns(false).spacing(2, NO_FLAGS).marginSize(0,0).margins(8,8,5,5).build());


        Combo typeBox=(Combo)WidgetFactory2.comboFactory.createWidget(searchBar);
        // Items are added in the same order as the FilterKind constants, from file name to larger
        // size.
        typeBox.add("File search");
        typeBox.add("ID search");
        typeBox.add("Uploaded before");
        typeBox.add("Uploaded after");
        typeBox.add("File size smaller");
        typeBox.add("File size larger");
        typeBox.select(0);
        typeBox.addSelectionListener(new FilterKindListener(this, typeBox));

        // Matches select(0) above. It must be set before rebuildSearchField runs at the end of
        // this method, because that method switches on searchType.
        searchType=FilterKind.FILE_NAME;
        bindControl(typeBox, "searchType");



        searchInputHolder=new Composite(searchBar,SWT.NONE);
        searchInputHolder.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true,false).build());
        searchInputHolder.setLayout(FormLayouts.createGridLayout(1));


        ToolBar searchButtonBox=(ToolBar)WidgetFactory2.toolBarFactory.createWidget(searchBar);
        searchButtonBox.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

        ToolItem searchItem=new ToolItem(searchButtonBox,SWT.PUSH);
        searchItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
        ShortcutBinder.setToolTipShortcutDefault(searchItem, "(Re-)Run query",ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW);
        searchItem.addSelectionListener(new RefreshAndPaginateListener(this));


        Label sortLabel=new Label(searchBar,SWT.NONE);
        sortLabel.setText("Sort by");

        Combo sortCriterion=(Combo)WidgetFactory2.comboFactory.createWidget(searchBar);
        sortCriterion.add("No Sort");
        sortCriterion.add("File Name");
        sortCriterion.add("Size");
        sortCriterion.add("File ID");
        sortCriterion.add("Upload Date");
        sortCriterion.addSelectionListener(new SortChoiceListener(this, sortCriterion));
        // A programmatic select does not fire SWT selection events, so SortChoiceListener is not
        // called here and sortColumn is set directly below.
        sortCriterion.select(0);

        bindControl(sortCriterion, "sortBy");
        // Index 0, No Sort, corresponds to a null sortColumn.
        this.sortColumn=null;


        ToolBar sortButtonBox=(ToolBar)WidgetFactory2.toolBarFactory.createWidget(searchBar);
        sortButtonBox.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

        this.sortOrderItem=new ToolItem(sortButtonBox,SWT.PUSH);
        sortOrderItem.addSelectionListener(new PrevNextListener(this));

        // Must follow the creation of sortOrderItem, since setSortOrder sets its image and
        // tooltip.
        setSortOrder(ORDER_ASCENDING);

        // Creates the first search editor, for FILE_NAME, filled with prevNameFilter.
        rebuildSearchField();

    }


    // Copies the editor's text into the slot for the given kind's family. Both date kinds share
    // prevDateFilter, both size kinds share prevSizeFilter, and FILE_NAME falls to the default
    // name slot. It then saves the tab state, which happens on every keystroke because the modify
    // listener calls it.
    private void saveSearchField(final FilterKind type) {
        switch (type) {
        case ID:
            this.prevIdFilter=searchField.getText().getText();
            break;
        case UPLOADED_AFTER:
        case UPLOADED_BEFORE:
            this.prevDateFilter=searchField.getText().getText();
            break;
        case SMALLER:
        case LARGER:
            this.prevSizeFilter=searchField.getText().getText();
            break;
        default:
            this.prevNameFilter=searchField.getText().getText();
            break;
        }
        saveOwnState();
    }


    // Swaps the search editor for one typed to the current filter kind and refills it with that
    // family's remembered text. The text is set before the modify listener is attached, so
    // refilling does not trigger saveSearchField. Callers must set searchType first.
    final void rebuildSearchField() {
        if (this.searchField!=null) {
            this.searchField.dispose();
        }

        switch (this.searchType) {

        case ID:
            this.searchField=CellEditorFactory.createFieldEditor(FieldType.OBJECT_ID, this.searchInputHolder);
            this.searchField.getText().setText(this.prevIdFilter);
            break;

        case UPLOADED_AFTER:
        case UPLOADED_BEFORE:
            this.searchField=CellEditorFactory.createFieldEditor(FieldType.DATE, this.searchInputHolder);
            this.searchField.getText().setText(this.prevDateFilter);
            break;

        case SMALLER:
        case LARGER:
            this.searchField=CellEditorFactory.createFieldEditor(FieldType.NUMBER_LONG, this.searchInputHolder);
            this.searchField.getText().setText(this.prevSizeFilter);
            break;

        default:
            this.searchField=CellEditorFactory.createStringFieldEditor(this.searchInputHolder);
            this.searchField.getText().setText(this.prevNameFilter);

        }

        // Reads searchType when each edit happens, not when the editor is built, so the text
        // always lands in the slot of the kind that is current.
        this.searchField.getText().addModifyListener(event -> {
            saveSearchField(searchType);
        });

        ShortcutTable keys = new ShortcutTable();
        // The plain-key binding reruns the query with the current skip, which is the same path as
        // refresh.
        keys.newBuilder(plainKeyMatcher()).action(this::showEmptyState);
        this.searchField.getText().addKeyListener(keyListener(keys));

        this.searchField.getText().addFocusListener(new FocusRefreshListener(this));

        this.searchField.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        this.searchField.setFocusLostCommit(true);

        // A relayout is needed because the holder's only child was replaced.
        this.searchInputHolder.layout(true, true);
    }


    // Stores the direction and updates the button: 1 gets the SortDescending icon with an
    // ascending tooltip, and -1 gets the SortAscending icon with a descending tooltip. Any other
    // value is stored but leaves the button unchanged.
    final void setSortOrder(final int order) {
        this.sortOrder=order;

        if (this.sortOrder==ORDER_ASCENDING) {
            sortOrderItem.setImage(IconRegistry2.getIcon(GuiIcon.SortDescending));
            sortOrderItem.setToolTipText("Current order: ascending");
        }
        else
            if (this.sortOrder==-ORDER_ASCENDING) {
                sortOrderItem.setImage(IconRegistry2.getIcon(GuiIcon.SortAscending));
                sortOrderItem.setToolTipText("Current order: descending");
            }

    }



    // Lays out nine columns: first and previous page buttons, Skip label and field, next and last
    // page buttons, Limit label and field, a separator, the action buttons and the settings
    // button.
    protected void buildPagingBar() {


        Composite bottomBar=new Composite(this,SWT.NONE);
        bottomBar.setLayout(GridLayoutBuilder.withoutSpacing().columns(9).spacing(5, NO_FLAGS).marginSize(8,5).build());
        bottomBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());


        ToolBar pageControlBar=(ToolBar)WidgetFactory2.toolBarFactory.createWidget(bottomBar);
        pageControlBar.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());


        firstPageItem=new ToolItem(pageControlBar,SWT.PUSH);
        firstPageItem.setImage(IconRegistry2.getIcon(GuiIcon.FirstPage));
        firstPageItem.setToolTipText("Show first page of files");
        // ZeroFieldListener writes 0 into the skip field and reruns the query.
        firstPageItem.addSelectionListener(new ZeroFieldListener(this));

        prevPageItem=new ToolItem(pageControlBar,SWT.PUSH);
        prevPageItem.setImage(IconRegistry2.getIcon(GuiIcon.PrevPage));
        prevPageItem.setToolTipText("Show previous page of files");
        prevPageItem.addSelectionListener(new CountDifferenceListener(this));


        Label skipLabel=new Label(bottomBar,SWT.NONE);
        skipLabel.setText("Skip");
        skipLabel.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        skipLabel.setToolTipText("Skip this number of files");

        skipText=(Text)WidgetFactory2.textFactory.createWidget(bottomBar);
        skipText.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.RIGHT, SWT.CENTER).hint(50, -1).build());
        skipText.setToolTipText("Skip this number of files");
        skipText.setText(String.valueOf(DEFAULT_SKIP));

        // Losing focus reads the field and saves state; it does not run a query.
        skipText.addFocusListener(new CommitOnFocusListener(this));

        ShortcutTable skipkeys = new ShortcutTable();
        // After the field is read with DEFAULT_SKIP as fallback, showEmptyState reads it again and
        // runs the query from that skip.
        skipkeys.newBuilder(plainKeyMatcher()).action(() -> {
                TextIntHelper.readClampedInt(skipText,DEFAULT_SKIP);
                showEmptyState();
        });
        skipText.addKeyListener(keyListener(skipkeys));
        skipText.addVerifyListener(new NonNegativeIntVerifier());
        TextCutHelper.installCutShortcut(skipText);


        ToolBar fwdbox=(ToolBar)WidgetFactory2.toolBarFactory.createWidget(bottomBar);
        fwdbox.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

        nextPageItem=new ToolItem(fwdbox,SWT.PUSH);
        nextPageItem.setImage(IconRegistry2.getIcon(GuiIcon.NextPage));
        nextPageItem.setToolTipText("Show next page of files");
        // SumFieldsListener advances the skip by the limit and reruns the query; for example, skip
        // 100 and limit 100 give 200.
        nextPageItem.addSelectionListener(new SumFieldsListener(this));

        lastPageItem=new ToolItem(fwdbox,SWT.PUSH);
        lastPageItem.setImage(IconRegistry2.getIcon(GuiIcon.LastPage));
        lastPageItem.setToolTipText("Show last page of files");
        // ResetPageListener calls runQuery with a skip of -1, which runQuery passes on to the find
        // call unchanged.
        lastPageItem.addSelectionListener(new ResetPageListener(this));


        Label limitLabel=new Label(bottomBar,SWT.NONE);
        limitLabel.setText("Limit");
        limitLabel.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        limitLabel.setToolTipText("Number of files to display");


        this.limitText = (Text)WidgetFactory2.textFactory.createWidget(bottomBar);
        limitText.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.RIGHT, SWT.CENTER).hint(40, -1).build());
        limitText.setToolTipText("Number of files to display");
        limitText.setText(String.valueOf(DEFAULT_LIMIT));

        limitText.addFocusListener(new CommitRangeListener(this));

        ShortcutTable limkeys = new ShortcutTable();
        limkeys.newBuilder(plainKeyMatcher()).action(() -> {
                // Reads the limit with DEFAULT_LIMIT as fallback and MAX_LIMIT as third argument,
                // then reruns the query. runQuery itself reads the limit again with lastLimit as
                // fallback.
                TextIntHelper.readClampedInt(limitText,DEFAULT_LIMIT, MAX_LIMIT);
                showEmptyState();
        });

        limitText.addKeyListener(keyListener(limkeys));
        limitText.addVerifyListener(new NonNegativeIntVerifier());
        TextCutHelper.installCutShortcut(limitText);


        SwtUtils.createVerticalSeparator(bottomBar, LayoutDataBuilder.createDefault().hint(8,16).alignment(SWT.CENTER, SWT.CENTER).grab(false, false).build());


        ToolBar actions=(ToolBar)WidgetFactory2.toolBarFactory.createWidget(bottomBar);
        actions.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        ToolItem addItem=new ToolItem(actions,SWT.PUSH);
        addItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        ShortcutBinder.setToolTipShortcutDefault(addItem, "Add files",ShortcutAction2.MAIN_MENU_GRIDFS_ADD_FILE);
        addItem.addSelectionListener(new RefreshAndAddFilesListener(this));


        ToolItem remItem=new ToolItem(actions,SWT.PUSH);
        remItem.setImage(IconRegistry2.getIcon(GuiIcon.Remove));
        ShortcutBinder.setToolTipShortcutDefault(remItem, "Delete files",ShortcutAction2.MAIN_MENU_GRIDFS_REMOVE_FILE);
        // ExportListener calls showWindow and then removeFiles.
        remItem.addSelectionListener(new ExportListener(this));

        ToolItem saveItem=new ToolItem(actions,SWT.PUSH);
        saveItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
        ShortcutBinder.setToolTipShortcutDefault(saveItem, "Save to disk",ShortcutAction2.MAIN_MENU_GRIDFS_SAVE_FILE);
        // ShowHistoryListener calls showWindow and then saveFilesToDisk.
        saveItem.addSelectionListener(new ShowHistoryListener(this));

        ToolItem openItem=new ToolItem(actions,SWT.PUSH);
        openItem.setImage(IconRegistry2.getIcon(GuiIcon.Search));
        ShortcutBinder.setToolTipShortcutDefault(openItem, "View file",ShortcutAction2.MAIN_MENU_GRIDFS_VIEW_FILE);
        openItem.addSelectionListener(new ViewFileListener(this));

        ToolItem editItem=new ToolItem(actions,SWT.PUSH);
        editItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentEdit));
        ShortcutBinder.setToolTipShortcutDefault(editItem, "Edit metadata",ShortcutAction2.MAIN_MENU_GRIDFS_EDIT_META_DATA);
        // ApplyFilterListener calls showWindow and then editMetadata.
        editItem.addSelectionListener(new ApplyFilterListener(this));


        // The popup menu's parent is the shell, which outlives this tab, so the menu is disposed
        // explicitly together with the tab. Without that, each closed tab would leave a menu on
        // the shell.
        final Menu menu = new Menu(getShell(),SWT.POP_UP);
        SwtUtils.attachMenuToComposite(bottomBar, menu);
        addDisposeListener(event -> {
                menu.dispose();
        });

        SwtUtils.attachMenuToComposite(bottomBar, menu);
        menu.addMenuListener(new ViewMenuListener(this, menu));



        ToolBar filterbox=(ToolBar)WidgetFactory2.toolBarFactory.createWidget(bottomBar);
        filterbox.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());

        ToolItem gearItem=new ToolItem(filterbox,SWT.PUSH);
        gearItem.setImage(IconRegistry2.getIcon(GuiIcon.CogWheel));
        gearItem.setToolTipText("Settings");
        // The settings button shows this same menu just below itself.
        gearItem.addSelectionListener(new ShowMenuListener(this, gearItem, filterbox, menu));

    }


    // Builds a three-column strip: a cancel button hidden until an operation shows its status, a
    // progress bar collapsed to zero width while hidden, and the status label. It returns the
    // composite, which buildFileTable places under the table.
    protected Composite createStatusBar(final Composite parent) {

        this.statusComposite=new Composite(parent,SWT.NONE);
        this.statusComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        this.statusComposite.setLayout(GridLayoutBuilder.create().columns(3).spacing(5, NO_FLAGS).marginSize(4,3).build());

        statusComposite.addPaintListener(event -> {
                SwtUtils.drawBorder(event.gc, statusComposite, false, true, true, true);
        });


        this.statusToolBar =(ToolBar)WidgetFactory2.toolBarFactory.createWidget(this.statusComposite);
        this.statusToolBar.setVisible(false);

        ToolItem button=new ToolItem(this.statusToolBar,SWT.PUSH);
        button.setImage(this.cancelImage);
        // OpenHelpListener calls cancelOperation, which does nothing unless busy is set.
        button.addSelectionListener(new OpenHelpListener(this));

        this.progressBar=new ProgressBar(this.statusComposite,SWT.HORIZONTAL);
        this.progressBar.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
        this.progressBar.setMinimum(0);
        // Range 0 to 100. The status thread copies progressValue into it only when the value is
        // positive.
        this.progressBar.setMaximum(100);
        // Must follow setLayoutData, because setProgressVisible casts the progress bar's layout
        // data to GridData and changes its width hint.
        setProgressVisible(false);

        this.statusLabel=new Label(this.statusComposite,SWT.NONE);
        this.statusLabel.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());

        return this.statusComposite;
    }


    // Builds the table with five columns, Name, Size, Uploaded on, ID and Metadata at indexes 0 to
    // 4. It also sets up sorting, name editing, key bindings, drag and drop, the context menu and
    // the status strip. If a table already exists, its column widths are kept by title and it is
    // disposed first.
    private void buildFileTable() {

        this.tableComposite=new Composite(this,SWT.NONE);
        this.tableComposite.setLayout(GridLayoutBuilder.withoutSpacing().margins(8,8,0,8).build());
        this.tableComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());


        // fileTable is null on the first build, so this branch runs only when a table is being
        // replaced.
        if (this.fileTable!=null && !this.fileTable.isDisposed()) {

            for (TableColumn column : this.fileTable.getColumns()) {
                this.columnWidths.put(column.getText(), column.getWidth());
            }
            this.fileTable.dispose();
        }

        this.fileTable=(Table)WidgetFactory2.tableFactory.createWidget(this.tableComposite);
        this.fileTable.setLayoutData(LayoutDataBuilder.createLabel().alignment(SWT.FILL, SWT.FILL).grab(true,true).build());

        this.tableViewer=new FocusableTableViewer(this.fileTable);

        TableViewerColumn fileNameColumn=new TableViewerColumn(this.tableViewer,SWT.NONE);
        TableColumn nameColumn=fileNameColumn.getColumn();
        String columnText=(String) this.columnTitles.get(GridFsField.NAME);
        nameColumn.setText(columnText);
        // Reuses a saved width for this title, otherwise 250 pixels.
        nameColumn.setWidth((Integer)this.columnWidths.getOrDefault(columnText, 250));

        fileNameColumn.setLabelProvider(new NameLabelProvider(this));
        nameColumn.addSelectionListener(new ColumnSortListener(this, nameColumn));
        // Name is the only editable column. Committing an edit goes through
        // FileNameEditingSupport.setValue to renameFileTo.
        fileNameColumn.setEditingSupport(new FileNameEditingSupport(this, this.tableViewer));

        TableViewerColumn filesizeColumn=new TableViewerColumn(this.tableViewer,SWT.NONE);
        TableColumn sizeColumn=filesizeColumn.getColumn();
        columnText=(String) this.columnTitles.get(GridFsField.SIZE);
        sizeColumn.setText(columnText);
        sizeColumn.setWidth((Integer) this.columnWidths.getOrDefault(columnText, 100));

        filesizeColumn.setLabelProvider(new SizeLabelProvider(this));
        sizeColumn.addSelectionListener(new ColumnSortListener(this,sizeColumn));


        TableViewerColumn lastModColumn=new TableViewerColumn(this.tableViewer,SWT.NONE);
        TableColumn dateColumn=lastModColumn.getColumn();
        columnText=(String) this.columnTitles.get(GridFsField.UPLOAD_DATE);
        dateColumn.setText(columnText);
        dateColumn.setWidth((Integer)this.columnWidths.getOrDefault(columnText, 150));

        lastModColumn.setLabelProvider(new FilterLabelProvider(this));
        dateColumn.addSelectionListener(new ColumnSortListener(this,dateColumn));


        TableViewerColumn idColumn=new TableViewerColumn(this.tableViewer,SWT.NONE);
        TableColumn idColmn2=idColumn.getColumn();
        columnText=(String) this.columnTitles.get(GridFsField.ID);
        idColmn2.setText(columnText);
        idColmn2.setWidth((Integer)this.columnWidths.getOrDefault(columnText, 125));

        idColumn.setLabelProvider(new IdLabelProvider(this));
        idColmn2.addSelectionListener(new ColumnSortListener(this,idColmn2));


        TableViewerColumn metaColumn=new TableViewerColumn(this.tableViewer,SWT.NONE);
        TableColumn metaColmn=metaColumn.getColumn();
        columnText=(String) this.columnTitles.get(GridFsField.METADATA);
        metaColmn.setText(columnText);
        metaColmn.setWidth((Integer)this.columnWidths.getOrDefault(columnText, 300));

        // Metadata gets no header sort listener, so clicking its header does not sort.
        metaColumn.setLabelProvider(new DocumentLabelProvider(this));


        ColumnViewerToolTipSupport.enableFor(this.tableViewer,2);
        // The input is a page's files list. ArrayContentProvider reads the list again on each
        // refresh, so changes made by addFileToPage and removeFile appear after clearFiles or
        // selectFile.
        this.tableViewer.setContentProvider(new ArrayContentProvider());

        this.fileSorter=new DocumentSorter(this.valueFormatter);
        this.tableViewer.setComparator(this.fileSorter);


        // DoubleClickListener opens the metadata editor when the focus cell is in column 4,
        // Metadata, and views the file otherwise.
        this.fileTable.addMouseListener(new DoubleClickListener(this));
        // Selection changes rewrite the status label through updateStatusLabel.
        this.fileTable.addSelectionListener(new UpdateStatusListener(this));

        ShortcutTable keys = new ShortcutTable();
        keys.forBinding(ShortcutAction2.MAIN_MENU_GRIDFS_VIEW_FILE).action(this::viewFile);
        keys.forBinding(ShortcutAction2.MAIN_MENU_GRIDFS_RENAME_FILE).action(this::renameFile);
        keys.forBinding(ShortcutAction2.MAIN_MENU_GRIDFS_REMOVE_FILE).action(this::removeFiles);
        keys.forBinding(ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT).action(this::copySelectedValues);
        keys.forBinding(ShortcutAction2.MAIN_MENU_GRIDFS_EDIT_META_DATA).action(this::editMetadata);
        keys.forBinding(ShortcutAction2.MAIN_MENU_GRIDFS_ADD_FILE).action(this::addFiles);
        keys.forBinding(ShortcutAction2.MAIN_MENU_GRIDFS_SAVE_FILE).action(this::saveFilesToDisk);

        // Runs editMetadata from a plain key only when the focused cell is in the Metadata column
        // and at least one row is selected.
        keys.newBuilder(plainKeyMatcher())
                .when(() -> getFocusedField() == GridFsField.METADATA && ArrayUtils2.hasItems(fileTable.getSelection()))
                .action(this::editMetadata);

        // The find shortcut moves focus to the search editor and selects its text, so typing
        // replaces the filter.
        keys.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND).action(() -> {
                if (searchField!=null) {
                    searchField.getText().selectAll();
                    searchField.getText().setFocus();
                }
        });

        attachKeyListeners(fileTable, keys);

        final Transfer[] dragTypes = new Transfer[] { TextTransfer.getInstance() };
        // Rows can be dragged out as text, and files dropped onto the table arrive through
        // FileTransfer.
        this.tableViewer.addDragSupport(DND.DROP_MOVE, dragTypes, new FileDragListener(this));

        DropTarget target = new DropTarget(this.fileTable, DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE);
        final FileTransfer fileTrans = FileTransfer.getInstance();
        target.setTransfer(new Transfer[] {fileTrans});
        target.addDropListener(new FileDropListener(this, fileTrans));


        // Tracks the focused cell that getFocusedColumn and DoubleClickListener read through
        // getColumnViewerEditor().getFocusCell().
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(this.tableViewer, new FocusCellProvider(this.tableViewer));

        ColumnEditorActivation actSupport=new ColumnEditorActivation(this.tableViewer,false,false, 13);
        this.tableViewer.setFocusCellManager(focusCellManager);

        TableViewerEditor.create(this.tableViewer, focusCellManager, actSupport, 40);


        Menu contextMenu = new Menu(this.fileTable);
        // MenuRefreshListener rebuilds the menu from fillContextMenu each time it opens.
        contextMenu.addMenuListener(new MenuRefreshListener(this, contextMenu));
        this.fileTable.setMenu(contextMenu);


        // Placing the status strip in tableComposite puts it directly below the table.
        createStatusBar(this.tableComposite);
    }


    // Plain text for one cell, used by copySelectedValues. ID, Size and Upload date go through
    // valueFormatter. Metadata shows the error text for an invalid file, otherwise shell-style
    // JSON, or null when there is no metadata. Any field not listed returns null.
    private String cellText(final GridFsEntry file,final GridFsField field) {
        switch (field) {

        case NAME:
            return file.getName();

        case ID:
            return valueFormatter.formatForDisplay(file.getId());

        case SIZE:
            return valueFormatter.formatForDisplay(file.getLength());

        case UPLOAD_DATE:
            return valueFormatter.formatForDisplay(file.getUploadDate());

        case METADATA:
                if (file.isInvalid()) {
                    return file.getMetadataError();
                }
                return formatMongoShell(file.getMetadata());
        }
        return null;
    }


    // Returns empty text for null. It uses formatNodeValue for a DocumentField and the
    // JSON_MONGOEXPORT converter for any other value, then passes the text through
    // TextUtils2.truncate with 256.
    final String formatValue(final Object value) {
        if (value==null) {
            return "";
        }

        String text;
        if (value instanceof DocumentField) {
            text=this.valueFormatter.formatNodeValue((DocumentField)value);
        }
        else {
            text=this.valueFormatter.getConverterFor(ExportFormat.JSON_MONGOEXPORT).convert(value).text;
        }

        return TextUtils2.truncate(text, 256);
    }



    // Null stays null; other values go through the JSON_MONGO_SHELL converter with only the field
    // value.
    private String formatMongoShell(final Object value) {
        if (value==null) {
            return null;
        }

        return this.valueFormatter.getConverterFor(ExportFormat.JSON_MONGO_SHELL).convertWith(value,OutputMode.FIELD_VALUE_ONLY).text;
    }


    // Unlike formatValue, this returns null for null. Object, document and array fields use the
    // default converter with only the field value, other DocumentField types use getDisplayValue,
    // and plain values use the default converter with OutputMode.NONE. The result is truncated at
    // 256, as in formatValue.
    final String formatFieldValue(final Object value) {

        if (value==null) {
            return null;
        }

        String text;

        if (value instanceof DocumentField) {
            text=this.valueFormatter.formatNodeValue((DocumentField)value);
            if (((DocumentField)value).getType()==FieldType.OBJECT||((DocumentField)value).getType()==FieldType.DOCUMENT||((DocumentField)value).getType()==FieldType.ARRAY) {
                text=this.valueFormatter.getDefaultConverter().convertWith((DocumentField)value,OutputMode.FIELD_VALUE_ONLY).text;
            }
            else {
                String display=this.valueFormatter.getDisplayValue((DocumentField)value);
                text=display;
            }
        }
        else {
            text=this.valueFormatter.getDefaultConverter().convertWith(value,OutputMode.NONE).text;
        }

        return TextUtils2.truncate(text, 256);
    }


    // Client-side sort of the rows already loaded. The sorter gets the field, the header shows the
    // sorter's direction and the viewer is refreshed; no query is sent.
    void sortByColumn(final TableColumn column,final GridFsField field) {
        this.fileSorter.setSortColumn(field);
        this.fileTable.setSortColumn(column);
        this.fileTable.setSortDirection(this.fileSorter.getSortState());
        this.tableViewer.refresh();
    }





    // Derives menu states from the selection. Add is always enabled, Save and Remove need at least
    // one row, Rename needs exactly one, and View and Edit metadata need exactly one row whose
    // data is a GridFsEntry. For example, selecting three files enables only Add, Save and Remove.
    public ViewOptions computeSelectionState() {

        final ViewOptions options=new ViewOptions();
        TableItem[] items = this.fileTable.getSelection();

        if (items!=null && items.length>0) {
            options.saveFileEnabled=true;
            options.removeFileEnabled=true;
        }
        options.addFileEnabled=true;

        if (items!=null && items.length==1) {
            options.renameFileEnabled=true;
            options.editMetaDataEnabled=(items[0].getData() instanceof GridFsEntry);
            if (items[0].getData() instanceof GridFsEntry) {
                options.viewFileEnabled=true;
            }
        }
        return options;
    }



    // Fills the context menu from computeSelectionState: the enabled file actions, then a
    // separator, then Refresh View, another separator and Copy. Because Add is always enabled, the
    // first separator always appears.
    public void fillContextMenu(final Menu parent) {
        final ViewOptions options=computeSelectionState();
        boolean separator=false;


        if (options.addFileEnabled) {
            separator=true;
            MenuItem item = new ActionMenuItem(parent,SWT.NONE);
            item.setText("Add Files...");
            item.setImage(IconRegistry2.getIcon(GuiIcon.Add));
            ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.MAIN_MENU_GRIDFS_ADD_FILE);
            // ClearListener calls addFiles.
            item.addSelectionListener(new ClearListener(this));
        }

        if (options.removeFileEnabled) {
            separator=true;
            MenuItem item = new ActionMenuItem(parent,SWT.NONE);
            item.setText("Remove File(s)");
            item.setImage(IconRegistry2.getIcon(GuiIcon.Remove));
            ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.MAIN_MENU_GRIDFS_REMOVE_FILE);
            // CloseViewListener calls removeFiles.
            item.addSelectionListener(new CloseViewListener(this));
        }

        if (options.saveFileEnabled) {
            separator=true;
            MenuItem item = new ActionMenuItem(parent,SWT.NONE);
            item.setText("Save To Disk...");
            item.setImage(IconRegistry2.getIcon(GuiIcon.Save));
            ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.MAIN_MENU_GRIDFS_SAVE_FILE);
            // OpenViewListener calls saveFilesToDisk.
            item.addSelectionListener(new OpenViewListener(this));
        }

        if (options.renameFileEnabled) {
            separator = true;
            MenuItem item = new ActionMenuItem(parent,SWT.NONE);
            item.setText("Rename File...");
            item.setImage(IconRegistry2.getIcon(GuiIcon.Blank));
            ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.MAIN_MENU_GRIDFS_RENAME_FILE);
            item.addSelectionListener(new RenameFileListener(this));
        }

        if (options.viewFileEnabled) {
            separator=true;
            MenuItem item = new ActionMenuItem(parent,SWT.NONE);
            item.setText("View File");
            item.setImage(IconRegistry2.getIcon(GuiIcon.Search));
            ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.MAIN_MENU_GRIDFS_VIEW_FILE);
            item.addSelectionListener(new RefreshAndViewFileListener(this));
        }

        if (options.editMetaDataEnabled) {
            separator = true;
            MenuItem item = new ActionMenuItem(parent,SWT.NONE);
            item.setText("Edit metadata...");
            item.setImage(IconRegistry2.getIcon(GuiIcon.DocumentEdit));
            ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.MAIN_MENU_GRIDFS_EDIT_META_DATA);
            item.addSelectionListener(new EditMetadataListener(this));
        }

        if (separator) {
            separator=false;
            new MenuItem(parent, SWT.SEPARATOR);
        }


        if (separator) {
            new MenuItem(parent, SWT.SEPARATOR);
        }

        MenuItem item = new ActionMenuItem(parent,SWT.NONE);
        item.setText("Refresh View");
        item.setImage(IconRegistry2.getIcon(GuiIcon.Run));
        ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW);
        item.addSelectionListener(new EmptyStateListener(this));

        new MenuItem(parent, SWT.SEPARATOR);

        MenuItem item2 = new ActionMenuItem(parent,SWT.NONE);
        item2.setText("Copy");
        item2.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
        ShortcutBinder.setMenuAccelerator(item2, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
        item2.addSelectionListener(new CopyValuesListener(this));
    }




    // Starts an in-place edit of column 0, the name, for a single selected GridFsEntry. Zero or
    // several rows, or a row that is not an entry, do nothing. The busy check happens later, in
    // renameFileTo, when the edit is committed.
    public void renameFile() {

        if (!checkFeature(getShell(),AppFeature.GRIDFS_TAB)) {
            return;
        }

        TableItem[] fileSelection=this.fileTable.getSelection();

        if (fileSelection==null || fileSelection.length!=1) {
            return;
        }

        if (fileSelection[0].getData() instanceof GridFsEntry) {
            this.tableViewer.editElement(fileSelection[0].getData(), 0);
        }
    }


    // Edits one selected file's metadata as JSON. The dialog reopens until the text parses or the
    // user leaves it. After a parse error it shows the message and reopens on the edited text with
    // the marker at the error offset. The status presenter starts only if updateMetadata returns
    // true, and it cannot be cancelled.
    public void editMetadata() {

        if (!checkFeature(getShell(),AppFeature.GRIDFS_TAB)) {
            return;
        }

        if (busy) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        TableItem[] fileSelection=this.fileTable.getSelection();

        if (fileSelection==null || fileSelection.length!=1) {
            return;
        }

        if (!(fileSelection[0].getData() instanceof GridFsEntry)) {
            return;
        }

        GridFsEntry entry=(GridFsEntry)fileSelection[0].getData();

        String initialJson;

        if(entry.getMetadata()==null) {
            // With no metadata, the dialog starts from the same empty-object template that
            // InsertTemplateListener inserts.
            initialJson="{\n    \n}";
        }
        else {
            initialJson=valueFormatter.getDefaultConverter().convertWith(entry.getMetadata(), OutputMode.NONE).text;
        }

        JsonInputDialog jsonEditor;
        int mStart=0;
        int mEnd=0;

        while (true) {

            // A new dialog is built on every pass. mStart and mEnd are 0 on the first pass and
            // come from the last parse error afterwards.
            jsonEditor = new ValidateDialog(getShell(), mStart, mEnd);
            jsonEditor.setTitle(entry.getName()+" - Metadata");
            jsonEditor.setOkLabel("Update");
            jsonEditor.setEditorText(initialJson);


            final int result=jsonEditor.open();

            // result 3 updates with no metadata text, any other non-zero result aborts
            if (result!=0) {
                if (result!=3) {
                    return;
                }
                // updateMetadata receives a null text for this case.
                initialJson=null;
                break;
            }

            initialJson=jsonEditor.getText();

            // Empty or whitespace-only text is sent as an empty object instead of failing to
            // parse.
            if (StringUtils.isBlank(initialJson)) {
                initialJson="{ }";
            }

            try {
                appWindow.getConnectionManager().validateJson(initialJson);

            } catch (ParseException2 e) {
                MessageDialogs.showInformation(getShell(),"JSON Parse Error", e.getMessage()+" at line "+e.getLine()+", col "+e.getColumn());

                // For example, an error reported at offset 12 reopens the dialog with mStart and
                // mEnd both set to 12.
                mStart=e.getOffset();
                mEnd=mStart;
                continue;

            }
            break;
        }


        if (appWindow.getConnectionManager().updateMetadata(getConnection(),getDatabaseName(),getCollectionName(), this, entry, initialJson)) {

            startStatusPresenter("Update metadata...",false);
        }
    }


    // Writes the given text into the selector's database field and saves the tab state.
    public void setNameFilter(final String databaseName) {
        this.bucketSelector.setDatabaseText(databaseName);
        saveOwnState();
    }


    // Sets the tab tooltip from styled connection, database and bucket labels. The state
    // constructor calls it once restore is done.
    @Override
    public void refreshTitle() {
        TabCloseUtils.setTabTooltip(this.tabItem,DbObjectType.GRID_FS,Connection3.getStyledNameLabel(getConnection(), getDatabaseName()),Connection3.getStyledLabel(getConnection(), getDatabaseName(), getCollectionName(),NodeKind.BUCKET));
    }


    // The bucket name as the selector shows it.
    @Override
    public String getCollectionName() {
        return this.bucketSelector.getObjectName();
    }


    // Writes the given text into the selector's bucket field and saves the tab state.
    public void setDateFilter(final String date) {
        this.bucketSelector.setCollectionText(date);
        saveOwnState();
    }





    // Saves the selected files into a directory the user picks, and does nothing if the dialog is
    // cancelled. A selected file without a name stops the whole save before any request is made,
    // and rows that are not a GridFsEntry are skipped.
    public void saveFilesToDisk() {

        if (!checkFeature(getShell(),AppFeature.GRIDFS_TAB)) {
            return;
        }

        if (busy) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        TableItem[] fileSelection=this.fileTable.getSelection();

        if (fileSelection==null || fileSelection.length==0) {
            return;
        }

        final DirectoryDialog chooser = new DirectoryDialog(getShell(),SWT.NONE);
        chooser.setText("Save To Disk");
        chooser.setMessage("Select the target directory");
        final String targetDirectory = chooser.open();

        if (targetDirectory == null) {
            return;
        }

        List<GridFsEntry> files=new ArrayList<GridFsEntry>();

        for (TableItem item : fileSelection) {
            Object entry = item.getData();
            if (entry instanceof GridFsEntry) {
                GridFsEntry file = (GridFsEntry) entry;
                if (Strings.isNullOrEmpty(file.getName())) {
                    MessageDialogs.showInformation(getShell(),"Save To Disk","A file in your selection does not have a file name.\n\nPlease rename it first.");
                    return;
                }
                files.add(file);
            }
        }

        appWindow.getConnectionManager().saveFiles(getConnection(),getDatabaseName(), getCollectionName(), this, files, targetDirectory);
    }


    // Deletes the selected files after a confirmation. Only the first button, Remove files,
    // proceeds, and the status presenter starts with its cancel button enabled.
    public void removeFiles() {
        if (!checkFeature(getShell(),AppFeature.GRIDFS_TAB)) {
            return;
        }

        if (busy) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        TableItem[] fileSelection=this.fileTable.getSelection();

        if (fileSelection==null || fileSelection.length==0) {
            return;
        }

        final String[] options={"&Remove files","&Cancel"};
        final int result=MessageDialogs.showMessage(getShell(), "Remove files", "Remove selected file(s) ?", 3,options,0);

        if (result!=0) {
            return;
        }

        List<GridFsEntry> files=new ArrayList<GridFsEntry>();

        for (TableItem item : fileSelection) {

            Object entry = item.getData();
            if (entry instanceof GridFsEntry) {
                files.add((GridFsEntry)entry);
            }
        }

        appWindow.getConnectionManager().deleteFiles(getConnection(),getDatabaseName(), getCollectionName(), this, files);

        startStatusPresenter("Removing files", true);
    }


    // Asks two remembered questions: whether to add with absolute paths, then whether to replace
    // files of the same name. Indexes 0 and 1 are answers, and anything else, such as Cancel at 2,
    // returns null. For example, Add with path followed by Add as new files gives (1, 0).
    final Pair<Integer,Integer> askAddOptions() {
        final String[] options={"Add without path","Add with path",IDialogConstants.CANCEL_LABEL};
        final int addMode=MessageDialogs.showRememberedMessage(getShell(),"Add Files","Add file(s) with absolute paths?", 3,"gridfs_add_abs_path",options,0,2);

        if (addMode!=0 && addMode!=1) {
            return null;
        }

        final String[] options2={"Add as new files","Replace existing files",IDialogConstants.CANCEL_LABEL};
        final int replaceMode=MessageDialogs.showRememberedMessage(getShell(),"Add Files", "MongoDB allows you to store multiple files of the same name.\n\nDo you want to replace existing files with the same name?", 3,"gridfs_replace",options2,0,2);
        if (replaceMode!=0 && replaceMode!=1) {
            return null;
        }

        return new Pair<Integer,Integer>(addMode,replaceMode);
    }


    // Adds files chosen in a dialog that opens in lastDirectory. An empty choice or a cancelled
    // options question ends it, and lastDirectory is updated from the first file's parent only
    // after both are answered. A 1 turns each flag on, so (1, 0) adds with paths without
    // replacing.
    public void addFiles() {

        if (!checkFeature(getShell(),AppFeature.GRIDFS_TAB)) {
            return;
        }

        if (busy) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        final List<File> files = new FileOpenDialog(getShell(),"Add Files").addFilter(FileFilter.ALL_FILES).setFilterPath(lastDirectory).openFiles();

        if (files.isEmpty()) {
            return;
        }

        final Pair<Integer,Integer> options=askAddOptions();

        if (options==null) {
            return;
        }

        lastDirectory = files.get(0).getParent();

        appWindow.getConnectionManager().addFiles(getConnection(),getDatabaseName(), getCollectionName(), this, files, options.getFirst()==1, options.getSecond()==1);
        startStatusPresenter("Adding files", true);
    }


    // Opens one selected GridFsEntry with the default viewer after a remembered confirmation
    // stored under gridfs_confirm_view, the key ConfirmViewListener edits. Any answer other than
    // View file stops it, and the status presenter offers no cancel.
    public void viewFile() {
        if (!checkFeature(getShell(),AppFeature.GRIDFS_TAB)) {
            return;
        }

        if (busy) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        TableItem[] fileSelection=this.fileTable.getSelection();

        if (fileSelection==null || fileSelection.length!=1) {
            return;
        }

        if (!(fileSelection[0].getData() instanceof GridFsEntry)) {
            return;
        }

        GridFsEntry entry=(GridFsEntry)fileSelection[0].getData();

        final String[] options={"View file",IDialogConstants.CANCEL_LABEL};

        final int result=MessageDialogs.showRememberedMessage(getShell(),"View File", entry.getName()+"\n\nOpen with default viewer?", 3, "gridfs_confirm_view", options, 0, 1);
        if (result!=0) {
            return;
        }

        appWindow.getConnectionManager().openFile(getConnection(),getDatabaseName(), getCollectionName(), this, entry);

        startStatusPresenter("Opening file",false);
    }



   // Relayouts the status strip because the label's width follows its text.
   private void setStatusText(final String text) {
       this.statusLabel.setText(text);
       this.statusComposite.layout(true,true);
   }


    // One selected file shows its name, and one selected row that is not a GridFsEntry leaves the
    // label as it was. Any other count, zero included, shows that count, for example 3 for three
    // rows.
    final void updateStatusLabel() {
        final TableItem[] items=this.fileTable.getSelection();

        if (items.length==1) {
            if (items[0].getData() instanceof GridFsEntry) {
                setStatusText(((GridFsEntry)items[0].getData()).getName());
            }
        }
        else {
            final String text=String.format("%d "+TextUtils2.pluralize("file", items.length)+" selected", items.length);
            setStatusText(text);
        }
    }



    // Copies the focused column's text for every selected file, one line each; with the Size
    // column focused and three files selected, three sizes are copied on three lines. Rows whose
    // text is null, such as files without metadata in the Metadata column, are left out with no
    // blank line. Nothing is copied when the first selected row is not a GridFsEntry or no text
    // was collected, and clipboard errors are shown in a dialog.
    public void copySelectedValues() {
        if (!checkFeature(getShell(),AppFeature.GRIDFS_TAB)) {
            return;
        }

        TableItem[] selectedItems = this.fileTable.getSelection();
        if (selectedItems==null || selectedItems.length==0) {
            return;
        }

        Pair<GridFsField,String> value=getFocusedColumn();

        if (value==null) {
            return;
        }

        GridFsField field = value.getFirst();


        StringBuilder builder=new StringBuilder();
        boolean first=true;

        for (TableItem item : selectedItems) {

            if (item.getData() instanceof GridFsEntry) {
                GridFsEntry file = (GridFsEntry)item.getData();
                String text=null;

                // field is null when the focused column has no entry in columnTitles; every text
                // then stays null and nothing is copied.
                if (field!=null) {
                    text=cellText(file,field);
                }

                if (text!=null) {
                    if (first) {
                        first=false;
                    }
                    else {
                        builder.append('\n');
                    }
                    builder.append(text);
                }
            }
        }

        if (selectedItems[0].getData() instanceof GridFsEntry) {
            if (builder.length()>0) {
                try {
                    Clipboard2.copyText(builder.toString());
                } catch (Exception cex) {
                    MessageDialogs.showInformation(getShell(),"Copy Value","Could not copy value:\n\n"+cex.getMessage());
                }
            }
        }
    }


    // Reads the focused cell from the viewer's editor and returns its column's field and title, or
    // null when no cell has focus. An index at or past the number of titled columns yields a null
    // field with the title.
    private Pair<GridFsField, String> getFocusedColumn() {
        org.eclipse.jface.viewers.ColumnViewerEditor columnViewerEditor = this.tableViewer.getColumnViewerEditor();
        ViewerCell focusCell = columnViewerEditor.getFocusCell();
        if (focusCell == null) {
            return null;
        }
        int columnIndex = focusCell.getColumnIndex();
        String columnName = this.tableViewer.getTable().getColumn(columnIndex).getText();

        if (columnIndex < this.columnTitles.size()) {
            return new Pair<GridFsField,String>((GridFsField)this.columnTitles.inverse().get(columnName),columnName);
        }
        else {
            return new Pair<GridFsField,String>(null,columnName);
        }
    }


    private GridFsField getFocusedField() {
        final Pair<GridFsField, String> focusedColumnData = getFocusedColumn();
        return focusedColumnData!=null ? focusedColumnData.getFirst() : null;
    }




    // Marks the tab busy and starts a background thread. The thread shows status only if the
    // operation is still running after 500 ms, then posts progress to the UI every 250 ms until it
    // is interrupted or outdated. Each thread captures a generation id, and a newer presenter or
    // refreshView bumps statusGeneration. The thread and its posted runnables stop acting on a
    // mismatch; for example, a thread started as generation 4 exits once refreshView makes the
    // value 5.
    void startStatusPresenter(final String message,final boolean enableCancel) {

        if (this.statusThread!=null) {
            // Interrupting the previous thread first keeps two threads from updating the same bar,
            // and the generation bump below also covers runnables it already posted.
            this.statusThread.interrupt();
        }

        this.progressValue=0;
        this.progressBar.setSelection(0);

        final Display display=getDisplay();
        final int generationid=++this.statusGeneration;

        final Runnable task=() -> {
                try {
                    Thread.sleep(500);

                    if (Thread.currentThread().isInterrupted()) {
                        Logger.debug("Status thread terminated");
                        return;
                    }

                    if (statusGeneration!=generationid) {
                        Logger.debug("Status thread terminated");
                        return;
                    }

                    display.asyncExec(() -> {
                            // Posted runnables run later on the UI thread, so they check disposal
                            // and the generation again.
                            if (isDisposed()) {
                                return;
                            }

                            if (statusGeneration==generationid) {
                                setProgressVisible(true);
                                statusLabel.setText(message);
                                statusToolBar.setVisible(true);
                                statusToolBar.setEnabled(enableCancel);
                                statusComposite.layout(true);
                            }
                    });

                    while (true) {
                        Thread.sleep(250);

                        if (Thread.currentThread().isInterrupted()) {
                            Logger.debug("Status thread terminated");
                            return;
                        }

                        if (statusGeneration!=generationid) {
                            Logger.debug("Status thread terminated");
                            return;
                        }

                        display.asyncExec(() -> {
                                if (isDisposed()) {
                                    return;
                                }

                                if (statusGeneration==generationid) {
                                    // A zero value leaves the bar as it is; the bar was reset to 0
                                    // when the presenter started.
                                    if (progressValue>0) {
                                        progressBar.setSelection(progressValue);
                                    }
                                }
                        });
                    }
                }
                catch (InterruptedException e) {
                    Logger.debug("Status thread terminated");
                }
        };

        // Set before the thread starts and cleared only by refreshView.
        this.busy=true;
        this.statusThread=new NamedThread(task, "DelayedStatusPresenter-GridFS "+generationid);
        this.statusThread.start();
    }


    // Asks the connection manager to cancel this tab's operation, but only while busy is set.
    final void cancelOperation() {
        if (this.busy) {
            this.appWindow.getConnectionManager().cancel(this);
        }
    }


    // Rename request from a committed name edit. It is refused while busy and ignored for a null
    // file. Otherwise the new name goes to the connection manager as given, followed by a status
    // presenter without cancel.
    void renameFileTo(final GridFsEntry file,final String newName) {

        if (busy) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        if (file==null) {
            return;
        }

        appWindow.getConnectionManager().renameFile(getConnection(),getDatabaseName(), getCollectionName(), this, file, newName);

        startStatusPresenter("Renaming file",false);

    }


    // Ends the busy state. It stops the status thread, bumps the generation so that thread's
    // pending runnables do nothing, clears busy, hides progress and the cancel button, and
    // rewrites the status label from the selection. It is ignored once the tab is disposed or
    // disposing.
    @Override
    public void refreshView() {

        if (isDisposed() || this.disposing) {
            return;
        }

        if (this.statusThread!=null) {
            this.statusThread.interrupt();
        }

        this.statusGeneration++;
        this.busy=false;
        setProgressVisible(false);
        this.statusToolBar.setVisible(false);
        updateStatusLabel();
        this.statusComposite.layout(true);
    }


    // Shows a page returned by a query and is ignored once the tab is disposed or disposing. The
    // page's files list becomes the viewer input, and focus moves to the table.
    @Override
    public void showFiles(PagedFileList currentPage) {

        if (isDisposed() || this.disposing) {
            return;
        }

        this.currentPage = currentPage;

        // The skip field is rewritten from the returned page; the limit field keeps the limit the
        // query used, even on a short last page.
        this.skipText.setText(String.valueOf(currentPage.offset));
        this.limitText.setText(String.valueOf(this.lastLimit));

        // First and previous are enabled only past the start, so offset 0 disables both; next and
        // last follow hasMorePages.
        this.firstPageItem.setEnabled(this.currentPage.offset>0);
        this.prevPageItem.setEnabled(this.currentPage.offset>0);
        this.nextPageItem.setEnabled(currentPage.hasMorePages());
        this.lastPageItem.setEnabled(currentPage.hasMorePages());

        this.tableViewer.setInput(currentPage.files);
        updateStatusLabel();
        this.fileTable.setFocus();
    }



    // Appends a file to the loaded page without refreshing the viewer. With reload true, any entry
    // with the same name is removed first. It is ignored before any page is loaded.
    @Override
    public void addFileToPage(GridFsEntry newFile, boolean reload) {

        if (this.currentPage==null) {
            return;
        }

        if (reload) {
            // Replace
            this.currentPage.removeByName(newFile.getName());
        }

        this.currentPage.files.add(newFile);
    }


    // Refreshes the viewer with label updates, so it redraws the page list as it now stands; the
    // list itself is not changed. It is ignored once the tab is disposed or disposing.
    @Override
    public void clearFiles() {

        if (isDisposed() || this.disposing) {
            return;
        }

        this.tableViewer.refresh(true);
    }


    // Refreshes first so that a file just added to the page exists in the viewer, then selects it
    // and scrolls to it; null only refreshes.
    @Override
    public void selectFile(GridFsEntry newFile) {
        clearFiles();

        if (newFile!=null) {
            this.tableViewer.setSelection(new StructuredSelection(newFile), true);
        }
    }


    // Reads the skip field with lastSkip as fallback, records the result as lastSkip and runs the
    // query from there.
    @Override
    public void showEmptyState() {
        lastSkip=TextIntHelper.readClampedInt(skipText,lastSkip);
        runQuery(lastSkip);
    }


    // Reruns the query with the current paging, through showEmptyState.
    @Override
    public void refresh() {
        showEmptyState();
    }


    // Paging starts again from the first file; the next query reads the skip from the field.
    final void resetPaging() {
        this.skipText.setText(String.valueOf(DEFAULT_SKIP));
    }


    // Runs a find on the connection manager for the current filter kind, with the given skip, the
    // limit from the field and the sort settings. It is refused without the GridFS feature or
    // while busy. A false return from the find call shows a message, puts focus in the search
    // field and starts no presenter; otherwise a cancellable status presenter starts.
    final void runQuery(final int skip) {

        if (!checkFeature(getShell(),AppFeature.GRIDFS_TAB)) {
            return;
        }

        if (this.busy) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        // Reads the limit with lastLimit as fallback and stores it before the state is saved, so
        // the saved state and showFiles both use this limit.
        this.lastLimit=TextIntHelper.readClampedInt(limitText,this.lastLimit);

        saveOwnState();

        if (this.searchType==FilterKind.ID) {

            if (!appWindow.getConnectionManager().findById(getConnection(),getDatabaseName(),getCollectionName(), this, this.searchField.getText().getText(), skip, this.lastLimit, this.sortColumn ,this.sortOrder)) {
                MessageDialogs.showInformation(getShell(), "Find Files", "Invalid file object id.");
                this.searchField.getText().setFocus();
                return;
            }
        }
        else if (this.searchType==FilterKind.UPLOADED_AFTER||this.searchType==FilterKind.UPLOADED_BEFORE) {

            // The boolean is true for UPLOADED_AFTER and false for UPLOADED_BEFORE.
            if (!appWindow.getConnectionManager().findByDate(getConnection(),getDatabaseName(),getCollectionName(), this, this.searchField.getText().getText(), this.searchType==FilterKind.UPLOADED_AFTER, skip, this.lastLimit, this.sortColumn ,this.sortOrder)) {
                MessageDialogs.showInformation(getShell(), "Find Files", "Invalid date format");
                this.searchField.getText().setFocus();
                return;
            }
        }
        else if (this.searchType==FilterKind.SMALLER||this.searchType==FilterKind.LARGER) {
            // The boolean is true for LARGER and false for SMALLER.
            if (!appWindow.getConnectionManager().findBySize(getConnection(),getDatabaseName(),getCollectionName(), this, this.searchField.getText().getText(), this.searchType==FilterKind.LARGER, skip, this.lastLimit, this.sortColumn ,this.sortOrder)) {
                MessageDialogs.showInformation(getShell(), "Find Files", "Invalid file size format");
                this.searchField.getText().setFocus();
                return;
            }
        }
        else {
            // FILE_NAME, and any kind not tested above, searches by name.
            if (!appWindow.getConnectionManager().findByName(getConnection(),getDatabaseName(),getCollectionName(), this, this.searchField.getText().getText(), skip, this.lastLimit, this.sortColumn ,this.sortOrder)) {
                MessageDialogs.showInformation(getShell(), "Find Files", "Invalid partial filename.");
                this.searchField.getText().setFocus();
                return;
            }
        }

        startStatusPresenter("Retrieving files...", true);

    }


    // Only stores the value and touches no widget; the status thread copies it to the bar on its
    // next 250 ms tick.
    @Override
    public void setProgress(int progress) {
        this.progressValue=progress;
    }


    // Removes the entry from the loaded page by equality without refreshing the viewer. It is
    // ignored before any page is loaded.
    @Override
    public void removeFile(GridFsEntry newFile) {
        if (this.currentPage==null) {
            return;
        }
        this.currentPage.files.remove(newFile);
    }


    @Override
    public String getDatabaseName() {
        return this.bucketSelector.getDatabaseName();
    }


    // A width hint of 0 collapses the hidden bar's column so the label moves left, while -1,
    // SWT.DEFAULT, gives the bar back its natural width.
    private void setProgressVisible(final boolean vis) {
        ((GridData)this.progressBar.getLayoutData()).widthHint=vis?-1:0;
        this.progressBar.setVisible(vis);
        this.statusComposite.layout();
    }



    // Reacts only to changes for this tab's connection id and database. A null bucket matches any
    // bucket; otherwise it must equal this tab's bucket. On a match, appendMessage is called and
    // the selector gets the current connection.
    @Override
    public void onCollectionChanged(Connection3 connection,String database,String bucket) {
        if (connection!=null && getConnectionId()!=null && getConnectionId().equals(connection.getId()) && getDatabaseName()!=null && getDatabaseName().equals(database)) {
            if (bucket==null || (getCollectionName()!=null && getCollectionName().equals(bucket))) {
                appendMessage(getCollectionName(), NodeKind.BUCKET, "");
                this.bucketSelector.updateConnection(getConnection());
            }
        }
    }

    // Collects the tab state: connection info, controls, bucket selector, search and paging
    // fields, then the database and bucket names with null stored as empty text.
    public final GridFsViewTabState saveState() {

        GridFsViewTabState state = new GridFsViewTabState();
        addConnectionInfo(state);
        restoreControls(state);
        saveBucketState(state);

        saveSearchState(state);
        state.put2("database", Strings.nullToEmpty(getDatabaseName()));
        state.put2("bucket", Strings.nullToEmpty(getCollectionName()));

        return state;
    }


    private void saveBucketState(GridFsViewTabState state) {
        state.accept(this.bucketSelector);
    }


    // Keys written here must match those that restoreState reads. Field texts are saved as
    // strings, the last used values as ints, and searchType by its enum name.
    private void saveSearchState(GridFsViewTabState state) {
        state.put2("sortOrder", this.sortOrder);
        state.put2("absolutePath", this.addAbsolutePath);
        state.put2("replaceFiles", this.replaceFiles);
        state.put2("confirmView", this.confirmView);

        state.put2("skip", this.skipText.getText());
        state.put2("limit", this.limitText.getText());
        state.put2("lastSkip", this.lastSkip);
        state.put2("lastLimit", this.lastLimit);

        state.put2("prevDate", this.prevDateFilter);
        state.put2("prevId", this.prevIdFilter);
        state.put2("prevName", this.prevNameFilter);
        state.put2("prevSize", this.prevSizeFilter);
        state.put2("lastSearchType", this.searchType.name());
    }


    // Reads back every key that saveSearchState writes. A missing int or boolean key throws on
    // unboxing, and an unknown searchType name makes FilterKind.valueOf throw. It ends with
    // rebuildSearchField so the editor matches the restored kind and text.
    private void restoreState(GridFsViewTabState state) {

        setSortOrder((Integer)state.get("sortOrder"));
        this.addAbsolutePath = (Boolean)state.get("absolutePath");
        this.replaceFiles = (Boolean)state.get("replaceFiles");
        this.confirmView = (Boolean)state.get("confirmView");
        this.skipText.setText((String)state.get("skip"));
        this.limitText.setText((String)state.get("limit"));
        this.lastSkip = (Integer)state.get("lastSkip");
        this.lastLimit = (Integer)state.get("lastLimit");
        this.prevDateFilter = (String)state.get("prevDate");
        this.prevIdFilter = (String)state.get("prevId");
        this.prevNameFilter = (String)state.get("prevName");
        this.prevSizeFilter = (String)state.get("prevSize");
        this.searchType = FilterKind.valueOf((String)state.get("lastSearchType"));
        rebuildSearchField();
    }


    // Dock state hook; it returns the same state as saveState.
    @Override
    public AppState captureState() {
        return saveState();
    }
}
