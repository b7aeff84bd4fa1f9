package app.eldanex.gui;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

import org.apache.tika.utils.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.gui.aggregation.AggregationStageEntry;
import eldanex.gui.recent.HistoryItem;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FileNames;
import app.utils.connman.Connection3;
import app.utils.connman.ServerIcons;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.findquery.SavedQuery;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Header bar of icon and label rows (user, server, collection, database, object, then index or
 * bookmark); subclasses supply the composites for each row.
 */
public abstract class BreadcrumbHeader extends Composite {

    private Label userIconLabel;         // shown only while a user name is set
    private Label titleLabel;            // this label shows the user name

    private Label serverIconLabel;       // this label shows the server icon
    private Label databaseIconLabel;
    private Label objectIconLabel;
    private Label bookmarkIconLabel;
    private Label lockIconLabel;
    private Composite leftComposite;
    private Composite databaseComposite;
    private Composite objectComposite;
    private Composite indexComposite;
    private Composite bookmarkComposite;

    private GridTable nameText;

    private Label bookmarkSeparatorLabel;
    private Label titleSeparatorLabel;
    protected Label separatorLabel;
    protected Label breadcrumbSeparatorLabel;
    protected Label lowerSeparatorLabel;

    private Connection3 connection;
    private String fallbackName;
    /**
     * Holds the database name; getDatabaseName returns this field.
     */
    private String collectionName;
    /**
     * Holds the collection, view or bucket name; getBucketName returns this field.
     */
    private String objectName;
    private String initialPath;
    private String displayPath;
    private HistoryItem selectedItem;
    /**
     * Null means the connection has not been asked yet; refreshReadOnly fills it in.
     */
    private  Boolean readOnlyFlag;
    private String defaultTitle;
    /**
     * True while setDirty has appended "*" to the shown name; setFilePath and setBookmark reset it
     * to false as they replace the text.
     */
    private boolean dirty;
    private boolean fileSelected = false;

    private Menu titleMenu;

    private NodeKind objectType;

    /**
     * The constructor only stores state; the widgets are made later by build, so the
     * updateVisibility call here finds null controls, which setHidden skips.
     */
    protected BreadcrumbHeader(Composite parent, int style,
                            Connection3 connection,
                            String collectionName,
                            String objectName,
                            Optional<String> initialPath) {
        super(parent, style);

        this.connection = connection;
        this.collectionName = collectionName;
        this.objectName = objectName;

        // update these to hide
        updateVisibility();

        // An empty Optional leaves initialPath null, and then build makes the bookmark section
        // instead of the index section.
        initialPath.ifPresent(path -> this.initialPath = path);
    }

    /**
     * Call once from the subclass after construction. Controls are added to this composite in
     * order, so the row order here sets the on-screen column order.
     */
    protected void build(NodeKind objectType) {

        // Stored before the rows are built, so the subclass create methods can already read
        // getObjectType.
        this.objectType = objectType;
        // Every row adds its cells in the same icon, content, separator and filler order; adding
        // or dropping a cell shifts every later control.
        buildTitleRow();
        buildCollectionRow();
        buildDatabaseRow();
        buildObjectRow(objectType);
        // A present initial path gives an index section instead of the bookmark section, so
        // nameText and the bookmark labels stay null in that case.
        if (initialPath != null) {
            buildIndexSection();
        }
        else {
            buildBookmarkSection();
        }
        // Clears state and frees child widgets when this composite is disposed.
        addDisposeListener(event -> clear());
    }

    /**
     * The trailing empty label fills the grid cell after the separator; updateTitle then hides the
     * row if there is no display name.
     */
    private void buildTitleRow() {
        userIconLabel = new Label(this, SWT.NONE);
        userIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.UserColor));
        userIconLabel.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        titleLabel = new Label(this, SWT.NONE);
        // Alignment 4 is SWT.FILL.
        titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, SWT.CENTER).indent(0, 1).grab(false, false).create());
        // This first copy menu is replaced or disposed by setTitle.
        titleMenu = SwtUtils.attachCopyMenu(titleLabel);

        titleSeparatorLabel = createSeparator();

        createEmptyLabel();
        // Runs after the separator exists, so an empty title can hide the whole row, separator
        // included.
        updateTitle();
    }

    private void buildCollectionRow() {
        serverIconLabel = new Label(this, SWT.NONE);
        // The label must exist first, because updateServerIcon calls isDisposed on it.
        updateServerIcon();

        leftComposite = createCollectionComposite();

        separatorLabel = createSeparator();

        createEmptyLabel();

        // With no collection name the separator after the collection composite starts hidden.
        if (Strings.isNullOrEmpty(collectionName)) {
            setHidden(separatorLabel, true);
        }
    }

    private void buildDatabaseRow() {
        databaseIconLabel = new Label(this, SWT.NONE);
        databaseIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Database));

        databaseComposite = createDatabaseComposite();

        if (Strings.isNullOrEmpty(collectionName)) {
            // With no database name, the database icon starts hidden.
            setHidden(databaseIconLabel, true);
        }
        // hidden while no object name is set
        breadcrumbSeparatorLabel = createSeparator();
        // Kept so updateVisibility can hide it together with the object row.
        lowerSeparatorLabel = createEmptyLabel();
        // The object icon and composite do not exist yet, so only the two separators are affected;
        // buildObjectRow calls this again.
        updateVisibility();

    }

    /**
     * Leaves the database and object rows in place; after this, updateServerIcon returns early
     * because the server label is disposed.
     */
    public void disposeHeader() {

        serverIconLabel.dispose();
        disposeChildren(leftComposite);

        // After this, isSeparatorDisposed returns true.
        separatorLabel.dispose();
     }
    public boolean isSeparatorDisposed () {return separatorLabel.isDisposed();}

    /**
     * Despite the name, this shows both separators again: setHidden with false makes them visible.
     */
    public void hideSeparators() {
        setHidden(separatorLabel, false);
        setHidden(breadcrumbSeparatorLabel, false);
    }

    private Label createSeparator() {
        Label label = new Label(this, SWT.NONE);
        label.setImage(IconRegistry2.getIcon(GuiIcon.BreadcrumbSeparator));
        label.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        return label;
    }

    /**
     * The filler has no GridData, so setHidden only makes it invisible and it keeps its grid cell.
     */
    private Label createEmptyLabel() {
        return new Label(this, SWT.NONE);
    }

    public Boolean getReadOnlyFlag() {return this.readOnlyFlag;}
    /**
     * Setting a flag before build keeps refreshReadOnly from asking the connection; setting null
     * makes it ask again.
     */
    public void setReadOnlyFlag(Boolean readOnly) {this.readOnlyFlag = readOnly;}
    /**
     * Collections take their icon from refreshReadOnly; any kind other than a collection or a view
     * gets the bucket icon.
     */
    private void buildObjectRow(NodeKind objectType) {
        objectIconLabel = new Label(this, SWT.NONE);
        if (NodeKind.COLLECTION.equals(objectType) || NodeKind.COLLECTION_MODIFIABLE.equals(objectType)) {
            // May ask the connection through getFlag when no flag is set yet.
            refreshReadOnly();
        }
        else if (NodeKind.VIEW.equals(objectType)) {
            objectIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.View));
        }
        else {
            objectIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.GridFsBucket));
        }
        objectComposite = createObjectComposite(objectType);

        // Now the object icon and composite exist, so an empty object name hides them as well.
        updateVisibility();
    }

    /**
     * The index icon label is local and not kept, so clear does not dispose it directly; it goes
     * when this composite is disposed.
     */
    private void buildIndexSection() {

        createSeparator();
        createEmptyLabel();

        Label indexIconLabel = new Label(this, SWT.NONE);
        indexIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Index));

        // indexComposite stays null when the bookmark section is built instead.
        indexComposite = createIndexComposite();
    }

    /**
     * The bookmark icon, name and lock sit in a nested three-column composite, and all start
     * hidden until setFilePath or setBookmark shows them.
     */
    private void buildBookmarkSection() {

        bookmarkSeparatorLabel = createSeparator();
        createEmptyLabel();

        Composite prototypeComposite = new Composite(this, SWT.NONE);
        // Three columns: bookmark icon, name composite, lock icon.
        GridLayout layout = GridLayoutBuilder.withPlatformSpacing().columns(3).build();
        prototypeComposite.setLayout(layout);
        prototypeComposite.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        bookmarkIconLabel = new Label(prototypeComposite, SWT.NONE);
        bookmarkIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.LoadBookmark));

        bookmarkComposite = createBookmarkComposite(prototypeComposite);

        lockIconLabel = new Label(prototypeComposite, SWT.NONE);
        lockIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.LockLocked));

        setHidden(bookmarkSeparatorLabel, true);
        setHidden(bookmarkIconLabel, true);
        setHidden(lockIconLabel, true);
    }

    protected abstract Composite createCollectionComposite();

    protected abstract Composite createDatabaseComposite();

    protected abstract Composite createObjectComposite(NodeKind objectType);

    protected abstract Composite createIndexComposite();

    public abstract void refreshContent();

    /**
     * An override must also assign nameText, because setFilePath, setBookmark and setDirty use it.
     */
    protected Composite createBookmarkComposite(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        nameText = new GridTable(composite, 0);
        nameText.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, SWT.CENTER).create());

        GridLayout layout = GridLayoutBuilder.create().build();
        composite.setLayout(layout);

        SwtUtils.attachCopyMenu(nameText);

        return composite;
    }

    public abstract void updateConnection(Connection3 connection);

    /**
     * The user name wins; otherwise the last non-empty title is used, or "" if none has been set.
     */
    protected String getDisplayName() {
        // With a connection that has info, its name is returned as it is, even if empty;
        // fallbackName is used only otherwise.
        return connection == null || connection.getInfo() == null
                ? Objects.requireNonNullElse(fallbackName, "")
                : connection.getInfo().getName();
    }

    protected void updateTitle() {
        setTitle(getDisplayName());
    }

    /**
     * An empty title hides the whole user row and drops the copy menu. A non-empty title is also
     * remembered as the fallback name for getDisplayName.
     */
    protected void setTitle(String title) {
        if (Strings.isNullOrEmpty(title)) {
            titleLabel.setText("");

            setHidden(userIconLabel, true);
            setHidden(titleLabel, true);
            setHidden(titleSeparatorLabel, true);

            // The menu can already be null after an earlier empty title disposed it.
            if (titleMenu != null) {
                titleMenu.dispose();
            }
            titleMenu = null;
        }
        else {
            this.fallbackName = title;
            titleLabel.setText(title);

            setHidden(userIconLabel, false);
            setHidden(titleLabel, false);
            setHidden(titleSeparatorLabel, false);

            // A new copy menu is attached on each non-empty title; the earlier menu is not
            // disposed here.
            titleMenu = SwtUtils.attachCopyMenu(titleLabel);
        }
    }

    /**
     * Hiding also sets GridData.exclude, so the control gives up its grid cell as well as its
     * pixels; controls without GridData are only made invisible.
     */
    protected void setHidden(Control control, boolean exclude) {
        // Needed because the constructor and early updateVisibility calls run before the widgets
        // exist.
        if (control == null) {
            return;
        }
        control.setVisible(!exclude);

        if (!(control.getLayoutData() instanceof GridData)) {
            return;
        }
        ((GridData) control.getLayoutData()).exclude = exclude;
    }

    /**
     * Runs from the dispose listener. The setters run first, and setObjectName calls
     * updateVisibility and a layout while the widgets still exist.
     */
    private void clear() {
        objectType = null;
        setConnection(null);
        setCollectionName(null);
        setObjectName(null);
        setInitialPath(null);

        // The labels are disposed only after the setters, since setObjectName still lays out this
        // composite.
        userIconLabel.dispose();
        titleLabel.dispose();

        serverIconLabel.dispose();
        databaseIconLabel.dispose();
        objectIconLabel.dispose();

        // Null after an empty title, which already disposed the menu.
        if (titleMenu != null) {
            titleMenu.dispose();
        }

        // disposeChildren skips composites that disposeHeader already disposed or that were never
        // built.
        disposeChildren(leftComposite);
        disposeChildren(databaseComposite);
        disposeChildren(objectComposite);
        disposeChildren(indexComposite);
        disposeChildren(bookmarkComposite);
    }

    /**
     * Skips null or already disposed composites, so calling it twice, as disposeHeader and then
     * clear do, is harmless.
     */
    private void disposeChildren(Composite composite) {
        if (composite == null || composite.isDisposed()) {
            return;
        }
        Control[] controls = composite.getChildren();
        for (Control control : controls) {
            control.dispose();
        }
        // The children go first, then the composite itself.
        composite.dispose();
    }

    public void updateServerIcon() {

        // The label may already be gone after disposeHeader.
        if (serverIconLabel.isDisposed()) {
            return;
        }

            if (connection != null) {
                // The locked server icon is used only when the feature is on and the connection's
                // settings are locked.
                serverIconLabel.setImage(ServerIcons.getServerIcon(AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && connection.getSettings().isReadOnlyLocked()));
            }
            else {
                serverIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Server));
            }
    }

    /**
     * Asks the connection once and then keeps the answer; if it is already set, for example
     * through setReadOnlyFlag, the connection is not asked again.
     */
    public void refreshReadOnly() {
        // With no connection the flag stays null, so the connection is asked on a later call.
        if (this.readOnlyFlag == null) {
            if (connection != null) {
                this.readOnlyFlag = connection.getFlag(collectionName, objectName);
            }
        }
        updateCollectionIcon(this.readOnlyFlag);

    }

    /**
     * Every collection gets the same icon whatever the flag says.
     */
    private void updateCollectionIcon(Boolean isReadOnly) {
       objectIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Collection));
    }

    protected static int defaultRowHeight = 18;

    public Connection3 getConnection() {
        return connection;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getObjectName() {
        return objectName;
    }

    /** The database shown in the bar (kept in collectionName, see setQualifiedText). */
    public String getDatabaseName() {
        return collectionName;
    }

    /** The collection, view or bucket shown after the database. */
    public String getBucketName() {
        return objectName;
    }

    /** Shows the given saved item as the loaded one (same as setBookmark). */
    public void showItem(HistoryItem item) {
        setBookmark(item);
    }

    /** Rebuilds the tooltip text and lays the bar out again. */
    public void refresh() {
        refreshContent();
        // true, true recomputes sizes for all descendants, not only direct children.
        layout(true, true);
    }

    public String getInitialPath() {
        return initialPath;
    }

    public String getDisplayPath() {
        return displayPath;
    }

    public boolean isFileSelected() {
        return fileSelected;
    }

    public HistoryItem getSelectedItem(){
        return selectedItem;
    }

    /**
     * A non-empty explicit title wins; otherwise the connection's settings title is used, or null
     * when there is no connection.
     */
    protected String getDefaultTitle() {
        String value = this.defaultTitle;
        if(Strings.isNullOrEmpty(defaultTitle) && connection!=null){
            value = connection.getSettings().getName();
        }

        return value;
    }

    protected Composite getLeftComposite() {
        return leftComposite;
    }

    protected Composite getDatabaseComposite() {
        return databaseComposite;
    }

    protected Composite getObjectComposite() {
        return objectComposite;
    }

    protected Composite getIndexComposite() {
        return indexComposite;
    }

    protected Label getServerLabel() {
        return serverIconLabel;
    }

    protected Label getDatabaseLabel() {
        return databaseIconLabel;
    }

    protected Label getObjectLabel() {
        return objectIconLabel;
    }

    protected NodeKind getObjectType() {
        return objectType;
    }

    public void setConnection(Connection3 connection) {
        this.connection = connection;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    protected void setObjectName(String objectName) {
        this.objectName = objectName;
        // A new object name shows or hides the object row right away.
        updateVisibility();
    }

    protected void setInitialPath(String initialPath) {
        this.initialPath = initialPath;
    }

    protected void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    /**
     * An empty or null object name hides the object icon, its composite and both separators before
     * it, and then lays out again.
     */
    protected void updateVisibility() {
        // True for an empty name as well as null.
        boolean isNameNull = Strings.isNullOrEmpty(objectName);

        setHidden(objectComposite, isNameNull);
        setHidden(objectIconLabel, isNameNull);
        setHidden(breadcrumbSeparatorLabel, isNameNull);
        // This filler has no GridData, so it becomes invisible but keeps its cell.
        setHidden(lowerSeparatorLabel, isNameNull);

        layout(true, true);
    }

    /**
     * A blank path clears the file display. Otherwise the label shows the file name, for example
     * "q.js" from "/a/q.js", and displayPath keeps that name without its extension, "q".
     */
    public void setFilePath(String path) {
        dirty = false;
        // Needs the bookmark section; when an initial path was given, nameText is null.
        if (StringUtils.isBlank(path)) {
            fileSelected = false;

            setHidden(bookmarkSeparatorLabel, true);
            setHidden(bookmarkIconLabel, true);
            setHidden(lockIconLabel, true);

            nameText.setText("");
            displayPath = null;
            layout(true, true);
            this.refreshContent();
            return;
        }
        fileSelected = true;
        // Choosing a file drops any selected bookmark.
        selectedItem = null;
        setHidden(bookmarkSeparatorLabel, false);
        setHidden(bookmarkIconLabel, false);
        setHidden(lockIconLabel, false);

        displayPath = new File(path).getName();
        nameText.setText(displayPath);
        displayPath = FileNames.removeExtension(displayPath);

        bookmarkIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.File));
        // For a file the lock label stays in the layout but shows no image.
        lockIconLabel.setImage(null);
        refreshContent();

        updateVisibility();
    }

    /**
     * A null bookmark hides the bookmark row. Otherwise its icon comes from the resource type, and
     * the lock icon shows only when a lock key is present.
     */
    public void setBookmark(HistoryItem bookmark) {
        dirty = false;
        // A bookmark replaces any chosen file.
        fileSelected = false;
        selectedItem = bookmark;

        if (bookmark == null) {
            setHidden(bookmarkSeparatorLabel, true);
            setHidden(bookmarkIconLabel, true);
            setHidden(lockIconLabel, true);

            nameText.setText("");
            displayPath = null;
            layout(true, true);
            refreshContent();
            return;
        }

        setHidden(bookmarkSeparatorLabel, false);
        setHidden(bookmarkIconLabel, false);
        setHidden(lockIconLabel, false);

        // The stored display name and the shown name come from different getters and can differ.
        displayPath = bookmark.getDisplayName();
        nameText.setText(bookmark.getName());

        // Resource types that match none of the checks below keep this default icon.
        GuiIcon iconType = GuiIcon.LoadBookmark;
        if( SavedQuery.queryType().equals(bookmark.getResourceType()) ){
            iconType = GuiIcon.Query;
        }else if( SqlBookmark.defaultType().equals(bookmark.getResourceType()) ){
            iconType = GuiIcon.SQL;
        }else if( AggregationStageEntry.entryType().equals(bookmark.getResourceType()) ){
            iconType = GuiIcon.Aggregation;
        }else if( ScriptHistoryEntry.scriptType().equals(bookmark.getResourceType()) ) {
            iconType = GuiIcon.IntelliShell;
        }
        bookmarkIconLabel.setImage(IconRegistry2.getIcon(iconType));

        // Without a lock key the lock label stays in the layout, just without an image.
        lockIconLabel.setImage(Strings.isNullOrEmpty(bookmark.getLockKey())
                ? null
                : IconRegistry2.getIcon(GuiIcon.LockLocked));
        refreshContent();

        updateVisibility();
    }

    /**
     * Adds or removes a trailing "*" on the shown name; nothing happens if the state is unchanged
     * or the name is blank.
     */
    public void setDirty(boolean dirty) {
        // The text is read before the state check, so a blank name leaves dirty unchanged.
        String text = nameText.getText();
        if (this.dirty == dirty || StringUtils.isBlank(text)) {
            return;
        }
        this.dirty = dirty;
        if (dirty) {
            // For example "q" becomes "q*".
            nameText.setText(nameText.getText() + "*");
        }
        else {
            // Removes the last character, which is assumed to be the "*" added earlier.
            nameText.setText(text.substring(0, text.length() - 1));
        }
        layout(true, true);
    }
}
