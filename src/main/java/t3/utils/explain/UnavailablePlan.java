package t3.utils.explain;

import org.bson.Document;

/**
 * Оболочка недоступного плана.
 */
class UnavailablePlan extends ExplainDocument {

  /**
   * Constructs the plan wrapper.
   *
   * @param doc     - document with plan data.
   * @param context - parsing context.
   */
  UnavailablePlan(Document doc, ExplainContext context) {

    super(doc);

    // The root is one node built from the whole document, with no children.
    setRootStage(new UnavailableStage(context, doc));
  }

}
