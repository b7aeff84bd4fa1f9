/*
 * Lays out the top level of the plan diagram when render is called. It places a Result or Failure
 * box, then an arrow carrying the root stage's returned count to its right, then the root's stage
 * chain after the arrow. A count label is added over the arrow when the count is not negative, and
 * a blank label goes at the stages' bottom-right corner. Each node is positioned from the previous
 * node's right edge or y and then added to the given root list. As a PlanView it reports a width
 * and height of -1 and paints nothing.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.explain.ExplainDocument;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.GridPos;
import t3.utils.explain.model.RootNodeList;
import t3.utils.explain.model.TextDescription;
import t3.utils.explain.model.ViewRenderer;
import t3.utils.plan.draw.element.LabelView;
import t3.utils.plan.draw.element.ArrowView;
import t3.utils.plan.draw.element.CountView;
import t3.utils.plan.draw.element.StagesFigure;
import t3.utils.plan.draw.element.ResultView;

public class QueryResultFigure extends ViewRenderer implements PlanView
{
	@Override
	public void render(RootNodeList parent)
	{
		ExplainDocument result = getPresenter().getResult();
		
		NodeHandle root = result.getRootStage();
		
		long count = root.getReturned();
		
		// _20y is one character height and _40x two character widths; they serve as the result
		// box's top and left margins.
		int _20y = getCharHeight();
		int _40x = 2 * getCharWidth();

		ResultView resultDesc = addResult(result.isFailed() ? "Failure" : "Result");
		resultDesc.setY(_20y);
		resultDesc.setX(_40x);
		parent.addNode(resultDesc);
		
		// The arrow's path has two points ten character widths apart at y 0, so its length scales
		// with the font.
		ArrowView resultArrow = addCountArrow(count, new GridPos(getCharWidth() * 10, 0), new GridPos(0, 0));
		// The arrow sits half its arrow size above a point one character height below the box top:
		// box y 16, character height 16 and arrow size 10 give 16 + 16 - 5 = 27.
		resultArrow.setY(resultDesc.getY() + getCharHeight() - resultArrow.getArrowSize() / 2);
		resultArrow.setX(resultDesc.getRight());
		resultArrow.setDescription(new TextDescription("Query result", "The produced documents are returned as a result of the query"));
		parent.addNode(resultArrow);
		
		StagesFigure stagesFigure = addStages(root);
		stagesFigure.setY(resultDesc.getY());
		stagesFigure.setX(resultArrow.getRight());
		parent.addNode(stagesFigure);

		// A negative returned count gets no count label.
		if (count >= 0)
		{
			CountView countFigure = addCount(count);
			countFigure.setDescription(new TextDescription("Document count", String.format("%d document(s)", count)));
			
			// The count label is right-aligned one character width short of the arrow's right end
			// and raised half the arrow's line width above the box top.
			countFigure.setX(resultArrow.getRight() - countFigure.getWidth() - getCharWidth());
			countFigure.setY(resultDesc.getY() - resultArrow.getLineWidth() / 2);
			parent.addNode(countFigure);
		}

		// The label holds only two spaces; what it adds is a node at the stages' bottom-right
		// corner.
		LabelView bottomLabel = addLabel("  ");
		
		bottomLabel.setX(stagesFigure.getRight());
		bottomLabel.setY(stagesFigure.getBottom());
		parent.addNode(bottomLabel);
	}

	/**
	 * Both size methods return -1 and paint draws nothing; this renderer only places nodes.
	 */
	@Override
	public int getWidth()
	{
		return -1;
	}
	
	@Override
	public int getHeight()
	{
		return -1;
	}
	
	@Override
	public void paint(GC gc)
	{
	}

	@Override
	public DiagramNode getParentNode()
	{
		return null;
	}

	@Override
	public void addScrollableText(DiagramNode rectangularView)
	{
	}

	@Override
	public DiagramNode getParentRegion()
	{
		return null;
	}
	
	private void addLegend(RootNodeList parent)
	{
		Color fontColor = Theme.resolveColorFrom("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

		ArrowView legendN = addArrow(1, fontColor, 1, 
			new GridPos(0, 50), new GridPos(0, 0), new GridPos(50, 0));  
		legendN.setX(25);
		legendN.setY(25);
		parent.addNode(legendN);
		
		ArrowView legendE = addArrow(1, fontColor, 1,
			new GridPos(0, 0), new GridPos(50, 0), new GridPos(50, 50));
		legendE.setX(225);
		legendE.setY(25);
		parent.addNode(legendE);
		
		ArrowView legendS = addArrow(1, fontColor, 1, 
			new GridPos(50, 0), new GridPos(50, 50), new GridPos(0, 50));
		legendS.setX(225);
		legendS.setY(225);
		parent.addNode(legendS);
		
		ArrowView legendW = addArrow(1, fontColor, 1, 
			new GridPos(50, 50), new GridPos(0, 50), new GridPos(0, 0));
		legendW.setX(25);
		legendW.setY(225);
		parent.addNode(legendW);
		
		ArrowView legendNSW = addArrow(5, fontColor, 1, 
			new GridPos(0, 50), new GridPos(0, 0));
		legendNSW.setX(150);
		legendNSW.setY(25);
		parent.addNode(legendNSW);
		
		ArrowView legendNES = addArrow(5, fontColor, 1, 
			new GridPos(0, 0), new GridPos(50, 0));
		legendNES.setX(225);
		legendNES.setY(150);
		parent.addNode(legendNES);
		
		ArrowView legendESW = addArrow(5, fontColor, 1, 
			new GridPos(0, 0), new GridPos(0, 50));
		legendESW.setX(150);
		legendESW.setY(225);
		parent.addNode(legendESW);
		
		ArrowView legendSWN = addArrow(5, fontColor, 1, 
			new GridPos(50, 0), new GridPos(0, 0));
		legendSWN.setX(25);
		legendSWN.setY(150);
		parent.addNode(legendSWN);
	}
}
