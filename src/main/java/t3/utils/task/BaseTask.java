/*
 * Carries the outcome of background work, an error if any and a processed count, to a UI callback
 * that subclasses implement in run.
 */
package t3.utils.task;

import com.google.common.base.Strings;

import app.utils.ExceptionMessages;

public abstract class BaseTask implements Runnable
{
    protected Throwable error = null;
    protected long processedCount = 0;

    public boolean hasError()
    {
        return error != null;
    }

    public void setError(Throwable error)
    {
        this.error = error;
    }

    public Throwable getError()
    {
        return error;
    }

    public void setProcessedCount(long count)
    {
        this.processedCount = count;
    }

    public String getErrorMessage()
    {
        if (error != null)
        {
            return ExceptionMessages.describe(error);
        }

        // No error gives an empty string, not null.
        return "";
    }

    public void setErrorMessage(String message)
    {
        // Stores the trimmed message as a new Exception, with null treated as empty, so hasError
        // becomes true even for a blank message.
        error = new Exception(Strings.nullToEmpty(message).trim());
    }
}
