package t3.veltavio.connection;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.pmw.tinylog.Logger;

// Lazily creates a resource shared by reference-counted users. Any exception
// thrown while creating the resource is cached and rethrown to later callers
// instead of retrying the creation.

abstract class LazyLoader
{
    /**
     * Counts callers from get until release; the resource is destroyed when the count drops back
     * to zero.
     */
    private final AtomicInteger userCount = new AtomicInteger(0);

    /**
     * Stays held from a successful get until the matching release, so one user at a time holds the
     * resource. release must run on the thread that called get, or unlock throws.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private Object value;

    /**
     * Once either failure is stored, create is never called again.
     */
    private Exception checkedException = null;
    private RuntimeException runtimeFailure = null;


    /**
     * Subclasses must implement this method to create the resource.
     */
    protected abstract Object create() throws Exception;


    /**
     * Implement this method to release the resource's resources.
     */
    protected abstract void destroy(Object resource) throws Exception;


    public Object get()
        throws InterruptedException, Exception
    {
        // Counted before locking, so waiting callers keep the resource alive through the holder's
        // release; the count is undone on interrupt.
        userCount.incrementAndGet();

        try {
            lock.lockInterruptibly();       // guaranteed to have lock on return.
        }
        catch (InterruptedException ie) {
            releaseQuietly();
            throw ie;
        }

        // On the failure paths the count and the lock are both dropped before throwing, so the
        // caller must not call release.
        if (value == null) {
            if (runtimeFailure == null && checkedException == null) {
                try {
                    value = create();
                }
                catch (Throwable ex) {
                    if (ex instanceof RuntimeException) {
                        runtimeFailure = (RuntimeException)ex;
                    }
                    else {
                        checkedException = (Exception)ex;
                    }
                }
            }

            if (runtimeFailure != null) {
                releaseQuietly();
                lock.unlock();
                throw runtimeFailure;
            }

            if (checkedException != null) {
                releaseQuietly();
                lock.unlock();
                throw checkedException;
            }
        }

        return value;
    }


    public void release()
        throws Exception
    {
        try {
            decrementUsers();
        }
        finally {
            lock.unlock();      // guaranteed to have a lock.
        }
    }


    /**
     * Synchronized so the zero check, the decrement and destroy act as one step, including the
     * interrupt path that holds no lock.
     */
    private synchronized void decrementUsers()
        throws Exception
    {
        if (userCount.get() == 0)
            throw new IllegalStateException("User count is 0; cannot decrement. " +
                    "This can be due to an erroneous or duplicate call to detach()");

        userCount.decrementAndGet();

        if (userCount.get() == 0) {
            // value is null here after a failed create, so destroy must accept null.
            try {
                destroy(value);
            }
            finally {
                value = null;
            }
        }
    }


    private void releaseQuietly()
    {
        try {
            decrementUsers();
        }
        catch (Exception ex) {
            Logger.error(ex);
        }
    }

}
