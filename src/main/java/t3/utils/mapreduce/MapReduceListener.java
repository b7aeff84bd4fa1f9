/*
 * Callbacks through which a map-reduce run reports running state, counts, timings, output settings
 * and results, plus hooks for errors, permission requests and asynchronous closing.
 */
package t3.utils.mapreduce;

import java.util.Date;
import java.util.List;

public interface MapReduceListener {
	public void setRunning (boolean running);

	public void refresh();

	public void setHasResults(boolean busy);

	/**
	 * ListenerRefreshTask always passes true for isCancellation when the task holds an error.
	 */
	public void onError(Throwable e, boolean isCancellation);

	public void setResults (List results);

	public void setInputCount(long count);

	public void setOutputCount(long count);

	public void setEmitCount(long count);

	public void setDurationMillis(long count);

	public void setResultCollection (String name);

	public void setResultDatabase (String name);

	public void setOutAction(MapReduceOutAction action);

	public void setSharded (boolean sharded);

	public void setNonAtomic (boolean nonAtomic);

	public void setStartTime(Date date);

	public void setEndTime(Date date);

	public boolean askPermission(String name);

	public void closeAsync();
}
