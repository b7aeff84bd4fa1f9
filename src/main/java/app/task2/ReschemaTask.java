/*
 * Runs a Reschema configuration as a task. The Map constructor accepts version 1 and toMap writes
 * it. getReferencedIds collects the distinct source connections of the migration units. run opens
 * the Reschema tab, and execute builds a ReschemaAction from the window's operation controller and
 * the connection manager. The confirmation dialogs count the units, and showLimitNotice shows the
 * trial notice when DebugSettings asks for it.
 */
package app.task2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.model.Displayable;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import t3.common.license2.DebugSettings;
import app.utils.connman.ConnectionManager2;
import app.utils.state.AppState;
import t3.eldanex.gui.reschema.MigrationUnit;
import t3.eldanex.gui.reschema.Reschema;
import t3.eldanex.gui.reschema.ReschemaAction;
import t3.utils.dock.tabs.ExecutionContext;

/**
 * Task that runs a Reschema configuration (its migration units).
 */
public final class ReschemaTask extends Task {

    private static final int VERSION = 1;

    private final Reschema reschema;

    public ReschemaTask(String name, Reschema reschema) {
        super(name);
        this.reschema = reschema;
    }

    /**
     * Rebuilds a saved task. Any version other than 1 throws.
     */
    protected ReschemaTask(Map map) {
        super(map);
        // The cast unboxes, so a map without "version" throws NullPointerException before the
        // version check.
        int version = (Integer) map.get("version");
        if (version != VERSION) {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
        reschema = new Reschema((Map) map.get("reschema"));
    }

    public Reschema getReschema() {
        return reschema;
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        map.put("reschema", reschema.toMap());
        return map;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.RESCHEMA;
    }

    /**
     * The connections of the units' sources.
     */
    @Override
    public List getReferencedIds() {
        // Keeps the order of first appearance and skips units with no source or no connection. For
        // example, sources on A, B and A, plus one unit without a source, give [A, B].
        List<UUID> ids = new ArrayList<>();
        for (MigrationUnit unit : (List<MigrationUnit>) reschema.getUnits()) {
            UUID id = unit.getSource() != null ? unit.getSource().getConnectionId() : null;
            if (id != null && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Override
    public void run(ExecutionContext context) {
        OpenTabManager.getInstance().openReschema(context, this);
    }

    @Override
    public boolean canExecute(Shell shell) {
        return ConfirmDialogs.confirmReschema(shell, reschema.getUnits().size(), JobMode.JOB_EXECUTION);
    }

    @Override
    public boolean canSchedule(Shell shell) {
        return ConfirmDialogs.confirmReschema(shell, reschema.getUnits().size(), JobMode.JOB_SCHEDULING);
    }

    @Override
    public void showLimitNotice(Shell shell) {
        // The notice is shown only when DebugSettings.shouldShowTrialDialog returns true.
        if (DebugSettings.shouldShowTrialDialog()) {
            showDebugInfo(shell);
        }
    }

    /**
     * The notice about the limits of a trial license for Reschema.
     */
    public static void showDebugInfo(Shell shell) {
        // The lambda turns the product name into the message text; the last argument is the key
        // passed along with it.
        DebugSettings.showTrialMessage(shell,
                "Reschema is limited during the trial",
                (product) -> "Your " + product + " grants you access to Reschema with the limits of the trial.",
                "reschema_trial_limit");
    }

    @Override
    public void execute(boolean schedule) {
        // canRun is inherited; when it returns false, nothing is built or run.
        if (!canRun()) {
            return;
        }
        try {
            AppWindow window = AppWindow.getInstance();
            // A new ReschemaAction is built on each call, from the window's operation controller,
            // the connection manager and a reference to AppWindow.getShell.
            new ReschemaAction(window.getOperationController(), ConnectionManager2.getInstance(), AppWindow::getShell)
                    .runReschema(reschema, schedule);
        } catch (Exception e) {
            // Any exception from building or running the action is logged and not rethrown, so the
            // caller sees no failure.
            Logger.error(e, "Error when executing Reschema");
        }
    }

    @Override
    public String getDescription() {
        return "Reschema\n\n" + reschema.describe();
    }

    @Override
    public Task copyTask() {
        // Builds the copy around reschema.copyWithNewId, so it does not carry this configuration's
        // id.
        return new ReschemaTask(getName(), reschema.copyWithNewId());
    }

    @Override
    public AppState captureState() {
        return new ReschemaTaskState(this);
    }

    @Override
    public Displayable getTypeInfo() {
        return getTaskType();
    }
}
