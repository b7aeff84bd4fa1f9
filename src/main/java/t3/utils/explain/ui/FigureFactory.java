/*
 * Builds the SWT-side objects that the diagram model asks for through its factory methods. Each
 * create method constructs an object and passes it through attachContext before returning it. The
 * overridden create…Node methods map each abstract model node kind to one concrete view.
 * createRootNodeList, createVisitor, createRenderer and createWidget supply the root list, the
 * canvas painter, the result renderer and the canvas widget. These choices must stay consistent:
 * CanvasFigure casts the presenter's root nodes and widget, and PositionedFigure casts its origin,
 * so replacing one returned type with another breaks those casts at run time.
 */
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

public class FigureFactory extends ViewFactoryBase
{
// facade to SWT-based interfaces
	
	public FigureFactory(PlanPresenter presenter)
	{
		super(presenter);
	}
	
	public IOTargetView createIOTargetView(DiagramNode parent)
	{
		// Every object made in this class goes through attachContext; a view built directly with
		// new skips that step.
		return attachContext(new IOTargetView(parent));
	}
	
	public DurationView createDurationView(DiagramNode parent)
	{
		return attachContext(new DurationView(parent));
	}

	public StageView createStageView(DiagramNode parent)
	{
		return attachContext(new StageView(parent));
	}
	
	public IconView createIconView(DiagramNode parent)
	{
		return attachContext(new IconView(parent));
	}
	
	public ArrowView createArrowView(DiagramNode parent)
	{
		return attachContext(new ArrowView(parent));
	}
	
	public StagesFigure createStagesFigure(DiagramNode parent)
	{
		return attachContext(new StagesFigure(parent));
	}
	
	public CountView createCountView(DiagramNode parent)
	{
		return attachContext(new CountView(parent));
	}

	public LabelView createLabelView(DiagramNode parent)
	{
		return attachContext(new LabelView(parent));
	}
	
	public ResultView createResultView(DiagramNode parent)
	{
		return attachContext(new ResultView(parent));
	}
	
	
	
	/**
	 * Unlike the view methods above, this one takes an SWT Composite as its parent instead of a
	 * DiagramNode.
	 */
	public ExplainCanvas createExplainCanvas(Composite parent)
	{
		return attachContext(new ExplainCanvas(parent));
	}
	
	/**
	 * CanvasFigure, PlanRoot and QueryResultFigure take no parent, so attachContext is the only
	 * setup they get here.
	 */
	public CanvasFigure createCanvasFigure()
	{
		return attachContext(new CanvasFigure());
	}
	
	public PlanRoot createPlanRoot()
	{
		return attachContext(new PlanRoot());
	}
	
	public QueryResultFigure createQueryResultFigure()
	{
		return attachContext(new QueryResultFigure());
	}

	@Override
	public DocumentNode createStageNode(DiagramNode parent)
	{
		// Stage nodes are StageView elements.
		return createStageView(parent);
	}
	
	@Override
	public ExplainNodeBase createResultNode(DiagramNode parent)
	{
		// Result nodes are ResultView boxes.
		return createResultView(parent);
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
		// Text nodes are LabelView elements.
		return createLabelView(parent);
	}

	@Override
	public IOTargetNodeBase createIOTargetNode(DiagramNode parent)
	{
		// I/O target nodes are IOTargetView elements.
		return createIOTargetView(parent);
	}

	@Override
	public IconNodeBase createIconNode(DiagramNode parent)
	{
		// Icon nodes are IconView elements.
		return createIconView(parent);
	}

	@Override
	public DurationNode createDurationNode(DiagramNode parent)
	{
		// Duration nodes are DurationView elements.
		return createDurationView(parent);
	}
	
	@Override
	public CountNode createCountNode(DiagramNode parent)
	{
		// Count nodes are CountView elements.
		return createCountView(parent);
	}

	@Override
	public ArrowNodeBase createArrowNode(DiagramNode parent)
	{
		// Arrow nodes are ArrowView elements.
		return createArrowView(parent);
	}

	@Override
	public RootNodeList createRootNodeList()
	{
		// The root node list must be a PlanRoot, because CanvasFigure.begin casts to it.
		return createPlanRoot();
	}

	@Override
	public NodeVisitor createVisitor()
	{
		// The visitor must be a CanvasFigure, because PositionedFigure.getOwner casts its
		// origin to it.
		return createCanvasFigure();
	}

	@Override
	public ViewRenderer createRenderer()
	{
		// The renderer is a QueryResultFigure, whose render method lays out the top-level result
		// box, arrow, stages and count.
		return createQueryResultFigure();
	}

	@Override
	public WidgetHost createWidget(Composite parent)
	{
		// The widget is an ExplainCanvas, because CanvasFigure.getRootView casts the presenter's
		// widget to that type.
		return createExplainCanvas(parent);
	}

}
