package t3.utils.widgets;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;

import javax.management.NotificationEmitter;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.banner.NotificationFactory;
import t3.eldanex.gui.banner.NotificationSink;
import t3.eldanex.gui.banner.Messages;

/**
 * Monitors heap memory usage and displays a notification if necessary. This class employs 
 * hysteresis: The notification is shown if two consecutive checks find the upper limit 
 * exceeded. Monitoring stops once three consecutive checks find the usage below the lower 
 * limit, or when the user has closed a shown notification.
 * 
 * <p> Checks are repeated every 1.5 seconds while monitoring. </p>
 */
public class MemoryMonitor {
	
	private final Shell shell;
	private final NotificationSink notifications;
	private boolean monitoring;
	
	private boolean notificationShown;
	private int aboveUpperCount;
	private int belowLowerCount;
	
	private MemoryPoolMXBean tenuredPool;

	private final static int timerDelayMs = 1500;
	private final static int showThresholdCount = 2;
	private final static int hideThresholdCount = 3;
	private final static long upperPercent = 85;
	private final static long lowerPercent = 80;
	
	public MemoryMonitor(Shell shell, NotificationSink notifications) {
		this.shell = shell;
		this.notifications = notifications;
		
		monitoring = false;
		aboveUpperCount = 0;
		belowLowerCount = 0;
		notificationShown = false;
	}
	
	/**
	 * Throws AssertionError from findTenuredPool when no heap pool supports a usage threshold. The
	 * pool threshold is set to 85 % of its max, and crossing it starts monitoring.
	 */
	public void install() {
		tenuredPool = findTenuredPool();
		long tenuredCapacity = tenuredPool.getUsage().getMax();
		tenuredPool.setUsageThreshold(Math.round(0.85*tenuredCapacity));
		NotificationEmitter emitter = (NotificationEmitter) ManagementFactory.getMemoryMXBean();
		
		// The listener runs on a JMX notification thread, so its work is moved to the display
		// thread, where all state fields are read and written.
		emitter.addNotificationListener((notification, handback) -> {
			
			if (notification.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED)) {
					
				SwtUtils.syncExecOnDisplay(() -> {
					// Prevents a second chain of timed checks while one is already running.
					if (monitoring) {
						return;
					}
					System.gc();
					start();
				});
			}
		}, null, null);
	}
	
	public void start() {
		monitoring = true;
		aboveUpperCount = 0;
		belowLowerCount = 0;
		notificationShown = false;
		scheduleCheck();
	}

	private void scheduleCheck() {
		
		final Display display = SwtUtils.getDisplay();
		
		// Display.timerExec must be called on the UI thread, hence the outer asyncExec. After the
		// 1.5 s delay the check is posted once more.
		SwtUtils.asyncExecIfAlive(display, () -> display.timerExec(timerDelayMs, () -> {
			
			SwtUtils.asyncExecIfAlive(display, this::check);
		}));
	}
	
	private void check() {
		
		// A disposed shell ends the chain without touching the notification.
		if (shell.isDisposed()) {
			monitoring = false;
			Logger.info("Memory monitor update: Shell is disposed, stopping monitor.");
			return;
		}
		
		MemoryUsage usage = tenuredPool.getUsage();
		long max = usage.getMax();
		
		long current = usage.getUsed();
		// Dividing first drops the remainder: a max of 1050 gives 10*85 = 850 and 10*80 = 800.
		long upperThreshold = (max/100)*upperPercent;
		long lowerThreshold = (max/100)*lowerPercent;
		
		if (current > upperThreshold) {
			
			aboveUpperCount++;
			Logger.info("Memory above upper limit ("+aboveUpperCount+")");
			
		} else {
			aboveUpperCount = 0;
			Logger.info("Memory below upper limit ("+belowLowerCount+")");
		}
		
		// Between the two limits both counters reset, so monitoring goes on without showing or
		// closing anything.
		if (current < lowerThreshold) {
			
			belowLowerCount++;
			Logger.info("Memory below lower limit ("+belowLowerCount+")");

		} else {
			belowLowerCount = 0;
			Logger.info("Memory above lower limit ("+belowLowerCount+")");
		}
			
		// Only branches that call scheduleCheck keep monitoring; every other branch ends the
		// chain.
		if (belowLowerCount >= hideThresholdCount) {
			/* Memory is now below the lower threshold repeatedly, so we will 
			 * close any displayed notifications and stop monitoring. */
			Logger.info("Closing notification and stopping monitor.");
			notifications.dismiss(Messages.CRITICAL_MEMORY_USAGE);
			monitoring = false;
			
		} else if (!notificationShown) {
			
			if (aboveUpperCount >= showThresholdCount) {
				/*
				 * Memory has been above the upper threshold repeatedly, so we will present a
				 * notification.
				 */
				Logger.info("Showing notification ...");
				showNotification();
			}
			
			/* Schedule the next check. */
			scheduleCheck();
			
		} else {
			
			if (!isNotificationVisible()) {
				/* User has manually closed the notification, no need to continue 
				 * monitoring. */
				Logger.info("User closed notification, stopping monitor.");
				monitoring = false;
				
			} else {
				/* Update the notification with new numbers. */
				Logger.info("Updating notification ...");
				showNotification();
				if (aboveUpperCount > 0) {
					/* Trigger the garbage collector. */
					System.gc();
				}
				scheduleCheck();
			}
		}
	}
	
	private boolean isNotificationVisible() {
		
		return notifications.contains(Messages.CRITICAL_MEMORY_USAGE);
	}
	
	private void showNotification() {
		// Once set, this flag stays true until start, so later checks only update or stop.
		notificationShown = true;
		notifications.show(NotificationFactory.memoryWarning(tenuredPool.getUsage().getUsed(), tenuredPool.getUsage().getMax()));
	}

    /**
     * Returns the first heap pool that supports a usage threshold.
     */
    private static MemoryPoolMXBean findTenuredPool() {
    	
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            if (pool.getType() == MemoryType.HEAP &&
                pool.isUsageThresholdSupported()) {
                return pool;
            }
        }
        throw new AssertionError("Could not find tenured space");
    }
}
