/*
 * Lays out one plan node as a subtree of the diagram, with each child result getting its own
 * StagesFigure through addStages. layoutStages places the node's stages in a row joined by count
 * arrows. A stage with an I/O target gets a box below it, linked by an L-shaped or zigzag arrow
 * with an optional byte label. Child figures are then stacked in an indented column, each joined
 * by a count arrow, and the last stage is made taller if those arrows need room. Created views
 * wait in per-kind lists and are handed to addScrollableText only once every position and size is
 * final. The figure itself paints nothing and reports no hits.
 */
package t3.utils.plan.draw.element;

import t3.utils.explain.model.NodeState;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;

import app.utils.TextUtils2;
import t3.utils.explain.ExplainStage;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.GridPos;
import t3.utils.explain.model.TextDescription;
import t3.utils.explain.model.nodes.RootNode;
import t3.utils.explain.ui.PlanView;

public class StagesFigure extends RootNode implements PlanView
{
	public StagesFigure(DiagramNode parent)
	{
		super(parent);
	}

	@Override
	public void paint(GC gc)
	{
	}
	
	// stages are laid out left to right, child results are stacked to the right of the last stage
	public void layoutStages(NodeHandle root)
	{
		List<? extends NodeHandle> children = root.getChildren();
		
		// x is the left edge for the next element in the row; halfH is the lowest bottom reached
		// by the stages and their I/O boxes.
		int x = 0;
		int halfH = 0;
		
		// Ends as the width of the widest child figure, which the total width includes.
		int lastWidth = 0;
		
		List<StageView> stageViews = new ArrayList<StageView>();
		List<IOTargetView> predicateViews = new ArrayList<IOTargetView>();
		List<ArrowView> camViews = new ArrayList<ArrowView>();
		List<ArrowView> camViewsIter = new ArrayList<ArrowView>();
		List<CountView> nViews = new ArrayList<CountView>();
		List<LabelView> qViews = new ArrayList<LabelView>();
		List<StagesFigure> childrenResultViews = new ArrayList<StagesFigure>();
		
		// These survive the loop; the height adjustment after the children uses the values last
		// assigned to them.
		StageView stage = null;
		ArrowView camView = null;
		IOTargetView predicate = null;
		ArrowView camViewIter = null;
		
		final List<? extends ExplainStage> nodeStages = root.getViews();
		
		for (int i = 0; i < nodeStages.size(); i++)
		{
			ExplainStage nodeStage = nodeStages.get(i);
			
			long stageCount = nodeStage.getRowCount();
			
			// The first stage starts at x 0 with no incoming arrow; each later stage is preceded
			// by an arrow carrying that stage's row count.
			if (i > 0)
			{
				ArrowView ca = addCountArrow(stageCount, new GridPos(getCharWidth() * 10, 0), new GridPos(0, 0));
				ca.setX(x);			
				ca.setY(getCharHeight() - ca.getArrowSize() / 2);
				ca.setDescription(new TextDescription("Stage execution step", "This arrow indicates processing of the documents within the same stage"));
				camViews.add(ca);
				
				// Negative row counts get no label; stage still refers to the previous stage here,
				// so the label takes that stage's y.
				if (stageCount >= 0)
				{
					CountView countView = addCount(stageCount);
					
					countView.setX(ca.getRight() - countView.getWidth() - getCharWidth());
					countView.setY(stage.getY() - ca.getLineWidth() / 2);
					countView.setDescription(new TextDescription("Documents examined", String.format("%d document(s)", stageCount)));
					nViews.add(countView);
				}

				// The next stage begins where this arrow ends.
				x = ca.getRight();
				halfH = Math.max(halfH, ca.getBottom());
			}
			
			stage = addStage(nodeStage);
			
			stage.setX(x);
			stage.setY(0);
			stageViews.add(stage);

			ExplainTemplate template = nodeStage.getIoTarget();
			
			if (template != null)
			{
				// Both sizes come from the stage width: a 120-pixel stage with 8-pixel characters
				// passes 120 - 48 = 72 and 240.
				predicate = addIOTarget(template, stage.getWidth() - getCharWidth() * 6, stage.getWidth() * 2);

				// A target box wider than its stage widens the stage, so the box is never wider
				// than the stage above it.
				if (stage.getWidth() < predicate.getWidth())
					stage.setWidth(predicate.getWidth());  
				
				// The box is centred under the stage: stage x 200 and width 160 with a 120-wide
				// box give box x 220.
				predicate.setX(stage.getX() + (stage.getWidth() - predicate.getWidth()) / 2);
				// Two character heights between stage and box leave room for the I/O arrow and
				// byte label.
				predicate.setY(stage.getBottom() + getCharHeight() * 2);
				predicateViews.add(predicate);
				
				// These become the I/O operation count and byte estimate in the description; a
				// negative value suppresses the matching label.
				long totalVersions = template.getMinVersion();
				long totalChanges = template.getMaxVersion(); 

				// Random access gets a four-point zigzag arrow; the other branch draws a
				// three-point L.
				if (nodeStage.isRandomAccess())
				{
					// The zigzag drops half the gap, runs across two thirds of the box width less
					// two characters, then drops past the box top by a character height plus the
					// count's digit count; with a 32 gap, a 136 box and 8-pixel characters, it
					// turns at y 16 and x 80.
					camViewIter = addCountArrow(totalVersions, new GridPos(0, 0), new GridPos(0, (predicate.getY() - stage.getBottom()) / 2), 
							new GridPos((predicate.getWidth() - 2 * getCharWidth()) * 2 / 3, (predicate.getY() - stage.getBottom()) / 2), new GridPos((predicate.getWidth() - 2 * getCharWidth()) * 2 / 3, predicate.getY() - stage.getBottom() + getCharHeight() + digitCount(totalVersions)));
					
					// The arrow starts at the stage bottom, two characters in from the box's left
					// edge.
					camViewIter.setX(predicate.getX() + 2 * getCharWidth());
					camViewIter.setY(stage.getBottom());
					camViewIter.setDescription(new TextDescription("Random I/O operation", String.format("The zigzag arrow indicates that the target %s is accessed in random order", template.getType().toLowerCase())));
					
					// The description is attached only together with a byte label, so with a
					// negative byte count neither is added.
					if (totalVersions >= 0)
					{
						TextDescription desc = new TextDescription("I/O operation count", String.format("%d I/O operation(s)%s", totalVersions, totalChanges >= 0 ? String.format(", estimated %d byte(s)", totalChanges) : ""));
						
						if (totalChanges >= 0)
						{
							LabelView qView = addLabel(TextUtils2.formatBytes(totalChanges));
							
							// x pulls back from the arrow's right edge by half of arrow size minus
							// line width, then adds a character; y centres one text line in the
							// gap between stage and box.
							qView.setX(camViewIter.getRight() - (camViewIter.getArrowSize() - camViewIter.getLineWidth()) / 2 + getCharWidth());
							qView.setY((stage.getBottom() + predicate.getY() - getCharHeight()) / 2);
							qView.setDescription(desc);
							qViews.add(qView);
						}
					}
				}
				else
				{
					
					// If the span needed for the count's digits exceeds the box's horizontal run,
					// the box is widened until the run equals it: span 60 with 8-pixel characters
					// gives (60 + 24 + 16) * 2 = 200, and 100 - 24 - 16 = 60.
					int requiredExpansion = ArrowView.arrowSpan(digitCount(totalVersions));
					
					if (requiredExpansion > predicate.getWidth() / 2 - 3 * getCharWidth() - 16)
					{
						predicate.setWidth((requiredExpansion + 3 * getCharWidth() + 16) * 2);

						if (stage.getWidth() < predicate.getWidth())
							stage.setWidth(predicate.getWidth());  
						
						predicate.setX(stage.getX() + (stage.getWidth() - predicate.getWidth()) / 2);
					}
					
					// The L drops to half a character height plus 16 below the box top, then runs
					// right by width / 2 - 3 characters - 16.
					camViewIter = addCountArrow(totalVersions, new GridPos(0, 0), new GridPos(0, predicate.getY() - stage.getBottom() + getCharHeight() / 2 + 16), 
							new GridPos(predicate.getWidth() / 2 - 3 * getCharWidth() - 16, predicate.getY() - stage.getBottom() + getCharHeight() / 2 + 16));
					
					camViewIter.setX(predicate.getX() + 2 * getCharWidth());
					camViewIter.setY(stage.getBottom());
					camViewIter.setDescription(new TextDescription("Sequential I/O operation", String.format("The L-shaped arrow indicates that the target %s is accessed sequentially", template.getType().toLowerCase())));
					
					if (totalVersions >= 0)
					{
						TextDescription desc = new TextDescription("I/O operation count", String.format("%d I/O operation(s)%s", totalVersions, totalChanges >= 0 ? String.format(", estimated %d byte(s)", totalChanges) : ""));
						
						if (totalChanges >= 0)
						{
							LabelView qView = addLabel(TextUtils2.formatBytes(totalChanges));
							
							// The label sits one character right of the arrow's vertical leg, at
							// the same height as in the zigzag case.
							qView.setX(camViewIter.getX() + camViewIter.getLineWidth() + getCharWidth());
							qView.setY((stage.getBottom() + predicate.getY() - getCharHeight()) / 2);
							qView.setDescription(desc);
							qViews.add(qView);
						}
					}
				}
				// Both branches register their arrow and keep it as camView, which the height
				// adjustment may shift down.
				camViews.add(camViewIter);
	
				camView = camViewIter;
				
				x = stage.getRight();
				
				for (int ii = 0; ii < qViews.size(); ii++)
					x = Math.max(stage.getRight(), stage.getRight() + qViews.get(ii).getCharWidth());
				
				// The I/O box lies below the stage, so its bottom sets the row height.
				halfH = Math.max(halfH, predicate.getBottom());
			}
			else
			{
				// Without a target, the stage alone decides the next x and the height.
				x = stage.getRight();
				halfH = Math.max(halfH, stage.getBottom());
			}
		}

		// y tracks the bottom of the last placed child; y1 is the vertical midpoint of the next
		// child's arrow, starting one character height down like the stage arrows.
		int y = 0;
		
		int y1 = getCharHeight();
		ArrowView resultCamView = null;
		
		// The indent grows with the child count so each arrow gets its own column: 3 children with
		// 8-pixel characters give (12 + 6) * 8 = 144.
		int nestingLevelIndent = children.isEmpty() ? 0 : (4 * children.size() + 6) * getCharWidth();
		
		for (int i = 0; i < children.size(); i++)
		{
			NodeHandle result = children.get(i);
			
			long resultCount = result.getReturned();
			
			final StagesFigure resultView = addStages(result);

			resultView.setX(x + nestingLevelIndent);
			// Children after the first are separated by two character heights.
			resultView.setY(i == 0 ? y : y + getCharHeight() * 2);
			y = resultView.getBottom();
			
			lastWidth = Math.max(lastWidth, resultView.getWidth());
			
			childrenResultViews.add(resultView);
			
			// The first child's arrow is a straight line across the indent; each later one has a
			// vertical leg (4 * i + 3) characters left of the indent's end, so with i 1, indent
			// 144 and 8-pixel characters the leg is at 143 - 56 = 87.
			if (i == 0)
				resultCamView = addCountArrow(resultCount, new GridPos(nestingLevelIndent - 1, 0), new GridPos(0, 0));
			else		
				resultCamView = addCountArrow(resultCount, new GridPos(nestingLevelIndent - 1, resultView.getY() - y1 + getCharHeight()), new GridPos(nestingLevelIndent - 1 - (4 * i + 3) * getCharWidth(), resultView.getY() - y1 + getCharHeight()), new GridPos(nestingLevelIndent - 1 - (4 * i + 3) * getCharWidth(), 0), new GridPos(0, 0));

			// All child arrows start at the same x; y1 grows by at least one character height per
			// child, so their starting points step down.
			resultCamView.setX(x);			
			resultCamView.setY(y1 - resultCamView.getArrowSize() / 2);
			y1 += Math.max(getCharHeight(), resultCamView.getArrowSize());
			resultCamView.setDescription(new TextDescription("Next stage", "This arrow indicates transfer of the documents to the next stage"));
			camViewsIter.add(resultCamView);
			
			// As with stage arrows, a negative count gets no label.
			if (resultCount >= 0)
			{
				CountView countView = addCount(resultCount);
				
				countView.setX(resultCamView.getRight() - countView.getWidth() - getCharWidth());
				countView.setY(resultView.getY() - resultCamView.getLineWidth() / 2);
				countView.setDescription(new TextDescription("Document count", String.format("%d document(s)", resultCount)));
				nViews.add(countView);
			}
		}
		
		// With children present, the last stage is raised to y1 minus the arrow size plus a
		// character height, and its I/O arrow and box move down by the same difference.
		if (resultCamView != null)
		{
			int hh2 = y1 - resultCamView.getArrowSize() + getCharHeight();
			
			if (stage.getHeight() < hh2)
			{
				int diff = hh2 - stage.getHeight();
				
				stage.setHeight(hh2);
				
				if (camView != null)
					camView.setY(camView.getY() + diff);
				
				if (predicate != null)
				{
					predicate.setY(predicate.getY() + diff);
					halfH = Math.max(halfH, predicate.getBottom());
				}
				else
				{
					halfH = Math.max(halfH, stage.getBottom());
				}
			}
		}

		// Width covers the stage row, the child indent and the widest child; height is the greater
		// of the stage row and the child stack.
		setWidth(x + nestingLevelIndent + lastWidth);
		setHeight(Math.max(halfH, y));

		// Views are registered kind by kind in this fixed order, only after all layout is done.
		stageViews.forEach(this::addScrollableText);
		childrenResultViews.forEach(this::addScrollableText);
		predicateViews.forEach(this::addScrollableText);
		camViews.forEach(this::addScrollableText);
		camViewsIter.forEach(this::addScrollableText);
		qViews.forEach(this::addScrollableText);
		nViews.forEach(this::addScrollableText);
	}
	
	/**
	 * Placement happens entirely in layoutStages; layout does nothing and hitsAt always returns
	 * false.
	 */
	@Override
	public void layout(NodeState viewport)
	{
	}

	@Override
	protected boolean hitsAt(NodeState viewport, int localX, int localY)
	{
		return false;
	}
}
