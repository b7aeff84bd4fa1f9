/*
 * A pass over the diagram: begin and end bracket a walk, and stateFor supplies the NodeState each
 * visited node starts from.
 */
package t3.utils.explain.model;

public abstract class NodeVisitor extends ViewOwner {
	public abstract void begin();
	public abstract void end();
	
	public abstract NodeState stateFor(DiagramNode node);
	
	public void visit(DiagramNode node) {
		node.visit(this);
	}
	
}
