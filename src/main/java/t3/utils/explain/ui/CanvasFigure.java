/*
 * Paints the plan diagram onto the canvas widget as a node visitor. begin sizes the canvas image
 * from the root list's width and height, and stateFor gives each top-level node a PositionedFigure
 * at that node's own coordinates. paintInto renders one figure off-screen and copies it to a point
 * on the canvas. end disposes the canvas buffer, so begin runs before any painting and end after
 * it.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.NodeVisitor;
import t3.utils.widgets.SwtUtils;

public class CanvasFigure extends NodeVisitor
{
	public CanvasFigure()
	{
	}

	
	@Override
	public void begin()
	{
		PlanRoot root = (PlanRoot)getPresenter().getRootNodes();
		
		getRootView().setImageSize(root.getWidth(), root.getHeight());
	}
	
	public void paintInto(PlanView figure, Point p)
	{
		// the figure is painted off-screen and copied onto the canvas with its background made transparent
		int width = figure.getWidth();
		int height = figure.getHeight();
		Color bgColor = figure.getSecondaryBackground();
		Image img = new Image(figure.getDisplay(), width, height);
		
		try {
			GC gc = new GC(img);
			
			try {
				gc.setBackground(bgColor);
				gc.fillRectangle(0, 0, width, height);
				figure.paint(gc);
			} finally {
				// Each GC and image is released in a finally block, so a figure that throws while
				// painting does not leak SWT resources; img2 is disposed before img.
				gc.dispose();			
			}

			Image img2 = SwtUtils.createImageWithTransparentColor(img, bgColor);
			try {
				getRootView().drawImage(img2, p.x, p.y);
			} finally {
				img2.dispose();
			}
			
		} finally {
			img.dispose();	
		}
	}
	
	@Override
	public void end()
	{
		getRootView().disposeBuffer();
	}
	
	private ExplainCanvas getRootView()
	{
		return (ExplainCanvas)getPresenter().getWidget();
	}
	
	public PositionedFigure withOffset(DiagramNode node)
	{
		return new PositionedFigure(this, node.getX(), node.getY(), node.getWidth(), node.getHeight());
	}
	
	@Override
	public NodeState stateFor(DiagramNode node)
	{
		return withOffset(node);
	}
}
