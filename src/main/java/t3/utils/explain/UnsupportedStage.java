package t3.utils.explain;

import java.util.List;

import org.bson.Document;

/**
 * Узел неподдерживаемого плана.
 */
public class UnsupportedStage extends NodeHandle {

  /**
   * Constructs the unsupported plan node.
   *
   * @param context - parsing context.
   * @param plan    - document with plan data.
   */
  public UnsupportedStage(ExplainContext context, Document plan) {

    super(context, plan);

    // Fixed name, whatever the document holds. The single view below is marked default by
    // getViews.
    setName("Not supported");
  }

  /**
   * Возвращает отображение неподдерживаемого узла.
   */
  @Override
  public List createViews() {

    return List.of(new t3.utils.explain.steps.UnsupportedStage(this));
  }
}
