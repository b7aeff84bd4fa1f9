package t3.utils.view.impl;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.GridPos;
import t3.utils.explain.model.PlanPresenter;
import t3.utils.explain.ascii.ArrowNode;
import t3.utils.explain.ascii.CountLabel;
import t3.utils.explain.ascii.DurationLabel;
import t3.utils.explain.ascii.IOTargetNode;
import t3.utils.explain.ascii.NameLabel;
import t3.utils.explain.ascii.PipelineNode;
import t3.utils.explain.ascii.StageNode;
import t3.utils.explain.ascii.TextLabel;
import t3.utils.explain.ascii.TotalTimeNode;

/**
 * Interface to a builder of diagram nodes.
 */
public interface ViewBuilder {

/**
 * Returns the presenter associated with the current instance.
 *
 * @return associated presenter.
 */
PlanPresenter getPresenter();

/**
 * Adds a node to the current context.
 *
 * @param node new node to place into the diagram.
 */
void addScrollableText(DiagramNode node);

/**
 * Returns the parent node to be associated with a new one.
 *
 * @return parent node for item elements.
 */
DiagramNode getParentRegion();

/**
 * Returns the current factory to be used for node construction.
 *
 * @return factory associated with the current document view.
 */
default ViewFactory getFactory() {
	// The presenter's factory must be a ViewFactory; any other factory fails this cast at runtime.
	return (ViewFactory) getPresenter().getFactory();
}

/**
 * Inline method to create a new arrow node and to pre-configure it with the initial settings.
 * @param path node path.
 * @return instance of an arrow node which has been created.
 */
default ArrowNode addArrow(GridPos... path) {
	// Each add method creates through the factory, so the node already carries the presenter, then
	// configures it and only then registers it with addScrollableText.
	ArrowNode result = getFactory().newArrowNode(getParentRegion());
	// set node value appropriately
	result.setPath(path);
	// add node to the current context
	addScrollableText(result);
	// return the node object
	return result;
}

/**
 * Inline method to create a new number node and to pre-configure it with the initial settings.
 * @param count number to be stored in the new node.
 * @return instance of a number node which has been created.
 */
default CountLabel addCount(long count) {
	CountLabel result = getFactory().newCountLabel(getParentRegion());
	// set node value appropriately
	result.setCount(count);
	// add node to the current context
	addScrollableText(result);
	// return the node object
	return result;
}

/**
 * Inline method to create a new long value node and to pre-configure it with the initial settings.
 * @param duration long value to be stored in the new node.
 * @return instance of a long value node which has been created.
 */
default DurationLabel addDuration(long duration) {
	DurationLabel result = getFactory().newDurationLabel(getParentRegion());
	// set node value appropriately
	result.setDuration(duration);
	// add node to the current context
	addScrollableText(result);
	// return the node object
	return result;
}

/**
 * Inline method to create a new icon label and to pre-configure it with the initial settings.
 * @param icon text of the icon to be stored in the new node.
 * @return instance of an icon label which has been created.
 */
default NameLabel addIcon(String icon) {
	NameLabel result = getFactory().newNameLabel(getParentRegion());
	// set node value appropriately
	result.setLabel(icon);
	// add node to the current context
	addScrollableText(result);
	// return the node object
	return result;
}

/**
 * Inline method to create a new I/O target box and to pre-configure it with the initial settings.
 * @param target I/O target shown by the new node.
 * @param minWidth least width of the box.
 * @param maxWidth width the target's display name is cut to fit.
 * @return instance of an I/O target node which has been created.
 */
default IOTargetNode addIOTarget(ExplainTemplate target, int minWidth, int maxWidth) {
	IOTargetNode result = getFactory().newIOTargetNode(getParentRegion());
	// The target is assigned before sizing so the explicit widths are the last word on size.
	result.setOperator(target);
	// set node size appropriately
	result.layoutTitle(minWidth, maxWidth);
	// add node to the current context
	addScrollableText(result);
	// return the node object
	return result;
}

/**
 * Inline method to create a new label and to pre-configure it with the initial settings.
 * @param text text to use as the label text.
 * @return instance of a label node which has been created.
 */
default TextLabel addLabel(String text) {
	TextLabel result = getFactory().newTextLabel(getParentRegion());
	// set node value appropriately
	result.setText(text);
	// add node to the current context
	addScrollableText(result);
	// return the node object
	return result;
}

/**
 * Inline method to create a new stage container and to pre-configure it with the initial settings.
 * @param stage associated stage.
 * @return instance of a stage node which has been created.
 */
default PipelineNode addPipeline(NodeHandle stage) {
	// The stage handle lays out its stages into the new node before registration, so the
	// registered node is already populated.
	var result = getFactory().newPipelineNode(getParentRegion());
	// set node value appropriately
	result.layoutStages(stage);
	// add node to the current context
	addScrollableText(result);
	// return the node object
	return result;
}

/**
 * Inline method to create a new status and to pre-configure it with the initial settings.
 * @param label status label to be stored in the new node.
 * @return instance of a status node which has been created.
 */
default TotalTimeNode addResult(String label) {
	TotalTimeNode result = getFactory().newTotalTimeNode(getParentRegion());
	// set node text appropriately
	result.setText(label);
	// add node to the current context
	addScrollableText(result);
	// return the node object
	return result;
}

/**
 * Inline method to create a new stage node and to pre-configure it with the initial settings.
 * @param stage stage to be shown by the new node.
 * @return instance of a stage node which has been created.
 */
default StageNode addStage(ExplainStage stage) {
	StageNode result = getFactory().newStageNode(getParentRegion());
	// set node stage appropriately
	result.setDocument(stage);
	// add node to the current context
	addScrollableText(result);
	// return the node object
	return result;
}

}
