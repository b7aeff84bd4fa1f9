package t3.utils.mapreduce;

import java.util.Date;
import java.util.List;

/**
 * Forwards every listener call unchanged to the wrapped listener. Subclasses override single
 * methods to change data before passing it on.
 */
public class MapReduceListenerDelegate implements MapReduceListener {

	private MapReduceListener delegate = null;
	
	/**
	 * The delegate must be non-null, since every method dereferences it.
	 */
	MapReduceListenerDelegate(MapReduceListener delegate) {
		this.delegate = delegate;
	}
	/**
	 * Lets subclasses reach the wrapped listener without going through their own overrides.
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
	public void setBusy(boolean b) {
		getDelegate().setBusy(b);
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
	public void setEmitCount(long emitCount) {
		getDelegate().setEmitCount(emitCount);
	}

	@Override
	public void setReduceCount(long reduceCount) {
		getDelegate().setReduceCount(reduceCount);
	}

	@Override
	public void setOutputCount(long outputCount) {
		getDelegate().setOutputCount(outputCount);
	}

	@Override
	public void setDatabase(String database) {
		getDelegate().setDatabase(database);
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
	public void setCollection(String collection) {
		getDelegate().setCollection(collection);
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
	public boolean isValidName(String name) {
		return getDelegate().isValidName(name);
	}

	@Override
	public void clear() {
		getDelegate().clear();
	}

	
}
