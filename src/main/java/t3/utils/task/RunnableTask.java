/*
 * Runs an action when no error was set, or passes the stored error to the error callback instead;
 * a null action or callback is skipped.
 */
package t3.utils.task;

import java.util.function.Consumer;

public class RunnableTask extends BaseTask
{
    protected Runnable action = null;
    protected Consumer onError = null;

    public RunnableTask(Runnable action, Consumer onError)
    {
        this.action = action;
        this.onError = onError;
    }

    @Override
    public void run()
    {
        if (hasError())
        {
            if (onError != null)
            {
                onError.accept(getError());
            }
        }
        else
        {
            if (action != null)
            {
                action.run();
            }
        }
    }
}
