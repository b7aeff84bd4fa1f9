/*
 * Runs an external tool built by ToolCommandBuilder, reads its standard output as UTF-8 lines, and
 * hands each one, with tabs expanded, to the subclass's handleLine. Progress goes to a parent
 * ElapsedTimer and to named sub-operations. All of them are completed when output ends, or failed
 * on cancel or on a start-up error. The started flag doubles as the lock guarding process,
 * pendingHooks and the start/cancel transition, so run and cancel cannot interleave around process
 * creation.
 */
package t3.utils.importexport;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.cyretor.ToolCommandBuilder;
import app.cyretor.ToolException;
import app.cyretor.ToolProcess;
import app.utils.docsview.LogLevel;
import app.utils.docsview.RunnableViewTask;
import t3.utils.ops.ElapsedTimer;

/**
 * An operation which runs an external tool command and handles its output line by line
 */
public abstract class LineProcessor implements RunnableViewTask {
    protected final AtomicBoolean started = new AtomicBoolean(false);
    protected final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Progress counters read by getTotalSize and getProcessedSize. total starts at 1 until a
     * subclass sets the real value.
     */
    protected final AtomicLong total = new AtomicLong(1);
    protected final AtomicLong processed = new AtomicLong(0);

    protected final ToolCommandBuilder builder;
    protected final ElapsedTimer parentOperation;
    protected final Map<String, ElapsedTimer> subOperations;
    /**
     * Completion hooks are kept so that those added before run get attached once the process is
     * built.
     */
    private List<Runnable> pendingHooks = new ArrayList<>();
    private ToolProcess process = null;

    public LineProcessor(ToolCommandBuilder builder, ElapsedTimer parentOperation, Map<String, ElapsedTimer> subOperations) {
        this.builder = Objects.requireNonNull(builder, "builder");
        this.parentOperation = Objects.requireNonNull(parentOperation, "parent operation");
        this.subOperations = subOperations != null ? subOperations : Collections.emptyMap();
    }

    /**
     * Under the lock, a hook is either attached now or picked up by run when it builds the
     * process, so none is lost between the two.
     */
    public void addCompletionHandler(Runnable runnable) {
        synchronized (started) {
            pendingHooks.add(runnable);
            if (process != null)
                process.addTerminationListener(runnable);
        }
    }

    protected ToolProcess getProcess() {
        return process;
    }

    @Override
    public boolean isStarted() {
        return started.get();
    }

    @Override
    public boolean isFinished() {
        // Needs a built process that has exited, so an instance cancelled before run never reports
        // finished.
        return stopped.get() && process != null && !process.isRunning();
    }

    @Override
    public void cancel() {
        // Repeated cancels return early. Marking stopped under the lock makes a later run return
        // without starting the tool.
        synchronized (started) {
            if (stopped.get())
                return;
            if (started.get()) {
                if (process != null) {
                    process.terminate();
                    process.forceStop();
                }
            }
            stopped.set(true);
        }
        Exception cancelException = new Exception("Cancelled");
        subOperations.values().forEach(op -> op.fail("", cancelException));
        parentOperation.fail("", cancelException);
    }

    protected abstract void handleLine(String line);

    @Override
    public void run() {
        synchronized (started) {
            // Check if we have been cancelled or started before
            if (stopped.get() || started.get())
                return;

            // Start process
            try {
                // Hooks are attached before started is set, inside the lock, so
                // addCompletionHandler sees either no process or one that already has every
                // earlier hook.
                process = builder.build();
                pendingHooks.forEach(process::addTerminationListener);
                started.set(true);
            } catch (ToolException ex) {
                Logger.error(ex);

                reportError("Could not start " + (process != null ? process.getToolPath() : "process"), ex.getMessage());
                return;
            }
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        while (true) {
            String message;
            try {
                // Reads until the tool closes its output (null) or the stream fails; either way
                // the operations are completed below.
                message = reader.readLine();
                if (message == null)
                    break;
            } catch (IOException ex) {
                Logger.error(ex);
                break;
            }

            message = expandTabs(message);
            handleLine(message);
        }

        // Runs even after cancel() has failed the operations.
        stopped.set(true);
        finishAll();
    }

    protected String expandTabs(final String message) {
        return message.replace("\t", "    ");
    }

    @Override
    public long getTotalSize() {
        return total.get();
    }

    @Override
    public long getProcessedSize() {
        return processed.get();
    }

    /**
     * Report an error for all data types and the parent
     *
     * @param user user readable message
     * @param systemMessage message of the reported exception
     */
    protected void reportError(String user, String systemMessage) {
        Exception exception = new Exception(systemMessage);
        parentOperation.fail(user, exception);
        subOperations.values().forEach(op -> op.fail(user, exception));
    }

    protected void finishAll() {
        parentOperation.complete();
        subOperations.values().forEach(ElapsedTimer::complete);
    }

    protected void sendDocument(String doc, LogLevel logLevel) {
        parentOperation.addOutput(doc, logLevel);
    }

    /**
     * Runs consumer on the named sub-operation. An unknown name is logged and skipped rather than
     * thrown.
     */
    protected void withOperation(String name, Consumer<ElapsedTimer> consumer) {
        ElapsedTimer et = subOperations.get(name);
        if (et == null) {
            Logger.error(new NullPointerException("operation not found: " + name), "Operation {0} will NOT be ran", name);
            return;
        }
        consumer.accept(et);
    }

    /**
     * For example, "admin" gives "admin.$userRoles", and joinName("db", "orders") gives
     * "db.orders".
     */
    public static String userRolesCollection(String dbName) {
        return dbName + ".$userRoles";
    }

    public static String oplogCollectionName() {
        return ".$oplog";
    }

    public static String joinName(String dbName, String subName) {
        return dbName + '.' + subName;
    }

    /**
     * Trims the name, with null becoming empty, and turns internal names into labels: ".$oplog"
     * becomes "Oplog", while " sales " becomes "sales".
     */
    public static String toDisplayName(String databaseName) {
        databaseName = Strings.nullToEmpty(databaseName).trim();
        if (databaseName.startsWith(".$"))
            return StringUtils.capitalize(databaseName.substring(2));
        return databaseName;
    }
}
