/*
 * Stores a query's name and value and tells registered BodyContext listeners about name, value,
 * result and close events. Each event is wrapped in a Runnable and handed to the dispatcher, which
 * runs it at once unless another dispatcher is set.
 */
package t3.utils.findquery;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public abstract class QueryNotifier implements QueryModel {
	
	/**
	 * A set, so adding the same listener twice registers it once, and notification order is not
	 * fixed.
	 */
	private Set listeners = new HashSet();
	private Consumer dispatcher;
    private String name;
    private Object value;
	
	public QueryNotifier() {
		setDispatcher(null);
	}
	
	final synchronized void setDispatcher(Consumer dispatcher) {
		this.dispatcher = dispatcher;
		// Null restores the default, which runs each event on the calling thread.
		if (dispatcher == null) {
			this.dispatcher = cmd -> ((Runnable)cmd).run();
		}
	}

	public final synchronized void addListener(BodyContext listener) {
		listeners.add(listener);
	}

	public final synchronized String getName() {
		return name;
	}
    
	public final synchronized void notifyResults(List results) {
		// The listener set is read when the Runnable runs, which may be after this lock is
		// released if the dispatcher defers it.
		dispatcher.accept((Runnable)() -> {
			this.listeners.forEach(
					listener -> ( (BodyContext)listener).onResultsChanged(results));});
	}
	
	public final synchronized void setName(String name) {
		this.name = name;
		notifyNameChanged();
    }
	
	public final synchronized void notifyNameChanged() {
		dispatcher.accept((Runnable)() -> {
			this.listeners.forEach(
					listener -> ( (BodyContext)listener).onNameChanged());});
    }
	
	public final synchronized void setValue(Object value) {
		this.value = value;
		dispatcher.accept((Runnable)() -> {
			this.listeners.forEach(
					listener -> ( (BodyContext)listener).onValueChanged());});
    }
    
	public final synchronized Object getValue() {
    	return value;
    }


	final synchronized void closeWithValue() {
		// Listeners get onClosedWithValue only for a non-null value; onClose is sent in every
		// case.
		if (getValue() != null) {
			dispatcher.accept((Runnable)() -> {
				this.listeners.forEach(
						listener -> ( (BodyContext)listener).onClosedWithValue(getValue()));});
		}
		close();
	}

	public final synchronized void close() {
		dispatcher.accept((Runnable)() -> {
			this.listeners.forEach(
					listener -> ( (BodyContext)listener).onClose());});
		
	}

}
