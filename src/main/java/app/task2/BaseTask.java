package app.task2;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.utils.export.ImportJob;

/**
 * Note: this is a base class for a task referencing a job made of units
 */
public abstract class BaseTask extends Task {

    protected ImportJob exportData;

    BaseTask(String taskName, ImportJob exportData) { // called by concrete subclass constructors
        super(taskName);
        this.exportData = exportData;
    }

    protected BaseTask(Map map) {
        super(map);
    }

    /**
     * collect the referenced connections for the job. basically the first unit's target connection
     */
    @Override
    public List getReferencedIds() {
        // Only the first unit's target connection is reported; later units are not checked.
        if (exportData.getImportUnits().isEmpty())
            return ImmutableList.of(); //ie no units ...no references

        return ImmutableList.of(exportData.getImportUnits().get(0).getTarget().getConnectionId());
    }

    public UUID getFirstItemId() {
        // Returns null, not an exception, when the job has no units.
        if (exportData.getImportUnits().isEmpty())
            return null;
        return exportData.getImportUnits().get(0).getTarget().getConnectionId();
    }

    public abstract boolean isReady();

    public abstract String getStatus();

    public abstract List getItems();
}
