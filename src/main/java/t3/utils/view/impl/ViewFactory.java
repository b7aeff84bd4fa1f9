/*
 * Builds the concrete ASCII diagram elements for one presenter. Each newX method constructs an
 * element and passes it through attachContext, which sets this factory's presenter on it before
 * returning it. The abstract create methods inherited from the base factory delegate to these
 * typed constructors, so callers holding only the base type still receive the ASCII classes. Node
 * constructors take the parent diagram node they belong to. Adding the element to a container is
 * left to the caller, as ViewBuilder's add methods do after calling these constructors.
 */
package t3.utils.view.impl;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeVisitor;
import t3.utils.explain.model.PlanPresenter;
import t3.utils.explain.model.RootNodeList;
import t3.utils.explain.model.ViewFactoryBase;
import t3.utils.explain.model.ViewRenderer;
import t3.utils.explain.model.WidgetHost;
import t3.utils.explain.ascii.ArrowNode;
import t3.utils.explain.ascii.CountLabel;
import t3.utils.explain.ascii.DurationLabel;
import t3.utils.explain.ascii.IOTargetNode;
import t3.utils.explain.ascii.NameLabel;
import t3.utils.explain.ascii.PipelineNode;
import t3.utils.explain.ascii.StageNode;
import t3.utils.explain.ascii.TextLabel;
import t3.utils.explain.ascii.TotalTimeNode;
import t3.utils.explain.model.nodes.ArrowNodeBase;
import t3.utils.explain.model.nodes.CountNode;
import t3.utils.explain.model.nodes.DocumentNode;
import t3.utils.explain.model.nodes.DurationNode;
import t3.utils.explain.model.nodes.ExplainNodeBase;
import t3.utils.explain.model.nodes.IconNodeBase;
import t3.utils.explain.model.nodes.RootNode;
import t3.utils.explain.model.nodes.TextNode;
import t3.utils.explain.model.nodes.IOTargetNodeBase;

/**
 * Standard element factory to be used in a given context.
 */
public class ViewFactory extends ViewFactoryBase {

/**
 * The base constructor stores the presenter, and attachContext later copies it into each element
 * this factory builds.
 */
public ViewFactory(PlanPresenter presenter) {
	super(presenter);
}

/**
 * TooltipTextView skips building its text view when the parent composite is null.
 */
public TooltipTextView newTextWidget(Composite parent) {
	return attachContext(new TooltipTextView(parent));
}

/**
 * Canvas, section and renderer elements take no parent node; only the presenter is attached.
 */
public TextCanvas newTextCanvas() {
	return attachContext(new TextCanvas());
}

public PlainSection newPlainSection() {
	return attachContext(new PlainSection());
}

public QueryResultView newQueryResultView() {
	return attachContext(new QueryResultView());
}

public ArrowNode newArrowNode(DiagramNode parent) {
	return attachContext(new ArrowNode(parent));
}

public CountLabel newCountLabel(DiagramNode parent) {
	return attachContext(new CountLabel(parent));
}

public DurationLabel newDurationLabel(DiagramNode parent) {
	return attachContext(new DurationLabel(parent));
}

public NameLabel newNameLabel(DiagramNode parent) {
	return attachContext(new NameLabel(parent));
}

public IOTargetNode newIOTargetNode(DiagramNode parent) {
	return attachContext(new IOTargetNode(parent));
}

public TextLabel newTextLabel(DiagramNode parent) {
	return attachContext(new TextLabel(parent));
}

public PipelineNode newPipelineNode(DiagramNode parent) {
	return attachContext(new PipelineNode(parent));
}

public TotalTimeNode newTotalTimeNode(DiagramNode parent) {
	return attachContext(new TotalTimeNode(parent));
}

public StageNode newStageNode(DiagramNode parent) {
	return attachContext(new StageNode(parent));
}

// implementations of the abstract factory methods

@Override
public DocumentNode createStageNode(DiagramNode parent) {
	// The mapping from abstract node kinds to ASCII classes is fixed here: a stage becomes a
	// StageNode, a result a TotalTimeNode, and a root a PipelineNode.
	return newStageNode(parent);
}

@Override
public ExplainNodeBase createResultNode(DiagramNode parent) {
	return newTotalTimeNode(parent);
}

@Override
public RootNode createRootNode(DiagramNode parent) {
	return newPipelineNode(parent);
}

@Override
public TextNode createTextNode(DiagramNode parent) {
	return newTextLabel(parent);
}

@Override
public IOTargetNodeBase createIOTargetNode(DiagramNode parent) {
	return newIOTargetNode(parent);
}

@Override
public IconNodeBase createIconNode(DiagramNode parent) {
	// Icon nodes are built as NameLabel, which matches ViewBuilder.addIcon storing the icon text
	// as a label.
	return newNameLabel(parent);
}

@Override
public DurationNode createDurationNode(DiagramNode parent) {
	return newDurationLabel(parent);
}

@Override
public CountNode createCountNode(DiagramNode parent) {
	return newCountLabel(parent);
}

@Override
public ArrowNodeBase createArrowNode(DiagramNode parent) {
	return newArrowNode(parent);
}

@Override
public RootNodeList createRootNodeList() {
	return newPlainSection();
}

@Override
public NodeVisitor createVisitor() {
	// The visitor is a TextCanvas, the same type LineView expects as its origin.
	return newTextCanvas();
}

@Override
public ViewRenderer createRenderer() {
	// QueryResultView reaches this factory through the ViewFactory cast in ViewBuilder.getFactory,
	// so it works only while the presenter's factory is of this class.
	return newQueryResultView();
}

@Override
public WidgetHost createWidget(Composite parent) {
	return newTextWidget(parent);
}

}
