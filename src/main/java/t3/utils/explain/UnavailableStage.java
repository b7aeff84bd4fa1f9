package t3.utils.explain;

import java.util.List;

import org.bson.Document;

/**
 * Узел недоступного плана.
 */
public class UnavailableStage extends NodeHandle {

  /**
   * Constructs the unavailable plan node.
   *
   * @param context - parsing context.
   * @param plan    - document with plan data.
   */
  public UnavailableStage(ExplainContext context, Document plan) {

    super(context, plan);

    // Fixed name, whatever the document holds. The single view is marked default by getViews.
    setName("Unavailable");
  }

  @Override
  public List createViews() {

    return List.of(new t3.utils.explain.steps.UnavailableStage(this));
  }
}
