/*
 * Holds back a RunnableViewTask until resume() is called: run() blocks on a private lock while
 * paused, which starts true, and then runs the wrapped task on the same thread. The status, size
 * and cancel methods pass straight through to the wrapped task, and the DocsViewEvent is only kept
 * for getEvent().
 */
package t3.utils.transfer;

import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.RunnableViewTask;

public class PausableJob implements RunnableViewTask {

	private final DocsViewEvent context;
	private final Object lock = new Object();
	private final RunnableViewTask task;
	private volatile boolean paused = true;

	public PausableJob(RunnableViewTask task, final DocsViewEvent context) {
		this.context =  context;
        this.task = task;
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

	@Override
    public void run() {
        synchronized (lock) {
            // Wait until resume() is called
            while (paused) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt while waiting becomes a RuntimeException, and the wrapped task
                    // never runs.
                    throw new RuntimeException(e);
                }
            }
        }

		task.run();
    }

	@Override
	public boolean isStarted() {
		return task.isStarted();
	}

	@Override
	public boolean isFinished() {
		return task.isFinished();
	}

	/**
	 * Cancelling does not wake a run() that is still waiting for resume().
	 */
	@Override
	public void cancel() {
		task.cancel();		
	}

	@Override
	public long getTotalSize() {
		return task.getTotalSize();
	}

	@Override
	public long getProcessedSize() {
		return task.getProcessedSize();
	}

	public DocsViewEvent getEvent() {
		return context;
	}

}
