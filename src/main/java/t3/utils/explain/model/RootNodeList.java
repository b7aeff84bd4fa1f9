/*
 * Holds the top-level diagram nodes in drawing order. Its size is the furthest right and bottom
 * edge of any node, or 0 when the list is empty, and hit tests check later nodes first.
 */
package t3.utils.explain.model;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public abstract class RootNodeList extends ViewOwner {
	private List<DiagramNode> nodes = new ArrayList<>();
	
	public void addNode(DiagramNode node) {
		nodes.add(node);
	}
	
	public int getWidth() {		
		return nodes.stream().map(node -> node.getRight()).max(Integer::compareTo).orElse(0);
	}
	public int getHeight() {
		return nodes.stream().map(node -> node.getBottom()).max(Integer::compareTo).orElse(0);
	}
	
	public void accept(NodeVisitor visitor) {
		visitor.begin();
		// end still runs if visiting a node throws.
		try {
			for (DiagramNode node : nodes) {
				visitor.visit(node);
			}
		}
		finally {
			visitor.end();
		}
	}

	public DiagramNode hitTest(NodeVisitor visitor, int x, int y) {
		for (DiagramNode node : Lists.reverse(nodes)) {
			DiagramNode hit = node.findAt(visitor, x, y);
			if (hit != null)
				return hit;
		}
		return null;
	}
}
