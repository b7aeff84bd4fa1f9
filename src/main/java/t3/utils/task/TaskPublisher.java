package t3.utils.task;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;

import app.utils.tasks.ThreadPools;

/**
 * Publishes each task's update result in list order, running them all on a pooled thread.
 */
class TaskPublisher implements Flow.Publisher
{
    final List items;

    TaskPublisher(List items)
    {
        this.items = items;
    }

    @Override
    public void subscribe(Flow.Subscriber subscriber)
    {
        List items = this.items;

        // Every subscriber starts its own run, so each subscription executes the tasks again.
        CompletableFuture.runAsync(
                () ->
                {
                    try
                    {
                        for (AbstractDbTask task : (List<AbstractDbTask>) items)
                        {
                            // Tasks run one after another; an exception stops the rest and ends
                            // the stream with onError.
                            subscriber.onNext(task.runForUpdateResult());
                        }

                        subscriber.onComplete();
                    }
                    catch (Exception ex)
                    {
                        subscriber.onError(ex);
                    }
                },
                ThreadPools.cachedPool);
    }
}
