package t3.utils.view.impl;

import t3.utils.explain.ExplainDocument;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.GridPos;
import t3.utils.explain.model.RootNodeList;
import t3.utils.explain.model.TextDescription;
import t3.utils.explain.model.ViewRenderer;
import t3.utils.explain.ascii.ArrowNode;
import t3.utils.explain.ascii.CountLabel;
import t3.utils.explain.ascii.PipelineNode;
import t3.utils.explain.ascii.TotalTimeNode;

/**
 * Renderer which draws the result line of the execution diagram.
 */
public class QueryResultView extends ViewRenderer implements ViewBuilder {

@Override
public void render(RootNodeList container) {
	ExplainDocument ed = getPresenter().getResult();
	NodeHandle root = ed.getRootStage();

	// a negative count means that it is unknown
	final long documents = root.getReturned();
	
	TotalTimeNode option = addResult(
			ed.isFailed() ? "Failure" : "Result");
	container.addNode(option);
	
	// next comes an arrow and the result box
	ArrowNode arr = addArrow(
			new GridPos(option.getWidth() + 6, 1),
			new GridPos(option.getWidth() - 2, 1)
		);
	arr.setDescription(new TextDescription("Query result", "The produced documents are returned as a result of the query"));
	container.addNode(arr);
	
	// The pipeline starts just after the arrow, overlapping it by three columns; e.g. widths 8 and
	// 12 give 17.
	final int baseX = option.getWidth() + arr.getWidth() - 3;
	
	// add the pipeline
	PipelineNode pipeline = addPipeline(root);
	pipeline.setX(baseX);
	container.addNode(pipeline);
	
	if (documents >= 0) {
		CountLabel count = addCount(documents);
		count.setDescription(new TextDescription("Document count", String.format("%d document(s)", documents)));
		// The count sits on row 0 ending right where the pipeline begins, above the arrow.
		count.setX(baseX - count.getWidth());
		count.setY(0);
		container.addNode(count);
	}
}

@Override
public void addScrollableText(DiagramNode node) {
	// nodes are added to the container explicitly while rendering
}

@Override
public DiagramNode getParentRegion() {
	// nodes of the result line have no parent region
	return null;
}

}
