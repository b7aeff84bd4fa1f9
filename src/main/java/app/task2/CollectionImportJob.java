/*
 * A task that imports from another collection by wrapping an ImportJob. It is built either from a
 * name and a job or from a persisted map. toMap always writes that map at version 2 under
 * "importJob", while the map constructor also reads version 1 maps that hold a single unit. Most
 * accessors read only the first import unit, cast to CollectionImportUnit. run opens a
 * collection-import tab, while execute hands the job to the application window.
 */
package app.task2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.model.Displayable;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import app.utils.export.ImportJob;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

public final class CollectionImportJob extends Task {

    private static final String TASK_TYPE = "CollectionImportTask";
    private static final int CURRENT_VERSION = 2;
    /**
     * Set once by either constructor; toMap, execute, copyTask and the masking checks all read it.
     */
    private final ImportJob exportJob;

    public CollectionImportJob(String collectionName, ImportJob exportJob) {
        super(collectionName);
        this.exportJob = exportJob;
    }

    public ImportJob getImportJob() {
        return exportJob;
    }

    protected CollectionImportJob(Map fields) {
        super(fields);
        // A missing VERSION entry fails on unboxing, and any version other than 1 or 2 is
        // rejected.
        int version = (Integer) fields.get("VERSION");
        if (version == 1) {
            // version 1 stored a single import unit
            Map unitMap = (Map) fields.get("collectionImportUnit");
            ImportUnit unit = ImportUnit.create("CollectionImportUnit", unitMap);
            exportJob = new ImportJob(Collections.singletonList(unit));
        } else if (version == 2) {
            Map exportJobMap = (Map) fields.get("importJob");
            exportJob = new ImportJob(exportJobMap);
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.COLLECTION_IMPORT;
    }

    public CollectionImportUnit getImportUnit() {
        return (CollectionImportUnit) exportJob.getImportUnits().get(0);
    }

    @Override
    public List getReferencedIds() {
        // Collects the connection ids of the first unit's target and source, in that order. A null
        // target or source is skipped, so the list has zero to two entries.
        List list = new ArrayList();
        if (getImportUnit().getTarget() != null) {
            list.add(getImportUnit().getTarget().getConnectionId());
        }
        if (getImportUnit().getSource() != null) {
            list.add(getImportUnit().getSource().getConnectionId());
        }
        return list;
    }

    @Override
    public void run(ExecutionContext tab) {
        OpenTabManager.getInstance().openCollectionImport(tab, this);
    }

    @Override
    public boolean canExecute(Shell shell) {
        // Both confirmations pass a count of one, whatever number of units the job holds.
        return ConfirmDialogs.confirmImport(shell, 1, JobMode.JOB_EXECUTION);
    }

    @Override
    public boolean canSchedule(Shell shell) {
        return ConfirmDialogs.confirmImport(shell, 1, JobMode.JOB_SCHEDULING);
    }

    @Override
    public void execute(boolean on) {
        // Nothing runs when canRun is false; otherwise the flag is passed to runImportJob
        // unchanged.
        if (canRun()) {
            AppWindow.getInstance().runImportJob(exportJob, on);
        }
    }

    @Override
    public void showLimitNotice(Shell shell) {
        List units = exportJob.getImportUnits();
        DataMaskingUtils.showImportLimitDialog(shell, units);
    }

    @Override
    public boolean usesDataMasking() {
        return true;
    }

    @Override
    public boolean hasMaskedData() {
        // Each unit's target gives its masking unit, and DataMaskingUtils.hasAnyMaskedUnit decides
        // over that list.
        List<ImportUnit> units = exportJob.getImportUnits();
        List masks = (List) units.stream().map(ImportUnit::getTarget)
                .map(ImportTarget::getMaskingUnit).collect(Collectors.toList());
        return DataMaskingUtils.hasAnyMaskedUnit(masks);
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        // Always writes the current version, so reloading takes the version 2 branch of the map
        // constructor.
        map.put("VERSION", CURRENT_VERSION);
        map.put("importJob", exportJob.toMap());
        return map;
    }

    public CollectionImportJob getTopJob() {
        return (CollectionImportJob) super.copy();
    }

    @Override
    public Task copyTask() {
        // Keeps the name but uses a copy of the job with a new job id, whereas copy goes through
        // the parent class's copy.
        return new CollectionImportJob(getName(), exportJob.copyWithNewJobId());
    }

    @Override
    public String getDescription() {
        return "Import from Another Collection\n\n" + getImportUnit().describe();
    }

    @Override
    public AppState captureState() {
        return new CollectionImportTask(this);
    }

    /**
     * The parent is always returned cast to CollectionImportJob, so a parent of any other Task type
     * throws ClassCastException.
     */
    @Override
    public Task copy() {
        return getTopJob();
    }

    @Override
    public Displayable getTypeInfo() {
        return getTaskType();
    }
}
