/*
 * Forwarding MapReduceListener that passes every call unchanged to the wrapped listener, reached
 * through getDelegate. Subclasses override only the calls they need to change and forward the
 * rest.
 */
package t3.utils.mapreduce;

import java.util.Date;
import java.util.List;

public class MapReduceListenerDelegate implements MapReduceListener {

	private MapReduceListener delegate = null;
	
	MapReduceListenerDelegate(MapReduceListener delegate) {
		this.delegate = delegate;
	}
	/**
	 * Subclasses use this to forward their altered calls.
	 */
	protected MapReduceListener getDelegate() {
		return delegate;
	}

	@Override
	public void setRunning(boolean running) {
		getDelegate().setRunning(running);
	}

	@Override
	public void refresh() {
		getDelegate().refresh();
	}

	@Override
	public void onError(final Throwable e, boolean syntaxError) {
		getDelegate().onError(e, syntaxError);
	}

	@Override
	public void setHasResults(boolean b) {
		getDelegate().setHasResults(b);
	}

	@Override
	public void setResults(List results) {
		getDelegate().setResults(results);		
	}

	@Override
	public void setInputCount(long inputCount) {
		getDelegate().setInputCount(inputCount);
	}

	@Override
	public void setOutputCount(long emitCount) {
		getDelegate().setOutputCount(emitCount);
	}

	@Override
	public void setEmitCount(long reduceCount) {
		getDelegate().setEmitCount(reduceCount);
	}

	@Override
	public void setDurationMillis(long outputCount) {
		getDelegate().setDurationMillis(outputCount);
	}

	@Override
	public void setResultCollection(String database) {
		getDelegate().setResultCollection(database);
	}

	@Override
	public void setStartTime(Date startTime) {
		getDelegate().setStartTime(startTime);
	}

	@Override
	public void setEndTime(Date endTime) {
		getDelegate().setEndTime(endTime);
	}

	@Override
	public void setOutAction(MapReduceOutAction outAction) {
		getDelegate().setOutAction(outAction);
	}

	@Override
	public void setResultDatabase(String collection) {
		getDelegate().setResultDatabase(collection);
	}

	@Override
	public void setSharded(boolean sharded) {
		getDelegate().setSharded(sharded);
	}

	@Override
	public void setNonAtomic(boolean nonAtomic) {
		getDelegate().setNonAtomic(nonAtomic);
	}

	@Override
	public boolean askPermission(String name) {
		return getDelegate().askPermission(name);
	}

	@Override
	public void closeAsync() {
		getDelegate().closeAsync();
	}

	
}
