/*
 * RefreshTarget for the sort panel that forwards each callback to the VisualQueryBuilder. A commit
 * fires all change events and then runs the query action. The projection flag lives in the
 * builder's memberKind, and options are always empty.
 */
package t3.eldanex.mongodb.filter;

import java.util.Collections;
import java.util.Map;

class SortPanelCallbacks implements RefreshTarget {
	
	final VisualQueryBuilder owner;
	
	SortPanelCallbacks(final VisualQueryBuilder owner) {
		this.owner = owner;
	}
	
	/**
	 * Listeners are notified before runAction, so the action runs against state that has already
	 * been announced.
	 */
	@Override public void commit() {
		owner.fireAllChanged();
		owner.runAction.run();
	}
	
	@Override public void onClose() { }
	
	@Override public void projectionChanged() {
		owner.fireSortChanged();
	}
	
	@Override public void updateSize() {
		owner.updateContentSize();
	}
	
	@Override public void setProjection(boolean state) {
		// The member kind is SORT_MEMBER while enabled and null otherwise. isProjection tests only for
		// SORT_MEMBER.
		owner.memberKind = state ? AddCustomFieldMenuListener.SORT_MEMBER : null;
	}
	
	@Override public boolean isProjection() {
		return owner.memberKind == AddCustomFieldMenuListener.SORT_MEMBER;
	}
	
	@Override public String[] getFieldPaths() {
		return owner.fieldPaths;
	}
	
	@Override public String[] getArrayFieldPaths() {
		return owner.arrayFieldPaths;
	}
	
	@Override public Map getOptions() {
		// Sort panels get no options; Collections.emptyMap returns an immutable map.
		return Collections.emptyMap();
	}
}
