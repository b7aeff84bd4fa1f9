/*
 * Base for a database operation run as a Runnable. run calls prepare and then doExecute, and
 * subclasses record an update or delete result through the protected setters. runForUpdateResult
 * and runForDeleteResult run the task and return whichever result was recorded. processedCount
 * holds the number of items the subclass reports handling.
 */
package t3.utils.task;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import app.utils.docsview.OperationException;

public abstract class AbstractDbTask implements Runnable
{
    protected long processedCount = 0;
    private UpdateResult updateResult;
    private DeleteResult deleteResult;

    public long getProcessedCount()
    {
        return processedCount;
    }

    public abstract void doExecute();

    public UpdateResult runForUpdateResult()
    {
        run();
        return updateResult;
    }

    protected void setUpdateResult(UpdateResult result)
    {
        updateResult = result;
    }

    public DeleteResult runForDeleteResult()
    {
        run();
        return deleteResult;
    }

    protected void setDeleteResult(DeleteResult result)
    {
        deleteResult = result;
    }

    public boolean hasResult()
    {
        // True if either result was recorded; nothing here clears them between runs.
        return deleteResult != null || updateResult != null;
    }

    @Override
    public final void run()
    {
        prepare();
        doExecute();
    }

    /**
     * run calls this without a throws clause, so OperationException must be an unchecked
     * exception.
     */
    protected void prepare() throws OperationException
    {
    }
}
