/*
 * Delivers a result and an extra value to a success callback, or the stored error to an error
 * callback. Either callback may be null, and then that outcome is dropped.
 */
package t3.utils.task;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class BiResultTask extends BaseTask
{
    protected Object result = null;
    protected Object extra = null;
    protected BiConsumer onSuccess = null;
    protected Consumer onError = null;

    public BiResultTask(BiConsumer onSuccess, Consumer onError)
    {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    public void setResult(Object result)
    {
        this.result = result;
    }

    public Object getResult()
    {
        return result;
    }

    public void setExtra(Object extra)
    {
        this.extra = extra;
    }

    public Object getExtra()
    {
        return extra;
    }

    @Override
    public void run()
    {
        // The error takes precedence: once one is set, only the error callback can fire, even if a
        // result was also set.
        if (hasError())
        {
            if (onError != null)
            {
                onError.accept(getError());
            }
        }
        else
        {
            if (onSuccess != null)
            {
                // Values that were never set arrive as null.
                onSuccess.accept(getResult(), getExtra());
            }
        }
    }
}
