/*
 * Polls two lists of database nodes until each one reports its collections loaded, then runs a
 * callback on the SWT display thread. Both job lists must be set before run, because waitForJobs
 * iterates them without null checks. kill ends the wait at the next poll and suppresses the
 * callback.
 */
package t3.compare.ui;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.treeview.DatabaseNode;

class RestoreMonitor implements Runnable {
	
	private volatile boolean killed = false;
	
	private List sourceJobs;
	
	private List targetJobs;
	
	private final Display display;
	
	private Runnable callback = null;

	public RestoreMonitor(Display display) {
		this.display = display;
	}
	
	public void kill() {
		this.killed = true;
	}
	
	public void setSourceJobs(List sourceJobs) {
		this.sourceJobs = sourceJobs;
	}

	public void setTargetJobs(List targetJobs) {
		this.targetJobs = targetJobs;
	}
	
	/**
	 * Checks every half second and scans targets only once all sources are loaded. It returns on
	 * completion, on kill or on interruption; interruption is only logged, so run still posts the
	 * callback unless the monitor was killed.
	 */
	public synchronized void waitForJobs() {
		try {
			while (true) {
				if (killed) {
					return;
				}
				boolean completed = true;
				for (Iterator iter = sourceJobs.iterator(); iter.hasNext();) {
					DatabaseNode db = (DatabaseNode)iter.next();
					if (!db.hasLoadedCollections()) {
						completed = false;
					}
				}
				if (completed == true) {
					for (Iterator iter = targetJobs.iterator(); iter.hasNext();) {
						DatabaseNode db = (DatabaseNode)iter.next();
						if (!db.hasLoadedCollections()) {
							completed = false;
						}
					}
				}
				if (completed == true) {
					return;
				}
				Thread.currentThread().sleep(500);
			}
		} catch (InterruptedException e) {
			Logger.debug(e, "restore monitor");
		}
	}
	
	public void setCallback(Runnable doAfter) {
		callback = doAfter;
	}

	@Override
	public void run() {
		waitForJobs();
		if (killed == false && !this.display.isDisposed()) {
			this.display.asyncExec(()->{
				if (callback != null) {
					callback.run();
				}
			});
		}
		if (killed == true) {
			Logger.debug("RestoreMonitor was killed");
		}
		else {
			Logger.debug("RestoreMonitor has finished");
		}
	}
}
