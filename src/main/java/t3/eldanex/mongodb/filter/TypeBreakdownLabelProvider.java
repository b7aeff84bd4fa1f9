package t3.eldanex.mongodb.filter;

import java.util.Map;

/**
 * Callbacks of the query part of the visual query builder.
 */
class TypeBreakdownLabelProvider implements RefreshTarget {

	final VisualQueryBuilder queryBuilder;

	TypeBreakdownLabelProvider(VisualQueryBuilder builder) {
		this.queryBuilder = builder;
	}

	/**
	 * All change events fire before the query runs.
	 */
	@Override
	public void commit() {
		queryBuilder.fireAllChanged();
		queryBuilder.runAction.run();
	}

	/**
	 * Closing the query part needs no action here.
	 */
	@Override
	public void onClose() {
	}

	@Override
	public void projectionChanged() {
		// Only fires the query-changed event; unlike commit, it does not run the query.
		queryBuilder.fireQueryChanged();
	}

	@Override
	public void updateSize() {
		queryBuilder.updateContentSize();
	}

	/**
	 * The member kind is QUERY_MEMBER while a query row is dragged and null otherwise.
	 */
	@Override
	public void setProjection(boolean dragging) {
		queryBuilder.memberKind = dragging ? AddCustomFieldMenuListener.QUERY_MEMBER : null;
	}

	@Override
	public boolean isProjection() {
		// Compared by identity, so only the QUERY_MEMBER constant itself counts as dragging.
		return queryBuilder.memberKind == AddCustomFieldMenuListener.QUERY_MEMBER;
	}

	@Override
	public String[] getFieldPaths() {
		// Returns the builder's own array, not a copy.
		return queryBuilder.fieldPaths;
	}

	@Override
	public String[] getArrayFieldPaths() {
		return queryBuilder.arrayFieldPaths;
	}

	/**
	 * Per field path, the sorted paths relative to it; $elemMatch groups offer these.
	 */
	@Override
	public Map getOptions() {
		return queryBuilder.fieldTypes;
	}
}
