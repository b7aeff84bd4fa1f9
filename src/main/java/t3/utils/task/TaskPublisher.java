/*
 * Streams the update results of a list of database tasks, one task at a time in list order, to a
 * subscriber. Each subscribe call gets its own lock, demand counter and cancel flag, and runs the
 * whole list again on the shared cached pool. The worker waits until the subscriber has requested
 * items, runs the next task, passes its update result to onNext, and ends with onComplete, or
 * onError if something throws.
 */
package t3.utils.task;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;

import app.utils.tasks.ThreadPools;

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
        final Object lock = new Object();
        // One-element arrays let the anonymous subscription and the worker lambda share mutable
        // counters, always read and written under lock.
        final long[] demand = {0};
        final boolean[] cancelled = {false};

        subscriber.onSubscribe(new Flow.Subscription()
        {
            @Override
            public void request(long n)
            {
                synchronized (lock)
                {
                    // Requests of zero or less are ignored.
                    if (n > 0)
                    {
                        // Overflow makes the sum negative, so demand is capped at Long.MAX_VALUE,
                        // which then means unbounded: Long.MAX_VALUE - 1 plus 5 becomes
                        // Long.MAX_VALUE.
                        demand[0] = demand[0] + n < 0 ? Long.MAX_VALUE : demand[0] + n;
                        lock.notifyAll();
                    }
                }
            }

            @Override
            public void cancel()
            {
                synchronized (lock)
                {
                    cancelled[0] = true;
                    lock.notifyAll();
                }
            }
        });

        CompletableFuture.runAsync(
                () ->
                {
                    try
                    {
                        for (AbstractDbTask task : (List<AbstractDbTask>) items)
                        {
                            synchronized (lock)
                            {
                                // Looping guards against spurious wakeups; request and cancel both
                                // call notifyAll to wake the worker.
                                while (demand[0] == 0 && !cancelled[0])
                                {
                                    lock.wait();
                                }
                                if (cancelled[0])
                                {
                                    return;
                                }
                                // Unbounded demand is never decremented.
                                if (demand[0] != Long.MAX_VALUE)
                                {
                                    demand[0]--;
                                }
                            }
                            // onNext runs outside the lock, so the subscriber can call request or
                            // cancel from it without waiting on the worker.
                            subscriber.onNext(task.runForUpdateResult());
                        }

                        subscriber.onComplete();
                    }
                    catch (Exception ex)
                    {
                        // Catches an interrupted wait and exceptions from a task or from onNext. A
                        // cancelled run returns above without calling onComplete.
                        subscriber.onError(ex);
                    }
                },
                ThreadPools.cachedPool);
    }
}
