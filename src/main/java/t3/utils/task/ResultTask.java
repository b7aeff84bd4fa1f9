/*
 * Delivers a single value to a success callback, or the stored error to an error callback; a null
 * callback drops its outcome.
 */
package t3.utils.task;

import java.util.function.Consumer;

public class ResultTask extends BaseTask
{
    protected Object value = null;
    protected Consumer onSuccess = null;
    protected Consumer onError = null;

    public ResultTask(Consumer onSuccess, Consumer onError)
    {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public void run()
    {
        // A set error takes precedence over any value.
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
                onSuccess.accept(getValue());
            }
        }
    }
}
