/*
 * Record of a completion scope: owning access kind, parent segment, depth and items; fields are
 * final, but the items list is stored as passed, not copied.
 */
package app.utils.schema;

import java.util.List;

/**
 * Snapshot of a completion scope: its owner, parent segment, depth and items.
 */
public class ScopeState {
	
	private final AccessKind owner;
	private final NameSegment parentScope;
	private final int depth;
	private final List items;
	
	public ScopeState(AccessKind owner, NameSegment parentScope, int depth, List items) {
		this.owner = owner;
		this.parentScope = parentScope;
		this.depth = depth;
		this.items = items;
	}
	
	public AccessKind getOwner() {
		return owner;
	}
	
	public NameSegment getParentScope() {
		return parentScope;
	}
	
	public int getDepth() {
		return depth;
	}	
	
	public List getItems() {
		return items;
	}	
	
}
