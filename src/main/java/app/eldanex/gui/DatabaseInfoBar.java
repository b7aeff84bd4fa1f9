/*
 * Shows a breadcrumb of host, database, object (collection, view or bucket) and index path, and
 * keeps a matching multi-line tooltip text in infoText. New bars come from create, which first
 * asks StatefulObject.instantiateByKey for an instance restored from saved state and only builds
 * and activates one when that returns null. A restored bar is built by the StateMap constructor
 * without a connection; updateConnection later attaches one and reformats the labels. Most setters
 * change a child widget, rebuild infoText through refreshContent and call saveOwnState, so the
 * persisted StateMap follows what is shown.
 */
package app.eldanex.gui;

import com.google.common.base.Strings;

import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.TextUtils2;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.StyledTextUtils;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class DatabaseInfoBar extends BreadcrumbHeader implements StatefulObject {

    /**
     * Both limits start at Integer.MAX_VALUE, so text is not shortened until setMaxWidth or
     * setMaxHeight lowers them; setConnectionDefault uses maxWidth, while setStyledInfo and
     * setDatabaseText pass maxHeight as their width limit.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    /**
     * Tooltip text; refreshContent replaces this object on every call instead of appending to it.
     */
    StyledString infoText = new StyledString();
    private static final String TYPE_NAME = "DatabaseInfoBar";

    /**
     * Returns either a bar restored by StatefulObject.instantiateByKey from the key values below
     * or, when that finds none, a fresh bar built with the given connection.
     */
    public static DatabaseInfoBar create(
            Composite parent,
            Connection3 connection,
            String database,
            String collection,
            NodeKind nodeKind,
            Optional indexName) {

        // The keys parent, style and type are the ones the StateMap constructor reads back; the
        // connection is stored as null here, so the connection argument only reaches freshly built
        // bars.
        KeyValues keyValues = new KeyValues(
            "parent", parent,
            "style", SWT.NONE,
            "connection", null,
            "database", database,
            "collection", collection,
            "type", nodeKind.name(),
            "indexName", indexName.orElse(null)
        );

        DatabaseInfoBar result = (DatabaseInfoBar) StatefulObject.instantiateByKey(DatabaseInfoBar.class, keyValues);
        if (result == null) {
            result = new DatabaseInfoBar(parent, SWT.NONE, connection, database, collection, nodeKind, indexName);
            // activate is called only on the freshly built bar; a restored one is returned as
            // instantiateByKey made it.
            result.activate();
        }

        return result;
    }

    /**
     * build creates the child composites before addHoverListeners walks them; with the order
     * swapped the new children would get no hover tracking.
     */
    private DatabaseInfoBar(Composite parent, int style, Connection3 connection, String database, String collection, 
            NodeKind nodeKind, Optional indexName) {
        super(parent, style, connection, database, collection, indexName);
        this.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.CENTER).grab(true, false).build());
        this.setLayout(GridLayoutBuilder.withoutSpacing().columns(this.defaultRowHeight).spacing(2, 0).build());
        this.build(nodeKind);
        this.addHoverListeners();
        this.refreshContent();
    }

    /**
     * Tracks the direct children, the children of any child composite and the bar itself, so two
     * levels down at most; a widget nested deeper gets no hover listener. A child Composite
     * holding one GridTable yields listeners on both.
     */
    private void addHoverListeners() {
        for (Control child : this.getChildren()) {
            if (child instanceof Composite) {
                for (Control c2 : ((Composite)child).getChildren()) {
                    this.addHoverTracking(c2);
                }
            }
            this.addHoverTracking(child);
        }
        this.addHoverTracking(this);
    }

    /**
     * Rebuilds a bar from saved state with no connection; names saved as "" by writeStateTo turn
     * back into null through emptyToNull, and an empty "index" becomes Optional.empty().
     */
    DatabaseInfoBar(StateMap state, KeyValues extra) {
        this((Composite)extra.get("parent"), 
                ((Integer)extra.get("style")).intValue(),
                null, //no connection yet
                Strings.emptyToNull((String)state.get("database")),
                Strings.emptyToNull((String)state.get("collectionOrView")), 
                NodeKind.valueOf((String)extra.get("type")),
                Strings.emptyToNull((String)state.get("index")) == null ? Optional.empty()
                        : Optional.of((String) state.get("index"))
                );
        // Runs only after the delegated constructor has created the widgets, because restoreState
        // writes into them; refreshContent then rebuilds the tooltip from the restored names.
        this.restoreState(state);
        this.refreshContent();
    }

    @Override
    public String getDisplayName() {
        return super.getDisplayName();
    }

    /**
     * Host part of the breadcrumb; it shows an empty string while no connection is set, as in a
     * bar rebuilt from saved state.
     */
    @Override
    protected Composite createCollectionComposite() {
        Composite result = new Composite(this, SWT.NONE);
        GridTable table = new GridTable(result, SWT.NONE);
        table.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.CENTER).grab(false, false).build());

        table.setText(this.getHostDescription());

        result.setLayout(GridLayoutBuilder.withoutSpacing().build());
        SwtUtils.attachCopyMenu(table);
        return result;
    }

    private String getHostDescription() {
        return this.getConnection() == null ? ""
                  : this.getConnection().getHostDescription();
    }

    /**
     * Database part; getCollectionName holds the database name here (setQualifiedText stores it
     * that way and writeStateTo saves it as "database"), and the table stays empty when that name
     * is null or empty.
     */
    @Override
    protected Composite createDatabaseComposite() {
        Composite result = new Composite(this, SWT.NONE);
        GridTable table = new GridTable(result, SWT.NONE);
        table.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.CENTER).span(1, 1).grab(false, false).build());
        if (!Strings.isNullOrEmpty(this.getCollectionName())) {
            table.setStyledText(Connection3.formatDatabaseName(this.getConnection(), this.getCollectionName()));
        }

        result.setLayout(GridLayoutBuilder.withoutSpacing().build());
        SwtUtils.attachCopyMenu(table);

        return result;
    }

    /**
     * For COLLECTION_MODIFIABLE the object part is an editable Text that stretches horizontally;
     * for every other kind it is a read-only GridTable with a copy menu. The accessors below rely
     * on this widget being child 0 of the composite.
     */
    @Override
    protected Composite createObjectComposite(NodeKind type) {
        Composite result = new Composite(this, SWT.NONE);
        if (NodeKind.COLLECTION_MODIFIABLE.equals(type)) {
            final Text textWidget = (Text)WidgetFactory2.textFactory.createWidget(result);
            textWidget.setLayoutData(LayoutDataBuilder.createHorizontal().grab(true, false).indent(4, 2).build());
            if (!Strings.isNullOrEmpty(this.getObjectName())) {
                textWidget.setText(this.getObjectName());
            }
            // Each edit writes the typed text into the object name right away; it neither rebuilds
            // infoText nor saves state.
            textWidget.addModifyListener(event -> {this.setObjectName(textWidget.getText());});

            result.setLayoutData(LayoutDataBuilder.createHorizontal().grab(true, false).build());
            result.setLayout(GridLayoutBuilder.withoutSpacing().build());
        } else {
            GridTable table = new GridTable(result, SWT.NONE);
            table.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.CENTER).span(1, 1).grab(false, false).build());
            if (!Strings.isNullOrEmpty(this.getObjectName())) {
                table.setStyledText(Connection3.formatObjectName(this.getConnection(), this.getCollectionName(), this.getObjectName(), type));
            }

            result.setLayout(GridLayoutBuilder.withoutSpacing().build());
            result.setLayoutData(LayoutDataBuilder.create().build());

            SwtUtils.attachCopyMenu(table);
        }
        return result;
    }

    /**
     * Without an initial path no index composite is made and null is returned.
     */
    @Override
    protected Composite createIndexComposite() {
        if (this.getInitialPath() == null) {
            return null;
        }

        Composite result = new Composite(this, SWT.NONE);
        Label label = new Label(result, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.CENTER).span(1, 1).grab(false, false).build());
        label.setText(this.getInitialPath());

        result.setLayout(GridLayoutBuilder.withoutSpacing().build());
        SwtUtils.attachCopyMenu(label);

        return result;
    }

    /**
     * The editable collection layout is left untouched by the superclass's visibility rules; every
     * other kind uses them.
     */
    @Override
    protected void updateVisibility() {
        if (NodeKind.COLLECTION_MODIFIABLE.equals(this.getObjectType())) {
            return;
        } else {
            super.updateVisibility();
        }
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setConnectionDefault(Connection3 connection) {
        this.applyConnection(connection, this.maxWidth);
    }

    public void applyConnection(Connection3 connection, int maxWidth) {
        // The connection must be set first, because getHostDescription reads it to build the host
        // text on the next line.
        this.setConnection(connection);
        this.setTruncatedText(this.getHostDescription(), maxWidth);
        this.updateTitle();
        this.updateServerIcon();

        this.saveOwnState();
    }

    /** Shows the given text in place of the connection, ellipsized to maxWidth. */
    public void setConnectionLabel(String text, int maxWidth) {
        // Unlike applyConnection, the connection and the saved state stay as they were.
        this.setTruncatedText(text, maxWidth);
    }

    /** No connection: the host text is emptied and the tooltip rebuilt. */
    public void clearConnection() {
        this.setConnection(null);
        this.setHostText("");
        this.updateServerIcon();
        this.refreshContent();
        this.saveOwnState();
    }

    /** Rebuilds the tooltip text and lays the bar out again after its labels changed. */
    public void refreshDisplay() {
        this.refreshContent();
        this.layout(true, true);
    }

    public void setUserName(String userName) {
        this.setTitle(userName);
        this.saveOwnState();
    }

    public void setTruncatedText(String hostDescription, int maxWidth) {
        // The text is shortened by TextUtils2.ellipsizeMiddle before display, and that shortened
        // text, not the full description, is what writeStateTo later saves as "hostDescription".
        setHostText(TextUtils2.ellipsizeMiddle(hostDescription, maxWidth));
        this.saveOwnState();
    }

    public void setDatabaseName(String databaseName) {
        // The default title is what refreshContent shows on the "Connection:" tooltip line.
        this.setDefaultTitle(databaseName);
        this.refreshContent();
        this.saveOwnState();
    }

    /**
     * Shows the given styled database text, ellipsized to the configured maximum.
     * 
     * @param text
     *        a styled string
     */
    public void setStyledInfo(StyledString text) {
        this.setStyledText(text, this.maxHeight);
    }

    /**
     * Shows the given styled database text, ellipsized to the given width.
     * 
     * @param text
     *        a styled string
     */
    public void setStyledText(StyledString text, int maxWidth) {
        // updateDatabaseLabel also hides the database label and its separator when the shortened
        // text is empty.
        this.updateDatabaseLabel(StyledTextUtils.ellipsizeCenter(text, maxWidth));
        this.refreshContent();
        this.saveOwnState();
    }

    public void setCollectionStyled(StyledString text) {
        this.updateCollectionLabel(text);
        // Layout runs because the new text changes the label's size; unlike setStyledText no width
        // limit is applied.
        this.layout(true, true);
        this.refreshContent();
        this.saveOwnState();
    }

    public void setDatabaseText(String databaseName) {
        this.setQualifiedText(databaseName, maxHeight);
    }

    public void setQualifiedText(String databaseName, int maxWidth) {
        // Stores the name first so that refreshContent's "Database:" line and the saved "database"
        // value match the label.
        this.setCollectionName(databaseName);
        this.updateDatabaseLabel(StyledTextUtils.ellipsizeCenter(Connection3.formatDatabaseName(this.getConnection(), databaseName), maxWidth));
        this.refreshContent();
        this.saveOwnState();
    }

    public void setCollectionText(String collectionName) {
        this.setObjectName(collectionName);
        // The editable kind shows the raw name in the Text field, whose modify listener sets the
        // same object name again; other kinds show the name formatted with the connection,
        // database and type.
        if (NodeKind.COLLECTION_MODIFIABLE.equals(this.getObjectType())) {
            this.setCollectionFieldText(collectionName);
        } else {
            this.updateCollectionLabel(
                Connection3.formatObjectName(this.getConnection(), this.getCollectionName(), collectionName, this.getObjectType()));
        }
        this.layout(true, true);
        this.refreshContent();
        this.saveOwnState();
    }

    public void setIndexName(String idxName) {
        // Only the stored path and saved state change; neither infoText nor any label is refreshed
        // here.
        this.setInitialPath(idxName);
        this.saveOwnState();
    }

    private void setHostText(String hostDescription) {
        GridTable hostControl = getHostControl();
        hostControl.setText(hostDescription);
    }

    /**
     * An empty text hides both the database label and separatorLabel, and a non-empty one shows
     * them again.
     */
    private void updateDatabaseLabel(StyledString text) {
        this.getDatabaseControl().setStyledText(text);
        if (StringUtils.isEmpty(text)) {
            this.setHidden(getDatabaseLabel(), true);
            this.setHidden(separatorLabel, true);
        } else {
            this.setHidden(getDatabaseLabel(), false);
            this.setHidden(separatorLabel, false);
        }
    }

    /**
     * Same rule for the object part, using the object label and breadcrumbSeparatorLabel.
     */
    private void updateCollectionLabel(StyledString text) {
        this.getCollectionControl().setStyledText(text);
        if (StringUtils.isEmpty(text)) {
            this.setHidden(getObjectLabel(), true);
            this.setHidden(breadcrumbSeparatorLabel, true);
        } else {
            this.setHidden(getObjectLabel(), false);
            this.setHidden(this.breadcrumbSeparatorLabel, false);
        }
    }

    /**
     * Variant for the editable Text field, with the same hide and show rule for the object label
     * and its separator.
     */
    private void setCollectionFieldText(String text) {
        getCollectionText().setText(text);
        if (StringUtils.isEmpty(text)) {
            this.setHidden(getObjectLabel(), true);
            this.setHidden(breadcrumbSeparatorLabel, true);
        } else {
            this.setHidden(getObjectLabel(), false);
            this.setHidden(this.breadcrumbSeparatorLabel, false);
        }
    }

    /**
     * Only meaningful when the object composite was built for COLLECTION_MODIFIABLE, since it
     * treats child 0 as the Text field; the same holds for addModifyListener2 and
     * addFocusListener2.
     */
    public boolean focusInput() {
        return this.getCollectionText().setFocus();
    }

    /**
     * Each of these accessors assumes the widget it needs is child 0 of its composite, the first
     * thing the matching create method adds.
     */
    private GridTable getHostControl() {
        return (GridTable) this.getLeftComposite().getChildren()[0];
    }

    private GridTable getDatabaseControl() {
        return (GridTable) this.getDatabaseComposite().getChildren()[0];
    }

    private GridTable getCollectionControl() {
        return (GridTable) this.getObjectComposite().getChildren()[0];
    }

    private Text getCollectionText() {
        return (Text) this.getObjectComposite().getChildren()[0];
    }

    public void addModifyListener2(ModifyListener modifyTextControl) {
        this.getCollectionText().addModifyListener(modifyTextControl);
    }

    public void addFocusListener2(FocusListener focusListener) {
        this.getCollectionText().addFocusListener(focusListener);
    }

    /**
     * Each control gets its own new HoverTrackListener holding this bar and that control.
     */
    private void addHoverTracking(Control control) {
        control.addMouseTrackListener(new HoverTrackListener(this, control));
    }

    /**
     * Builds the tooltip as up to five lines in a fixed order, User, Connection, Database, object,
     * then path, skipping any whose value is null or empty. A newline is added only once infoText
     * already has content, so there is no leading or trailing newline; with only a database and a
     * view set, the result is a "Database:" line followed by a "View:" line.
     */
    @Override
    public void refreshContent() {
        this.infoText = new StyledString();

        if (!Strings.isNullOrEmpty(this.getDisplayName())) {
            infoText.append("User: " + this.getDisplayName());
        }

        if (!Strings.isNullOrEmpty(this.getDefaultTitle())) {
            this.infoText.append(this.infoText.isEmpty() ? "" : "\n");
            this.infoText.append("Connection: " + this.getDefaultTitle());
        }

        if (!Strings.isNullOrEmpty(this.getCollectionName())) {
            this.infoText.append(this.infoText.isEmpty() ? "" : "\n");
            this.infoText.append("Database: ").append(Connection3.formatDatabaseName(this.getConnection(), this.getCollectionName()));
        }

        if (!Strings.isNullOrEmpty(this.getObjectName())) {
            this.infoText.append(this.infoText.isEmpty() ? "" : "\n");
            // VIEW and BUCKET get their own labels; every other kind, COLLECTION_MODIFIABLE
            // included, is labelled "Collection: ".
            switch (this.getObjectType()) {
            case VIEW:
                this.infoText.append("View: ");
                break;
            case BUCKET:
                this.infoText.append("Bucket: ");
                break;
            default:
                this.infoText.append("Collection: ");
            }
            this.infoText.append(
                Connection3.formatObjectName(this.getConnection(), this.getCollectionName(), this.getObjectName(), this.getObjectType()));
        }

        if (!Strings.isNullOrEmpty(this.getDisplayPath())) {
            this.infoText.append(this.infoText.isEmpty() ? "" : "\n");
            // A selected file is labelled "File"; otherwise the label is the title of the selected
            // item's type names.
            this.infoText.append(this.isFileSelected() ? "File" : this.getSelectedItem().getTypeNames().getTitle()).append(": ").append(this.getDisplayPath());
        }
    }

    public static String getSubordinateStateKey() {
        return "databaseInfoBar";
    }

    /**
     * null becomes "", so the saved "isTimeSeries" entry is always a string.
     */
    private String booleanToString(Boolean isTimeSeries) {
        if (isTimeSeries == null) {
            return "";
        }
        return isTimeSeries.toString();
    }

    /**
     * null stays null; only the exact text "true" gives TRUE, and any other string, "" and "TRUE"
     * included, gives FALSE.
     */
    private Boolean parseBoolean(String savedValue) {
        if (savedValue == null) {
            return null;
        } else {
            return savedValue.equals(Boolean.TRUE.toString()) ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    public final StateMap saveState() {
        StateMap stateMap = new StateMap();
        this.writeStateTo(stateMap);
        return stateMap;
    }

    /**
     * Null names are saved as "" so the StateMap constructor's emptyToNull turns them back into
     * null; the connection is saved only by its id, or "" without one.
     */
    private void writeStateTo(StateMap stateMap) {
        stateMap.put2("user", this.getDisplayName());
        stateMap.put2("hostDescription", this.getHostControl().getText());
        stateMap.put2("database", Strings.nullToEmpty(this.getCollectionName()));
        stateMap.put2("collectionOrView", Strings.nullToEmpty(this.getObjectName()));
        stateMap.put2("index", Strings.nullToEmpty(this.getInitialPath()));
        stateMap.put2("connectionId", this.getConnection() != null ? this.getConnection().getId() : "");
        stateMap.put2("isTimeSeries", this.booleanToString(this.getReadOnlyFlag()));
    }

    /**
     * Labels are refilled from saved text: the host text is the saved string, not one read from a
     * connection, and the database label is resolved against the connection looked up by the saved
     * id, or against null when no UUID was stored.
     */
    private void restoreState(StateMap stateMap) {
        this.setTitle((String) stateMap.get("user"));
        this.setHostText((String) stateMap.get("hostDescription"));
        ConnectionManager2 cman = ConnectionManager2.getInstance();
        // The stored connectionId is a UUID, or "" when the state was saved without a connection.
        Object storedConnectionId = stateMap.get("connectionId");
        UUID connectionId = storedConnectionId instanceof UUID ? (UUID) storedConnectionId : null;
        this.updateDatabaseLabel(
                TextUtils2.styledLabel(
                    (String) stateMap.get("database"), 
                    Connection2.resolvePath(
                        connectionId == null ? null : cman.findConnection(connectionId), 
                        (String) stateMap.get("database"))));
        final String collectionName = (String) stateMap.get("collectionOrView");
        // setCollectionText both stores the object name and picks the Text field or the formatted
        // label according to the object type.
        this.setCollectionText(collectionName);

        this.setReadOnlyFlag(this.parseBoolean((String) stateMap.get("isTimeSeries")));
        this.layout(true, true);
    }

    /**
     * The connection goes in first because the database and object labels below are formatted from
     * it; both are then rebuilt from the names already held.
     */
    @Override
    public void updateConnection(Connection3 connection) {
        this.setConnectionDefault(connection);
        this.setDatabaseText(this.getCollectionName());
        this.setCollectionText(this.getObjectName());
        this.layout(true, true);
        this.redraw();
    }

    @Override
    public AppState captureState() {
        return this.saveState();
    }

}
