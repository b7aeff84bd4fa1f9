/*
 * A fluent builder that gathers the values and callbacks for a TaskEditorController and passes all
 * of them to its constructor in build. Each setter stores one value and returns this so that calls
 * can be chained, and nothing is validated. Unset fields keep their defaults: the Boolean
 * suppliers return true except confirmSupplier, which returns false; childrenSupplier yields a new
 * ArrayList; onFinish does nothing; predicate returns true; and every other reference stays null.
 */
package app.task.ui;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import app.task2.Task;

import t3.utils.dock.tabs.TabHolder;

public class TaskOptionsBuilder {
    private UUID taskId;
    private UUID parentId;
    private String taskName;
    private TaskType schedule;
    /**
     * titleSupplier is filled by setSaveProblemsSupplier and subtitleSupplier by
     * setRunProblemsSupplier; both are raw Suppliers, so the compiler does not check what they
     * return.
     */
    private Supplier titleSupplier;
    private Supplier subtitleSupplier;
    /**
     * Filled by setSelectedProblemsSupplier; the default builds a fresh empty ArrayList on each
     * get.
     */
    private Supplier childrenSupplier = ArrayList::new;
    private Shell shell;
    private BiFunction actionHandler;
    private Consumer resultHandler;
    private Runnable runHandler;
    private Supplier<Boolean> enabledSupplier = () -> true;
    private Function mapper = null;
    private Runnable onFinish = () -> {
    };
    private Supplier<Boolean> visibleSupplier = () -> true;
    private Supplier<Boolean> childEnabledSupplier = () -> true;
    private Supplier<Boolean> selectableSupplier = () -> true;
    private Supplier<Boolean> confirmSupplier = () -> false;
    private TabHolder recurrence = null;
    /**
     * The default maps any input, null included, to true; setCloseHandler replaces it.
     */
    private Function<Boolean, Boolean> predicate = b -> true;
    private Runnable onSave;
    private Runnable onDelete;
    private Runnable onEdit;

    public TaskOptionsBuilder setTaskId(UUID taskId) {
        this.taskId = taskId;
        return this;
    }

    public TaskOptionsBuilder setParentId(UUID parentId) {
        this.parentId = parentId;
        return this;
    }

    public TaskOptionsBuilder setTaskName(String taskName) {
        this.taskName = taskName;
        return this;
    }

    public TaskOptionsBuilder setSaveProblemsSupplier(Supplier titleSupplier) {
        this.titleSupplier = titleSupplier;
        return this;
    }

    public TaskOptionsBuilder setTaskType(TaskType schedule) {
        this.schedule = schedule;
        return this;
    }

    public TaskOptionsBuilder setRunProblemsSupplier(Supplier subtitleSupplier) {
        this.subtitleSupplier = subtitleSupplier;
        return this;
    }

    /**
     * Puts the same supplier into both titleSupplier and subtitleSupplier; a later call to either
     * single setter then overrides just that one.
     */
    public TaskOptionsBuilder setProblemsSupplier(Supplier supplier) {
        return this.setSaveProblemsSupplier(supplier)
                .setRunProblemsSupplier(supplier);
    }

    public TaskOptionsBuilder setShell(Shell shell) {
        this.shell = shell;
        return this;
    }

    /**
     * The generic T only checks the caller's lambda; the factory is stored raw and reaches the
     * controller as actionHandler.
     */
    public <T extends Task> TaskOptionsBuilder setTaskFactory(BiFunction<String, Boolean, T> actionHandler) {
        this.actionHandler = actionHandler;
        return this;
    }

    public <T extends Task> TaskOptionsBuilder setResultHandler(Consumer<T> resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    public TaskOptionsBuilder setRunHandler(Runnable runHandler) {
        this.runHandler = runHandler;
        return this;
    }

    /**
     * Replaces enabledSupplier, whose default returns true; the raw Supplier parameter lets a
     * supplier of any type through.
     */
    public TaskOptionsBuilder setValidationEnabled(Supplier enabledSupplier) {
        this.enabledSupplier = enabledSupplier;
        return this;
    }

    public <T extends Task> TaskOptionsBuilder setMapper(Function<String, T> mapper) {
        this.mapper = mapper;
        return this;
    }

    /**
     * Stores into onFinish; passing null replaces the no-op default with null.
     */
    public TaskOptionsBuilder setRunSelectedHandler(Runnable onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    /**
     * setSaveConfirmation fills visibleSupplier, setRunAllConfirmation fills childEnabledSupplier,
     * and setRunSelectedConfirmation fills selectableSupplier; all three default to true.
     */
    public TaskOptionsBuilder setSaveConfirmation(Supplier visibleSupplier) {
        this.visibleSupplier = visibleSupplier;
        return this;
    }

    public TaskOptionsBuilder setRunAllConfirmation(Supplier childEnabledSupplier) {
        this.childEnabledSupplier = childEnabledSupplier;
        return this;
    }

    public TaskOptionsBuilder setConfirmSupplier(Supplier confirmSupplier) {
        this.confirmSupplier = confirmSupplier;
        return this;
    }

    public TaskOptionsBuilder setSelectedProblemsSupplier(Supplier childrenSupplier) {
        this.childrenSupplier = childrenSupplier;
        return this;
    }

    public TaskOptionsBuilder setRunSelectedConfirmation(Supplier selectableSupplier) {
        this.selectableSupplier = selectableSupplier;
        return this;
    }

    public TaskOptionsBuilder setTabHolder(TabHolder recurrence) {
        this.recurrence = recurrence;
        return this;
    }

    public TaskOptionsBuilder setCloseHandler(Function<Boolean, Boolean> predicate) {
        this.predicate = predicate;
        return this;
    }

    public TaskOptionsBuilder setSaveFileHandler(Runnable onSave) {
        this.onSave = onSave;
        return this;
    }

    /**
     * Stores into onDelete, which build passes to the controller just before onSave.
     */
    public TaskOptionsBuilder setOpenFileHandler(Runnable onDelete) {
        this.onDelete = onDelete;
        return this;
    }

    public TaskOptionsBuilder setConnectHandler(Runnable onEdit) {
        this.onEdit = onEdit;
        return this;
    }

    /**
     * Arguments follow the controller constructor's order, not the order of the fields:
     * enabledSupplier comes right after schedule, and onDelete comes before onSave. Because many
     * parameters share raw types, a reordering on either side still compiles and swaps values.
     */
    public TaskEditorController build() {
        return new TaskEditorController(taskId, parentId, taskName, schedule,
                enabledSupplier, titleSupplier, visibleSupplier, subtitleSupplier, childrenSupplier,
                childEnabledSupplier, selectableSupplier, shell, actionHandler, mapper, resultHandler,
                runHandler, onFinish, confirmSupplier, recurrence, predicate, onDelete,
                onSave, onEdit);
    }
}
