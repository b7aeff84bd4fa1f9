/*
 * Tree node for a group that keeps its own list of children and can derive its check state from
 * them.
 */
package app.utils.export.jsonimport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.TriState;

// import item that represents a group (or folder) in the tree
public class GroupNode extends ImportNode {
	private final List children = new ArrayList();

	public GroupNode(String label, TriState metadata, Path path) {
		super(label, metadata);
		addSource(path);
	}
	
	@Override
	public List getChildren() {
		return this.children;
	}
	
	protected void addChild(CollectionTreeNode child) {
		children.add(child);
	}

	public void resolveGroup() {
		List childCheckStates = ((List<ImportNode>) getChildren())
				.stream()
				.map(ImportNode::getMetadata)
				.distinct()
				.collect(Collectors.toList());
		// When every child shares one state, that state passes to the group. Mixed states give
		// MIDDLE. With no children, the group keeps its current state.
		if (childCheckStates.size() == 1) {
			setMetadata((TriState) childCheckStates.get(0));
		}
		else if (childCheckStates.size() > 1) {
			setMetadata(TriState.MIDDLE);
		}
	}
	
}
