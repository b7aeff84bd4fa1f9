/*
 * Base for dock tabs that work with two connections, a source and a target. Each side is held as a
 * live connection, as the id it was saved under, or both. addConnectionInfo writes each present
 * side's id and server version under "source." or "target." keys. On restore, withSource,
 * withTarget or withBothConnections reconnect by id, store the id and connection on the tab, and
 * then hand the connection to the caller's consumer. When an id is not a saved connection, an
 * error dialog names the side and that side's consumer is skipped.
 */
package t3.utils.dock.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import t3.utils.widgets.SwtUtils;
import app.utils.export.jsonimport.ConnectionMessages;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.state.AppState;

public abstract class DualConnectionTab extends BaseComposite {
    private Connection3 targetConnection;
    private UUID targetConnectionId = null;
    private Connection3 sourceConnection;
    private UUID sourceConnectionId = null;


    public DualConnectionTab(final Composite parent, final int style,
                             final Connection3 targetConnection,
                             final Connection3 sourceConnection) {
        super(parent, style);
        this.targetConnection = targetConnection;
        this.sourceConnection = sourceConnection;
    }

    /**
     * Each side is written only when its connection exists, so a saved state may hold the source
     * pair, the target pair, both or neither.
     */
    protected void addConnectionInfo(AppState state) {
        Connection3 source = getSourceConnection();
        if (source != null) {
            state.put2("source.connectionId", source.getInfoUuid().toString());
            state.put2("source.serverVersion", source.getEffectiveVersion().toPartList());
        }
        Connection3 target = getTargetConnection();
        if (target != null) {
            state.put2("target.connectionId", target.getInfoUuid().toString());
            state.put2("target.serverVersion", target.getEffectiveVersion().toPartList());
        }
    }

    /**
     * The id is recorded before any check, so it stays on the tab after a failure. A false
     * hasConnection result shows the not-found dialog; a null connect shows the unreachable
     * dialog; both return null.
     */
    private Connection3 resolveConnection(UUID connectionId, String type, Consumer idSetter, Consumer connectionSetter) {
        // A null id records nothing and shows no dialog.
        if (connectionId == null) {
            return null;
        }
        idSetter.accept(connectionId);
        // ConnectionManager2 is asked whether the id is known before the window's connection
        // manager tries to connect.
        if (ConnectionManager2.getInstance().hasConnection(connectionId)) {
            Connection3 connection = AppWindow.getInstance().getConnectionManager().connectById(connectionId, false);

            if (connection != null) {
                connectionSetter.accept(connection);
                return connection;
            }
            MessageDialogs.showError(AppWindow.getShell(),
                ConnectionMessages.openFailedMessage(type),
                ConnectionMessages.unreachableConnectionMessage(type));
            return null;
        }
        MessageDialogs.showError(AppWindow.getShell(),
            ConnectionMessages.notFoundMessage(type),
            ConnectionMessages.unsavedConnectionMessage(type));
        return null;
    }

    protected final Connection3 resolveSource(UUID connectionId) {
        // The casts give each method reference a typed Consumer target; a raw Consumer alone would
        // need accept(Object), which setSourceId(UUID) and setSource(Connection3) do not match.
        return resolveConnection(connectionId, "source", (Consumer<UUID>) this::setSourceId,
            (Consumer<Connection3>) this::setSource);
    }

    protected final Connection3 resolveTarget(UUID connectionId) {
        return resolveConnection(connectionId, "target", (Consumer<UUID>) this::setTargetId,
            (Consumer<Connection3>) this::setTarget);
    }

    protected final void withSource(UUID connectionId, Consumer connector) {
        // Resolution and the consumer run later through deferRunnable; the consumer runs only when
        // the connection resolved and the consumer is non-null.
        deferRunnable(() -> {
            Connection3 connection = resolveSource(connectionId);
            if (connection != null && connector != null) {
                connector.accept(connection);
            }
        });
    }

    protected final void withTarget(UUID connectionId, Consumer connector) {
        deferRunnable(() -> {
            Connection3 connection = resolveTarget(connectionId);
            if (connection != null && connector != null) {
                connector.accept(connection);
            }
        });
    }

    private void loadConnection(UUID connectionId, Consumer consumer, String type) {
        if (connectionId == null) {
            return;
        }
        if (ConnectionManager2.getInstance().hasConnection(connectionId)) {
            // Here the result of connectById goes to the consumer as it is, null included, and no
            // unreachable dialog is shown.
            consumer.accept(AppWindow.getInstance().getConnectionManager().connectById(connectionId, false));
        } else {
            MessageDialogs.showError(
                AppWindow.getShell(),
                ConnectionMessages.notFoundMessage(type),
                ConnectionMessages.unsavedConnectionMessage(type)
            );
        }
    }

    protected void withBothConnections(UUID source, Consumer sourceConsumer, UUID target, Consumer targetConsumer) {
        // Runs asynchronously on the display thread. The source is loaded before the target, and
        // each side is handled on its own, so a missing source does not stop the target. Ids are
        // stored only inside the consumers, after hasConnection passes. Both consumers are called
        // without a null check, so callers must pass non-null ones for any non-null id.
        SwtUtils.asyncExecOnDisplay(() -> {
            loadConnection(source, (Consumer<Connection3>) (srcConn) -> {
                setSourceId(source);
                setSource(srcConn);
                sourceConsumer.accept(srcConn);
            }, "source");
            loadConnection(target, (Consumer<Connection3>) (tgtConn) -> {
                setTargetId(target);
                setTarget(tgtConn);
                targetConsumer.accept(tgtConn);

            }, "target");
        });
    }

    public Connection3 getSourceConnection() {
        return sourceConnection;
    }

    public Connection3 getTargetConnection() {
        return targetConnection;
    }

    public void setSource(Connection3 source) {
        this.sourceConnection = source;
    }

    public void setTarget(Connection3 target) {
        this.targetConnection = target;
    }

    public void setSourceId(UUID id) {
        this.sourceConnectionId = id;
    }

    public void setTargetId(UUID id) {
        this.targetConnectionId = id;
    }

    public UUID getSourceId() {
        return sourceConnectionId;
    }

    public UUID getTargetId() {
        return targetConnectionId;
    }

}
