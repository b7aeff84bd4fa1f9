package app.utils.docsview;

import t3.utils.mapping.aggregate.CollectionInfo;

/**
 * Handle of one background operation started for a documents view (a query, a page load, a copy
 * ...). The running work is registered against it in the TaskRegistry, so a view can tell whether
 * a result still belongs to its current operation and can cancel it.
 */
public class DocsViewEvent {

	/**
	 * The query the operation runs; null for operations that are not queries.
	 */
	private final CollectionInfo query;

	/**
	 * equals is not overridden, so every instance is its own handle: two events with the same
	 * query are still different operations.
	 */
	public DocsViewEvent() {
		this(null);
	}

	public DocsViewEvent(CollectionInfo query) {
		this.query = query;
	}

	public CollectionInfo getCollectionInfo() {
		return query;
	}

	@Override
	public String toString() {
		// A null query prints as empty brackets, "DocsViewEvent[]".
		return "DocsViewEvent[" + (query == null ? "" : query) + "]";
	}
}
