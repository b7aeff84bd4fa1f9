/*
 * Holds either the error of a delete or its DeleteResult with the task that produced it. The
 * constructor used decides which fields are set, and the others stay null.
 */
package t3.utils.task;

import com.mongodb.client.result.DeleteResult;

public class DeleteOutcome
{
    private Throwable error;
    private DeleteResult deleteResult;
    private AbstractDbTask task;

    public DeleteOutcome(Throwable error)
    {
        this.error = error;
    }

    public DeleteOutcome(DeleteResult deleteResult, AbstractDbTask task)
    {
        this.deleteResult = deleteResult;
        this.task = task;
    }

    public Throwable getError()
    {
        return error;
    }

    public DeleteResult getDeleteResult()
    {
        return deleteResult;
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
