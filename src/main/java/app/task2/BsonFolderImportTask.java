/*
 * Wraps the import of a mongodump folder as a task: an ImportJob of BSON units kept in exportData,
 * plus a sourceFolder string. A version 1 map is converted by rebuilding each saved unit and
 * giving it a target on the saved connection. A version 2 map carries the whole job, and toMap
 * writes version 2 with the folder and the job. The confirmation dialogs count every unit, and
 * execute hands the job to the application window. isReady accepts a job whose first BSON unit is
 * not an archive.
 */
package app.task2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.model.Displayable;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;
import app.utils.export.ImportJob;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;

public final class BsonFolderImportTask extends BaseTask {
    /**
     * Empty for new tasks; copyTask carries it into copies and toMap saves it.
     */
    private String sourceFolder = "";
    private static final int VERSION = 2;
    private static final String TASK_NAME = "BSONFolderImportTask";

    public BsonFolderImportTask(String name, ImportJob exportData) {
        super(name, exportData);
    }

    protected BsonFolderImportTask(Map map) {
        super(map);
        // The cast unboxes an Integer, so a missing "version" throws NullPointerException;
        // versions other than 1 and 2 throw IllegalArgumentException.
        int version = (int) map.get("version");
        switch (version) {
            case 1:
            {
                String connectionUuid = (String) map.get("connectionUUID");
                sourceFolder = (String) map.get("sourceFolder");
                List units = new ArrayList();
                // Each saved unit map becomes a BsonImportUnit whose target holds only the
                // connection; database, collection and conflict policy stay null. A missing
                // "importUnits" list makes the loop throw NullPointerException.
                for (Map unitMap : (List<Map>) map.get("importUnits")) {
                    BsonImportUnit unit = (BsonImportUnit) ImportUnit.create("BSONImportUnit", unitMap);
                    unit.setTarget(new ImportTarget(UUID.fromString(connectionUuid), null, null, null));
                    units.add(unit);
                }
                setSourceUnits(new ImportJob(units));
                break;
            }
            // This label is the VERSION constant, 2.
            case VERSION:
                sourceFolder = (String) map.get("sourceFolder");
                setSourceUnits(new ImportJob((Map) map.get("importJob")));
                break;
            default:
                throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    public BsonFolderImportTask(String name, UUID guid) {
        // Delegates with an empty job, and the last line replaces it with a single unit.
        this(name, new ImportJob(Collections.emptyList()));
        BsonImportUnit unit = new BsonImportUnit();
        // Sets only the connection; database, collection and conflict policy are null.
        unit.setTarget(new ImportTarget(guid, null, null, null));
        this.exportData = new ImportJob(Collections.singletonList(unit));
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.BSON_FOLDER_IMPORT;
    }

    @Override
    public void run(ExecutionContext context) {
        OpenTabManager.getInstance().openTask(context, this);
    }

    @Override
    public boolean canExecute(Shell shell) {
        // Counts units of any type, not only BSON units.
        return ConfirmDialogs.confirmImport(shell, exportData.getImportUnits().size(), JobMode.JOB_EXECUTION);
    }

    @Override
    public boolean canSchedule(Shell shell) {
        return ConfirmDialogs.confirmImport(shell, exportData.getImportUnits().size(), JobMode.JOB_SCHEDULING);
    }

    @Override
    public void execute(boolean showBackupToolbar) {
        if (this.canRun()) {
            // Passes the flag on unchanged as the second argument of runImportJob.
            AppWindow.getInstance().runImportJob(exportData, showBackupToolbar);
        }
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        // Describes only the first BSON unit, and throws when the job has none.
        sb.append("Import from BSON mongodump folder\n\n").append(((BsonImportUnit) getItems().get(0)).describe());
        return sb.toString();
    }

    public ImportJob getImportJob() {
        return exportData;
    }

    public void setSourceUnits(ImportJob units) {
        this.exportData = units;
    }

    @Override
    public List getItems() {
        // Fills a new list with the BsonImportUnit entries in job order.
        List list = new ArrayList();
        for (ImportUnit importUnit : exportData.getImportUnits()) {
            if (importUnit instanceof BsonImportUnit) {
                list.add((BsonImportUnit) importUnit);
            }
        }

        return list;
    }

    @Override
    public String getStatus() {
        return "Import mongodump folder";
    }

    @Override
    public Map toMap() {
        Map m = super.toMap();
        m.put("version", VERSION);
        if (null != getFirstItemId()) {
            m.put("connectionUUID", getFirstItemId().toString());
        }
        m.put("sourceFolder", sourceFolder);
        m.put("importJob", exportData.toMap());
        return m;
    }

    public BsonFolderImportTask asBsonFolderImport() {
        return (BsonFolderImportTask) super.copy();
    }

    @Override
    public Task copyTask() {
        BsonFolderImportTask sftp = new BsonFolderImportTask(this.getName(), exportData.copyWithNewJobId());
        // new String gives a separate String instance with the same text. It throws
        // NullPointerException when sourceFolder is null, for example after loading a version 1
        // map without "sourceFolder".
        sftp.sourceFolder = new String(this.sourceFolder);
        return sftp;
    }

    @Override
    public boolean isReady() {
        // A job with no units is not ready.
        if (exportData.getImportUnits().isEmpty()) {
            return false;
        }
        for (ImportUnit importUnit : exportData.getImportUnits()) {
            if (importUnit instanceof BsonImportUnit) {
                // Decides on the first BSON unit alone: it is ready when that unit is not an
                // archive. For example, units [archive, folder] give false.
                return !((BsonImportUnit) importUnit).getFormatOptions().isArchive();
            }
        }
        return false;
    }

    public String getSourceFolder() {
        return sourceFolder;
    }

    public void setSourceFolder(String sourceFolder) {
        this.sourceFolder = sourceFolder;
    }


    @Override
    public AppState captureState() {
        // Saved application state wraps this task in BsonFolderImportTaskState.
        return new BsonFolderImportTaskState(this);
    }

    @Override
    public Task copy() {
        // Returns the inherited copy, cast to this type.
        return this.asBsonFolderImport();
    }

    @Override
    public Displayable getTypeInfo() {
        return this.getTaskType();
    }
}
