/*
 * Carries a node's canvas position while painting. withOffset adds a child's x and y to this
 * origin, so nested states hold canvas coordinates. locate paints a figure through the owning
 * CanvasFigure at the converted local 0,0.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.graphics.Point;

import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.NodeVisitor;

public class PositionedFigure extends NodeState
{
	public PositionedFigure(CanvasFigure canvas, int x, int y, int width, int height)
	{
		super(canvas, x, y, width, height);
	}
	
	protected CanvasFigure getOwner()
	{
		return (CanvasFigure)super.getOrigin();
	}

	public Point locate(PlanView figure)
	{
		Point p = new Point(absoluteX(0), absoluteY(0));
		
		getOwner().paintInto(figure, p);
		
		return p;
	}
	
	public PositionedFigure withOffset(DiagramNode node)
	{
		// For example, an origin of 10,20 and a child at 5,5 that is 30 by 8 give a state at 15,25
		// that is 30 wide and 8 high.
		return new PositionedFigure(getOwner(), getOriginX() + node.getX(), getOriginY() + node.getY(), node.getWidth(), node.getHeight());
	}
	
	@Override
	public NodeState subView(DiagramNode node)
	{
		return withOffset(node);
	}

	@Override
	protected NodeVisitor getOrigin()
	{
		return getOwner();
	}
}
