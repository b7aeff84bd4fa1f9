package t3.utils.explain.model;

import org.eclipse.swt.widgets.Composite;

import t3.utils.view.impl.ViewFactory;
import t3.utils.explain.model.nodes.ArrowNodeBase;
import t3.utils.explain.model.nodes.CountNode;
import t3.utils.explain.model.nodes.DocumentNode;
import t3.utils.explain.model.nodes.DurationNode;
import t3.utils.explain.model.nodes.ExplainNodeBase;
import t3.utils.explain.model.nodes.IconNodeBase;
import t3.utils.explain.model.nodes.RootNode;
import t3.utils.explain.model.nodes.TextNode;
import t3.utils.explain.model.nodes.IOTargetNodeBase;
import t3.utils.explain.ui.FigureFactory;

/**
 * Base class of an element factory context.
 * Most of the functionality is provided through client implementation.
 */
public abstract class ViewFactoryBase extends ViewOwner {

public ViewFactoryBase(PlanPresenter presenter) {
	setPresenter(presenter);
}

/**
 * Finish element initialization.
 * @param view element to prepare a context for.
 */
protected <V extends ViewOwner> V attachContext(V view) {
	// Every element gets this factory's presenter, so one tree never mixes presenters.
	view.setPresenter(getPresenter());
	return view;
}

/**
 * Each abstract creator below is bound to a presenter-specific element by the concrete factory.
 * the names map to node types only through the subclass.
 */
public abstract WidgetHost createWidget(Composite parent);

public abstract ViewRenderer createRenderer();

public abstract NodeVisitor createVisitor();

public abstract RootNodeList createRootNodeList();

public abstract ArrowNodeBase createArrowNode(DiagramNode parent);

public abstract CountNode createCountNode(DiagramNode parent);

public abstract DurationNode createDurationNode(DiagramNode parent);

public abstract IconNodeBase createIconNode(DiagramNode parent);

public abstract IOTargetNodeBase createIOTargetNode(DiagramNode parent);

public abstract TextNode createTextNode(DiagramNode parent);

public abstract RootNode createRootNode(DiagramNode parent);

public abstract ExplainNodeBase createResultNode(DiagramNode parent);

public abstract DocumentNode createStageNode(DiagramNode parent);

/**
 * Creates a {@link ViewFactory} bound to the given presenter.
 */
public static ViewFactory newViewFactory(PlanPresenter presenter) {
	return new ViewFactory(presenter);
}

/**
 * Creates a {@link FigureFactory} bound to the given presenter.
 */
public static FigureFactory newFigureFactory(PlanPresenter presenter) {
	return new FigureFactory(presenter);
}

/**
 * Creates the default factory, which is a {@link FigureFactory}.
 */
public static ViewFactoryBase newDefaultFactory(PlanPresenter presenter) {
	// Callers asking for the default always get a FigureFactory, never a ViewFactory.
	return newFigureFactory(presenter);
}

}
