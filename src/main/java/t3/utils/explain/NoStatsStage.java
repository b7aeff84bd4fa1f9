/*
 * Abstract node base that adds nothing to NodeHandle; subclasses still implement createViews.
 */
package t3.utils.explain;

import org.bson.Document;

public abstract class NoStatsStage extends NodeHandle {

  protected NoStatsStage(ExplainContext context, Document doc) {

    super(context, doc);
  }
}
