/*
 * Base for boxes in the plan diagram. Each node keeps a parent, an ordered child list, a box (x,
 * y, width, height) and an optional description that falls back to its ancestors'. visit lays out
 * this node and then its children depth-first, and each child gets a NodeState derived from its
 * parent's through subView. findAt walks the same tree to find the topmost node under a point.
 */
package t3.utils.explain.model;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public abstract class DiagramNode extends ViewOwner implements Boxable {
	private DiagramNode parent;
	/**
	 * Children are kept in drawing order: later entries are laid out later and hit-tested first.
	 */
	private List children = new ArrayList();
	private int x=0;
	private int y=0;
	private int width=0;
	private int height=0;
	private Point position = null;
	private Description description = null;
	
	protected DiagramNode(DiagramNode parent) {
		this.parent = parent;		
	}
	
	public DiagramNode getParentNode() {
		return parent;
	}
	// moves the node to the end of the child list, adding it if absent
	public void addScrollableText(DiagramNode text) {
		children.remove(text);
		children.add(text);
	}
	public List getChildren() {
		return children;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getRight() {
		return x+width;
	}
	public int getBottom() {
		return y+height;
	}
	
	public final void visit(NodeVisitor visitor) {
		visitWith(visitor.stateFor(this));
	}
	private final void visitWith(NodeState parentState) {
		layout(parentState);
		for (DiagramNode child : (List<DiagramNode>) children) {
			NodeState childState = parentState.subView(child);
			child.visitWith(childState);
		}
	}
	
	public final DiagramNode findAt(NodeVisitor visitor, int x, int y) {
		return findAtWith(visitor.stateFor(this), x, y);
	}	
	private final DiagramNode findAtWith(NodeState parentState, int x, int y) {
		// Children are searched last to first, so the child added last wins where boxes overlap,
		// and a hit on any child takes precedence over this node itself.
		for (DiagramNode child : (List<DiagramNode>) Lists.reverse(children)) {
			DiagramNode result = child.findAtWith(parentState.subView(child), x, y);
			if (result != null)
				return result;
		}
		try {
			// localX and localY convert the point into this node's coordinates before the test.
			if (hitsAt(parentState, parentState.localX(x), parentState.localY(y)))
				return this;
			else
				return null;
		}
		catch (ViewportException ve) {
			// the point lies outside this node's viewport
			return null;
		}
	}	
	
	/**
	 * Grows the box to cover every child's right and bottom edge and never shrinks it. For
	 * example, a 100x50 node with a child reaching x=120, y=40 becomes 120x50.
	 */
	public void prepareResize() {
		int w = getWidth();
		int h = getHeight();
		for (DiagramNode child : (List<DiagramNode>) getChildren()) {
			w = Math.max(w, child.getRight());
			h = Math.max(h, child.getBottom());
		}
		setWidth(w);
		setHeight(h);
	}
	
	protected abstract void layout(NodeState viewport);
	protected boolean hitsAt(NodeState viewport, int x, int y) {
		//base implementation: the whole box is mapped.
		return true;
	}

	public Point getPosition() {
		return position;
	}
	public void setPosition(Point position) {
		this.position = position;
	}
	/**
	 * The corner comes from position, not from x and y, so position must be set before this is
	 * called.
	 */
	public Rectangle getBounds() {
		return new Rectangle(position.x, position.y, width, height);
	}
	
	@Override
	public Description getDescription() {
		if (description != null)
			return description;
		if (parent != null)
			return parent.getDescription();
		return null;
	}
	
	public void setDescription(Description description) {
		this.description = description;
	}

	public DiagramNode getParentRegion() {
		return this;
	}
}
