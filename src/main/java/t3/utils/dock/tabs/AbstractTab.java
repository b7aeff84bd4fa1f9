/*
 * Base for dock tabs tied to one connection. It holds either the live connection or, before that
 * connection is resolved, the id it was saved under. It builds the styled tab title and tooltip
 * from a prefix, the database name and a collection or file name. addConnectionInfo writes the
 * connection id and server version into saved state. On restore, withConnection and
 * resolveConnection read that id back, reconnect, and call setConnection, which updates the
 * read-only flag, notifies the connection listener and refreshes the tooltip.
 * supportsServerVersion uses the live connection when there is one and otherwise the version
 * stored in the state being restored.
 */
package t3.utils.dock.tabs;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.NodeKind;
import eldanex.mongodb.app.AppController;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import t3.utils.widgets.SwtUtils;
import app.utils.settings.AppProperties;
import app.utils.settings.SettingsSavedListener;
import app.utils.state.AppState;
import app.utils.state.StatefulObject;

public abstract class AbstractTab extends BaseComposite {
    protected Connection3 connection;
    /**
     * Called by setConnection with each non-null connection it is given; it is a raw Consumer, so
     * the connection arrives typed as Object.
     */
    private Consumer connectionListener;
    /**
     * Id read back from restored state; getConnectionId returns it only while no live connection
     * is set.
     */
    private UUID connectionId = null;
    private boolean readOnly;
    private String titlePrefix = "";

    public AbstractTab(Composite parent, int style, Connection3 connection) {
        super(parent, style);

        this.connection = connection;
    }

    public Connection3 getConnection() {
        return connection;
    }

    public boolean hasConnection() {
        return connection != null;
    }

    public void setConnectionListener(Consumer connectionListener) {
        this.connectionListener = connectionListener;
    }

    public UUID getConnectionId() {
        // A live connection's id takes precedence, but the stored id still answers after a
        // reconnect has failed.
        return connection != null ? connection.getInfoUuid() : connectionId;
    }

    public void setConnection(Connection3 connection) {
        this.connection = connection;
        if (connection != null) {
            // The tab is read-only only when the connection info says so and the READ_ONLY_LOCK
            // feature is on; passing null keeps whatever read-only flag was set before.
            this.readOnly = connection.getInfo().isReadOnly() && AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK);
            if (connectionListener != null) {
                connectionListener.accept(connection);
            }
        }
        refreshTitle();
    }

    protected void refreshTitle() {
        TabItem2 tabItem = getTabItem();
        if (SwtUtils.isWidgetDisposedOrNull(tabItem)) {
            return;
        }
        StyledString name = tabItem.getStyledText();
        // Only a title that carries style ranges is copied into the styled tooltip, and then the
        // plain tooltip is cleared; an empty or unstyled title leaves both tooltips as they were.
        if (name != null && !name.isEmpty() && name.getStyleRanges().length > 0) {
            tabItem.setStyledToolTipText(name);
            tabItem.setToolTipText(null);
        }
    }

    public boolean isSupported() {
        return true;
    }

    public String getTabKey() {
        // By default the tab key is the database name; TabPainter uses it to look up the
        // connection color, and the title labels use it too.
        return getDatabaseName();
    }

    public String getDefaultText() {
        return getCollectionName();
    }

    protected void setConnectionId(final UUID connectionId) {
        this.connectionId = connectionId;
    }

    protected boolean isReadOnly() {
        return readOnly;
    }

    protected void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }


    protected void addConnectionInfo(AppState state) {
        Connection3 connection = getConnection();
        // A connection must be set. resolveConnection reads these keys back as "connectionId" and
        // supportsServerVersion reads them back as "serverVersion", which it expects as a
        // three-element list.
        state.put2("connectionId", connection.getInfoUuid().toString());
        state.put2("serverVersion", connection.getEffectiveVersion().toPartList());
    }

    protected void withConnection(AppState state, Consumer<? super Connection3> connector) {
        // The connector runs only when the id resolves to a connection and the connector is
        // non-null.
        runTracked(() -> {
            Connection3 connection = resolveConnection(state);
            if (connection != null && connector != null) {
                connector.accept(connection);
            }
        });
    }

    protected Connection3 resolveConnection(AppState state) {
        AppController connman = AppWindow.getInstance().getConnectionManager();
        // The id field is overwritten first, so getConnectionId still returns it when resolution
        // fails; the state must hold the id as a String.
        connectionId = UUID.fromString((String) state.get("connectionId"));
        // An id that is already suppressed disables the tab without attempting a new connect.
        if (connman.isSuppressed(connectionId)) {
            disable();
            return null;
        }
        Connection3 connection = connman.connectById(connectionId, false);

        if (connection != null) {
            setConnection(connection);
            return connection;
        }
        // After a failed connect the id is suppressed, so a later call with the same id takes the
        // branch above instead of trying again.
        connman.suppressConnection(connectionId);
        disable();
        return null;
    }

    protected boolean supportsServerVersion(ServerVersion expectedVersion) {
        Connection3 connection = this.connection;
        if (connection != null) {
            return connection.isEffectiveVersionOrLater(expectedVersion);
        }
        AppState currentState = StatefulObject.currentState();
        if (currentState == null) {
            throw new IllegalStateException();
        }
        // Example: a state list [4, 2, 0] becomes ServerVersion.of(4, 2, 0) and is checked with
        // isAtLeast; a list of any other length, a non-list value or no current state throws
        // IllegalStateException.
        if (currentState.get("serverVersion") instanceof List) {
            List<Integer> version = (List<Integer>) currentState.get("serverVersion");
            if (version != null && version.size() == 3) {
                ServerVersion connVersion = ServerVersion.of(version.get(0), version.get(1), version.get(2));
                return connVersion.isAtLeast(expectedVersion);
            }
            throw new IllegalStateException();
        }
        throw new IllegalStateException();
    }

    public void showMessage(String text) {
        appendMessage(text, NodeKind.COLLECTION, getTitlePrefix());
    }

    public void appendMessage(String text, final NodeKind sourceProvider, String prefix) {
        TabItem2 tabItem = getTabItem();
        if (SwtUtils.isWidgetDisposedOrNull(tabItem)) {
            return;
        }
        // The title is built in this order: prefix, getTitle(), then the database label and a dot
        // when the setting is on, and last the label for text styled according to sourceProvider.
        StyledString titleString = new StyledString(prefix);
        titleString.append(getTitle());
        if (AppProperties.getInstance().isShowDbInCollectionsTab()) {
            titleString.append(Connection3.getStyledNameLabel(getConnection(), getTabKey()));
            titleString.append(".");
        }
        titleString.append(Connection3.getStyledLabel(getConnection(), getTabKey(), text, sourceProvider));
        tabItem.setStyledText(titleString);

        refreshTitle();
    }

    public String getTitlePrefix() {
        return titlePrefix;
    }

    /**
     * @param titlePrefix Text put before the database and object name in the tab title, e.g.
     *                    "Map-Reduce: ".
     */
    public void setTitlePrefix(String titlePrefix) {
        // A null prefix is stored as an empty string, so the title builders can always pass it to
        // StyledString.
        this.titlePrefix = titlePrefix == null ? "" : titlePrefix;
    }

    /**
     * Sets the tab title to the title prefix, the database (when the settings show it, or when
     * there is no name) and the given name of a collection, view or file.
     */
    public void updateFileTitle(String name) {
        TabItem2 tabItem = getTabItem();
        if (SwtUtils.isWidgetDisposedOrNull(tabItem)) {
            return;
        }
        StyledString title = new StyledString(getTitlePrefix());
        boolean hasName = !StringUtils.isEmpty(name);
        // Example with prefix "Map-Reduce: " and name "orders": with the setting on the title is
        // the prefix, the database label, "." and "orders"; with it off it is the prefix and
        // "orders"; an empty name gives the prefix and the database label with no dot.
        if (!hasName || AppProperties.getInstance().isShowDbInCollectionsTab()) {
            title.append(Connection3.getStyledNameLabel(getConnection(), getDatabaseName()));
        }
        if (hasName) {
            if (AppProperties.getInstance().isShowDbInCollectionsTab()) {
                title.append(".");
            }
            title.append(Connection3.getStyledFieldLabel(getConnection(), getDatabaseName(), name));
        }
        tabItem.setStyledText(title);
        refreshTitle();
    }

    /**
     * Sets the tab title from the prefix, the database and the collection of this tab.
     */
    public void updateTitle() {
        updateFileTitle(getCollectionName());
    }

    /**
     * Enables the items of the tab's own toolbar after its state changed; tabs with a toolbar
     * override it.
     */
    protected void updateToolbarState() {
    }

    /**
     * Passes the state of every control bound to this tab to the given state.
     */
    protected void saveChildren(AppState state) {
        restoreControls(state);
    }

    /**
     * Binds the tab's controls again; each takes its content from the state being restored.
     */
    protected void restoreChildren(AppState state) {
        captureControls();
    }

    protected void showDefaultMessage() {
        showMessage(getDefaultText());
    }

    protected void initListeners() {
        // The default title is shown only when the tab item has no text yet, so a title set
        // earlier survives initialisation.
        if (StringUtils.isBlank(getTabItem().getText())) {
            showDefaultMessage();
        }
        SettingsSavedListener settingsSavedListener = (changedKeys) -> {
            // When this key is among the saved settings, the default message is shown again, so
            // the title is rebuilt with or without the database and replaces the current one.
            if (changedKeys.contains("showDbInCollectionTabs")) {
                showDefaultMessage();
            }
        };
        AppProperties properties = AppProperties.getInstance();
        properties.addSettingsSavedListener(settingsSavedListener);
        // The listener is removed on dispose so the AppProperties singleton stops calling into a
        // disposed tab.
        addDisposeListener((e) -> properties.removeSettingsSavedListener(settingsSavedListener));
    }

    /**
     * @return The database the tab works on; null for tabs that are not bound to one.
     */
    public String getDatabaseName() {
        return null;
    }

    /**
     * @return The collection the tab works on; null for tabs that are not bound to one.
     */
    public String getCollectionName() {
        return null;
    }
}
