package t3.utils.explain.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeVisitor;
import t3.utils.explain.model.PlanPresenter;
import t3.utils.explain.model.RootNodeList;
import t3.utils.explain.model.ViewFactoryBase;
import t3.utils.explain.model.ViewRenderer;
import t3.utils.explain.model.WidgetHost;
import t3.utils.explain.model.nodes.ArrowNodeBase;
import t3.utils.explain.model.nodes.CountNode;
import t3.utils.explain.model.nodes.DocumentNode;
import t3.utils.explain.model.nodes.DurationNode;
import t3.utils.explain.model.nodes.ExplainNodeBase;
import t3.utils.explain.model.nodes.IconNodeBase;
import t3.utils.explain.model.nodes.RootNode;
import t3.utils.explain.model.nodes.TextNode;
import t3.utils.explain.model.nodes.IOTargetNodeBase;
import t3.utils.plan.draw.element.LabelView;
import t3.utils.plan.draw.element.ArrowView;
import t3.utils.plan.draw.element.CountView;
import t3.utils.plan.draw.element.DurationView;
import t3.utils.plan.draw.element.StageView;
import t3.utils.plan.draw.element.IOTargetView;
import t3.utils.plan.draw.element.StagesFigure;
import t3.utils.plan.draw.element.IconView;
import t3.utils.plan.draw.element.ResultView;

/**
 * Each create method registers the new element with the base factory before returning it. The
 * overrides connect the abstract model node kinds to these SWT elements.
 */
public class FigureFactory extends ViewFactoryBase
{
// facade to SWT-based interfaces
	
	public FigureFactory(PlanPresenter presenter)
	{
		super(presenter);
	}
	
	public IOTargetView createPredicate(DiagramNode parent)
	{
		return attachContext(new IOTargetView(parent));
	}
	
	public DurationView createBracket(DiagramNode parent)
	{
		return attachContext(new DurationView(parent));
	}

	public StageView createPositioned(DiagramNode parent)
	{
		return attachContext(new StageView(parent));
	}
	
	public IconView createDetailNode(DiagramNode parent)
	{
		return attachContext(new IconView(parent));
	}
	
	public ArrowView createArrow(DiagramNode parent)
	{
		return attachContext(new ArrowView(parent));
	}
	
	public StagesFigure createStagesFigure(DiagramNode parent)
	{
		return attachContext(new StagesFigure(parent));
	}
	
	public CountView createCountLabel(DiagramNode parent)
	{
		return attachContext(new CountView(parent));
	}

	public LabelView createTextLabel(DiagramNode parent)
	{
		return attachContext(new LabelView(parent));
	}
	
	public ResultView createBox(DiagramNode parent)
	{
		return attachContext(new ResultView(parent));
	}
	
	
	
	public ExplainCanvas createHeader(Composite parent)
	{
		return attachContext(new ExplainCanvas(parent));
	}
	
	public CanvasFigure createCanvas()
	{
		return attachContext(new CanvasFigure());
	}
	
	public PlanRoot createRoot()
	{
		return attachContext(new PlanRoot());
	}
	
	public QueryResultFigure createResult()
	{
		return attachContext(new QueryResultFigure());
	}

	@Override
	public DocumentNode createStageNode(DiagramNode parent)
	{
		// Stage nodes are StageView elements.
		return createPositioned(parent);
	}
	
	@Override
	public ExplainNodeBase createResultNode(DiagramNode parent)
	{
		// Result nodes are ResultView boxes.
		return createBox(parent);
	}

	@Override
	public RootNode createRootNode(DiagramNode parent)
	{
		// Root nodes are StagesFigure elements.
		return createStagesFigure(parent);
	}

	@Override
	public TextNode createTextNode(DiagramNode parent)
	{
		return createTextLabel(parent);
	}

	@Override
	public IOTargetNodeBase createIOTargetNode(DiagramNode parent)
	{
		// I/O target nodes are IOTargetView elements.
		return createPredicate(parent);
	}

	@Override
	public IconNodeBase createIconNode(DiagramNode parent)
	{
		// Icon nodes are IconView elements.
		return createDetailNode(parent);
	}

	@Override
	public DurationNode createDurationNode(DiagramNode parent)
	{
		// Duration nodes are DurationView elements.
		return createBracket(parent);
	}
	
	@Override
	public CountNode createCountNode(DiagramNode parent)
	{
		// Count nodes are CountView elements.
		return createCountLabel(parent);
	}

	@Override
	public ArrowNodeBase createArrowNode(DiagramNode parent)
	{
		// Arrow nodes are ArrowView elements.
		return createArrow(parent);
	}

	@Override
	public RootNodeList createRootNodeList()
	{
		// The root node list must be a PlanRoot, because CanvasFigure.begin casts to it.
		return createRoot();
	}

	@Override
	public NodeVisitor createVisitor()
	{
		// The visitor must be a CanvasFigure, because PositionedFigure.getOwner casts its
		// origin to it.
		return createCanvas();
	}

	@Override
	public ViewRenderer createRenderer()
	{
		return createResult();
	}

	@Override
	public WidgetHost createWidget(Composite parent)
	{
		// The widget must be an ExplainCanvas, because CanvasFigure.getRootView casts to it.
		return createHeader(parent);
	}

}
