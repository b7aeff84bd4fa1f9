/*
 * Timer task that calls the monitor panel's refreshMonitor on each tick, on the timer's thread.
 */
package t3.eldanex.gui.migration;

import java.util.TimerTask;

class MonitorRefreshTask extends TimerTask {

	final SqlExportMonitorPanel monitor;

	MonitorRefreshTask(SqlExportMonitorPanel monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		this.monitor.refreshMonitor();
	}

}
