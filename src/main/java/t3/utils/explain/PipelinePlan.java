/*
 * Builds the root node by chaining the plan's "stages" list through ExplainDocument.chain, with no
 * extra top node.
 */
package t3.utils.explain;

import org.bson.Document;

/**
 * Обход плана пайпа
 */
class PipelinePlan extends ExplainDocument {

  PipelinePlan(Document plan, ExplainContext context) {

    super(plan);
    setRootStage(chain(plan.getList("stages", Document.class), context, null));
  }

}
