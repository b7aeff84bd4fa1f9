/*
 * Composite for the compare/sync configuration tab that keeps the connection manager it was given.
 * Construction initialises the shared diff colours. captureState wraps this panel in a new
 * CompareSyncConfigTabType on every call, so repeated captures never share one state object.
 */
package t3.compare.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.connman.ConnectionManager2;
import app.utils.document.DiffState;
import app.utils.state.AppState;
import t3.utils.dock.tabs.BaseComposite;

/**
 * The sync config panel.
 */
public final class CompareSyncConfigPanel extends BaseComposite {
    private final ConnectionManager2 connectionManager;
    private ToolBar toolBar;

    static private final String TAB_NAME = "CompareSyncConfigTab";

    /**
     * Create this object.
     *
     * @param parent The parent object
     * @param connectionManager Connection manager
     */
    public CompareSyncConfigPanel(Composite parent,
                                  ConnectionManager2 connectionManager) {
        super(parent, 0);
        this.connectionManager = connectionManager;
        DiffState.initColours();
    }

    @Override
    public final AppState captureState() {
        return new CompareSyncConfigTabType(this);
    }
}
