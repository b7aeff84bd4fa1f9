package t3.eldanex.mongodb.filter;

import java.util.Collections;
import java.util.Map;

class SortPanelCallbacks implements RefreshTarget {
	
	final VisualQueryBuilder owner;
	
	SortPanelCallbacks(final VisualQueryBuilder owner) {
		this.owner = owner;
	}
	
	/**
	 * All change events fire before the query runs.
	 */
	@Override public void onConfirm() {
		owner.fireAllChanged();
		owner.runAction.run();
	}
	
	@Override public void onChanged() { }
	
	@Override public void onReset() {
		owner.fireSortChanged();
	}
	
	@Override public void onRefresh() {
		owner.updateContentSize();
	}
	
	@Override public void setSortEnabled(boolean state) {
		// Sort mode is SORT_MEMBER while enabled and null otherwise. isSortEnabled tests only for
		// SORT_MEMBER.
		owner.sortMode = state ? DragMode.SORT_MEMBER : null;
	}
	
	@Override public boolean isSortEnabled() {
		return owner.sortMode == DragMode.SORT_MEMBER;
	}
	
	@Override public String[] getSortFields() {
		// Returns the owner's array itself rather than a copy, so callers see later changes to it.
		return owner.fieldPaths;
	}
	
	@Override public String[] getSortKeys() {
		return owner.arrayFieldPaths;
	}
	
	@Override public Map getSortOptions() {
		return Collections.emptyMap();
	}
}
