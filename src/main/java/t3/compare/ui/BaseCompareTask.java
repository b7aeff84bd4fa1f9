/*
 * Base for comparison tasks, whose subclasses start a comparison, either plainly or with paging,
 * clip name and point-in-time options, and stop it. The executor is static, so all instances share
 * one pool of four named worker threads.
 */
package t3.compare.ui;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.utils.NamedThread;
import t3.utils.dock.tabs.ExecutionContext;

public abstract class BaseCompareTask {

	private static final ExecutorService executor = Executors.newFixedThreadPool(4, NamedThread.threadFactory("DataComp.executor"));

	public abstract void startCompare(List sourceDatabases, List targetDatabases, ComparisonSet comparisonSet, ExecutionContext context);
	public abstract void startCompareWithOptions(List sourceDatabases, List targetDatabases, ComparisonSet comparisonSet, ExecutionContext context, boolean pageAll, String clipName, Instant pitDate);
	public abstract void stop();
	public ExecutorService getExecutor() {
		return executor;
	}

}
