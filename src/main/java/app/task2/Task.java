package app.task2;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.model.Displayable;
import app.model.FolderKey;
import app.model.Resource2;
import app.model.ResourceType;
import app.task.ui.TaskType;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.XStreamFactory;
import app.utils.connman.ConnectionManager2;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.importexport.Dialogs;
import app.utils.state.StatefulObject;

/**
 * Base class for tasks (execution scenarios).
 */
public abstract class Task extends Resource2 implements StatefulObject {

    private UUID uuid; //local id of the task
    private String name;
    private java.time.Instant lastModified; //the timestamp of the last modification of task

    // schedule
    private TaskSchedule schedule = null;
    private int customPosition;
    private UUID folderId;

    /**
     * Creates a task with a new id outside of any folder.
     */
    protected Task(String taskName) {
        this(UUID.randomUUID(), taskName, null);
    }

    protected Task(String taskName, UUID folderId) {
        this(UUID.randomUUID(), taskName, folderId);
    }

    protected Task(UUID uuid, String taskName, UUID folderId) {
        this.uuid = uuid;
        this.name = taskName;
        this.lastModified = Instant.now();
        this.folderId = folderId;
        // Placed after the last task in the folder; with a maximum position of 4 the new task gets
        // 5.
        this.customPosition = TaskManager.getInstance().getMaxPosition(folderId) + 1;
        InputDialogs.notifyCreated(folderId);
    }

    /**
     * Deserialization constructor
     */
    protected Task(Map map) {
        // "id" must be a valid UUID string, or this throws and Task.fromMap returns null.
        this.uuid = UUID.fromString((String) map.get("id"));
        this.name = (String) map.get("name");

        // When the key is absent, lastModified stays null and toMap leaves it out.
        if (map.containsKey("lastModified")) {
            this.lastModified = (java.time.Instant) map.get("lastModified");
        }

        Map scheduleMap = (Map) map.get("schedule");
        if (scheduleMap != null) {
            TaskSchedule schedule = TaskSchedule.fromMap(scheduleMap);
            // A schedule that can't be read is dropped and the task loads without one.
            if (schedule != null)
                setSchedule(schedule);
        }

        this.folderId = (UUID) map.getOrDefault("folderId", null);
        // The default is computed even when "customPosition" is present, so TaskManager is queried
        // on every load.
        this.customPosition = (int) map.getOrDefault("customPosition", TaskManager.getInstance().getMaxPosition(folderId) + 1);
    }

    public boolean hasAvailableConnections() {
        ConnectionManager2 connectionManager = ConnectionManager2.getInstance();
        // No referenced ids means true.
        return ((List<UUID>) getReferencedIds()).stream().allMatch((uuid) -> connectionManager.findConnection(uuid) != null);
    }

    public List getReferencedIds() {
        return ImmutableList.of();
    }

    public abstract void run(ExecutionContext context);

    /**
     * Shows the notice about the limits of the current license before a run (none by default).
     */
    public void showLimitNotice(Shell shell) {
    }

    public boolean canExecute(Shell shell) {
        return true;
    }

    public boolean canSchedule(Shell shell) {
        return true;
    }

    public abstract void execute(boolean schedule);

    /**
     * returns the name of this task
     *
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * changes the name of this task to the specified string.
     *
     */
    @Override
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * returns the uuid of this task.
     */
    @Override
    public final UUID getLocalId()
    {
        return uuid;
    }

    /**
     * Basic task does not require any feature (override for tasks that do)
     */
    public boolean requiresFeature() {
        return false;
    }

    /**
     * true unless overridden; checked together with requiresFeature()
     */
    public boolean hasValidState() {
        return true;
    }

    /**
     * True for task types whose units can mask data.
     */
    public boolean usesDataMasking() {
        return false;
    }

    /**
     * True when a unit of the task masks data.
     */
    public boolean hasMaskedData() {
        return false;
    }

    /**
     * Returns timestamp of last modification.
     *
     * @return Timestamp of last modification.
     */
    public Instant getLastModified() {
        return lastModified;
    }

    /**
     * Sets modification timestamp.
     *
     * @param modTime New modification timestamp.
     */
    public void setLastModified(Instant modTime) {
        lastModified = modTime;
    }

    public abstract TaskType getTaskType();

    public final TaskSchedule getSchedule() {
        return this.schedule;
    }

    public final void setSchedule(TaskSchedule schedule) {
        this.schedule = schedule;
    }

    protected Map toMap() {
        Map map = new HashMap();
        map.put("id", this.getLocalId().toString());
        // This type string picks the subclass in fromMap.
        map.put("type", this.getTaskType().getType()); //constant returned by derived type
        map.put("name", this.getName());

        if (lastModified != null) {
            map.put("lastModified", lastModified);
        }

        TaskSchedule schedule = this.getSchedule();
        if (schedule != null) {
            map.put("schedule", schedule.toMap());
        }

        map.put("customPosition", customPosition);
        // folderId is written even when null.
        map.put("folderId", folderId);

        return map;
    }

    protected static Task fromMap(Map map) {
        String taskType = (String) map.get("type");

        // Any exception, including a missing "type", is logged and gives null; an unknown type
        // gives null without a log entry.
        try {
            if (taskType.equals(TaskType.LOCALRESOURCESNODE.getType()))
                return new LocalResourcesNode(map);
            else if (taskType.equals(TaskType.FOLDER.getType()))
                return new FolderTreeNode(map);
            else if (taskType.equals(TaskType.COLLECTION_IMPORT.getType()))
                return new CollectionImportJob(map);
            else if (taskType.equals(TaskType.CSV_IMPORT.getType()))
                return new CsvImportTask(map);
            else if (taskType.equals(TaskType.DCS.getType()))
                return new ComparisonTask(map);
            else if (taskType.equals(TaskType.JSON_IMPORT.getType()))
                return new JsonImportTask(map);
            else if (taskType.equals(TaskType.SQL_IMPORT.getType()))
                return new SqlImportTask(map);
            else if (taskType.equals(TaskType.MIGRATION_FROM_SQL.getType()))
                return MigrationFromSqlTask.fromMap10(map);
            else if (taskType.equals(TaskType.MIGRATION_TO_SQL.getType()))
                return MigrationToSqlTask.fromMap(map);
            else if (taskType.equals(TaskType.BSON_FOLDER_IMPORT.getType()))
                return new BsonFolderImportTask(map);
            else if (taskType.equals(TaskType.BSON_ARCHIVE_IMPORT.getType()))
                return new BsonArchiveImportTask(map);
            else if (taskType.equals(TaskType.EXPORT.getType()))
                return ExportTask.fromMap(map);
            else if (taskType.equals(TaskType.RESCHEMA.getType()))
                return new ReschemaTask(map);
            else if (taskType.equals(TaskType.DATA_MASKING.getType()))
                return new DataMaskingTask(map);
            else if (taskType.equals(TaskType.INTELLISHELL_SCRIPT.getType()))
                return IntelliShellScriptTask.fromMap9(map);
            else {
                return null;
            }
        } catch (Exception ex) {
            Logger.error(ex, "Error deserializing task of type \"" + taskType + "\".");
            return null;
        }
    }

    public Task copy() {
        // The copy has the same uuid, so it equals this task.
        return Task.fromMap(this.toMap());
    }

    /**
     * A copy of the task under a new id (and a new job id), e.g. to duplicate it.
     */
    public abstract Task copyTask();

    public abstract String getDescription();

    /**
     * Returns true if the task can run with current application license grade.
     */
    public boolean canUseCurrentLicense() {
        return getTaskType().canBeUsedWithCurrentLicense(false);
    }

    /**
     * Returns true if the task can run with trial license.
     */
    public boolean canUseTrialLicense() {
        return getTaskType().canBeUsedWithCurrentLicense(true);
    }

    public boolean canRun() {
        // Both checks run before the feature check, whatever its outcome.
        boolean hasConnections = hasAvailableConnections(); //check for deleted connections
        boolean canUseLicense = canUseCurrentLicense(); //check license

        if (requiresFeature())
        {
            // The full check uses requireFeature with the main shell; canRunOnTrial uses
            // hasFeature instead.
            if (AppInfo.requireFeature(AppWindow.getShell(), AppFeature.PYLO))
                return hasConnections && canUseLicense && hasValidState();
            else
                return false;
        }

        return hasConnections && canUseLicense;
    }

    public List getValidationErrors() {
        List errors = new ArrayList();

        if (!hasAvailableConnections())
            errors.add("One or more of the saved connections no longer exist.");

        // A false hasValidState is always reported with this incremental-state message.
        if (!hasValidState())
            errors.add("Failed to decrypt Incremental execution state");

        return errors;
    }

    /**
     * True when {@link #getValidationErrors()} reports a problem.
     */
    public boolean hasErrors() {
        return !getValidationErrors().isEmpty();
    }

    /**
     * True while the job of this task runs; jobs are marked running under their own id.
     */
    public boolean isRunning() {
        UUID jobId = TaskManager.getInstance().resolveSourceUuid(this);
        return jobId != null && Dialogs.getInstance().isRunning(jobId);
    }

    public boolean canRunOnTrial() {
        boolean hasConnections = hasAvailableConnections(); //check for deleted connections
        boolean canUseLicense = canUseTrialLicense(); //check license

        if (requiresFeature())
        {
            if (AppInfo.hasFeature(AppFeature.PYLO))
                return hasConnections && canUseLicense && hasValidState();
            else
                return false;
        }

        return hasConnections && canUseLicense;
    }

    @Override
    public String toString() {
        return String.format("%s{%s, %s}", this.getClass().getSimpleName(), getTaskType().getDescription(), getLocalId());
    }

    public int getPosition() {
        return customPosition;
    }

    public void setPosition(int position) {
        this.customPosition = position;
    }

    protected void setFolderId(UUID folderId) {
        this.folderId = folderId;
    }

    public UUID getFolderId() {
        return this.folderId;
    }

    public boolean hasFolder() {
        return this.folderId != null;
    }

    /**
     * The folder of a task is its parent.
     */
    @Override
    public UUID getParentId() {
        return getFolderId();
    }

    @Override
    public void setParentId(UUID parentId) {
        setFolderId(parentId);
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    public boolean isFolder2() {
        return false;
    }

    public boolean isComposite() {
        return false;
    }

    public boolean isContainer() {
        // True for both folder kinds.
        return this.isFolder() || this.isFolder2();
    }

    /**
     * Rebuilds a task from the XML of its map (what getTypeName writes).
     */
    public static Task fromXml(String xml, FolderKey fileKey) {
        return Task.fromMap((Map) XStreamFactory.createXStream().fromXML(xml));
    }

    @Override
    public String getIdString() {
        return this.getLocalId().toString();
    }

    @Override
    public String getParentIdString() {
        return Objects.toString(this.getFolderId(), null);
    }

    @Override
    public ResourceType getOwner() {
        return ResourceType.TASK;
    }

    @Override
    public String getTypeName() {
        return XStreamFactory.createXStream().toXML(this.toMap());
    }

    @Override
    public String getSpecificTypeJson() {
        return getTaskType().getType();
    }

    @Override
    public Displayable getTypeInfo() {
        return getTaskType();
    }

    @Override
    public Resource2 createInstance() {
        return copyTask();
    }

    @Override
    public int hashCode() {
        // Identity is the uuid alone; name, schedule and position play no part in equals or
        // hashCode.
        return Objects.hash(uuid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Task && uuid.equals(((Task) o).getLocalId());
    }
}
