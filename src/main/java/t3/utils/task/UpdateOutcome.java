/*
 * Holds either the error of an update or its UpdateResult with the task that produced it. The
 * constructor used decides which fields are set, and the others stay null.
 */
package t3.utils.task;

import com.mongodb.client.result.UpdateResult;

public class UpdateOutcome
{
    private Throwable error;
    private UpdateResult updateResult;
    private AbstractDbTask task;

    public UpdateOutcome(Throwable error)
    {
        this.error = error;
    }

    public UpdateOutcome(UpdateResult modifyResult, AbstractDbTask task)
    {
        this.updateResult = modifyResult;
        this.task = task;
    }

    public Throwable getError()
    {
        return error;
    }

    public UpdateResult getUpdateResult()
    {
        return updateResult;
    }

    public AbstractDbTask getTask()
    {
        return task;
    }

    public boolean hasError()
    {
        // True only when a non-null error was supplied.
        return error != null;
    }
}
