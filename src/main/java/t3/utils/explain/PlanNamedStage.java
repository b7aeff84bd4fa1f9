/*
 * Base for a named plan step. It takes its node name from the given stage name and reads nReturned
 * and executionTimeMillisEstimate from its document.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import app.utils.MongoUtils;

public abstract class PlanNamedStage extends NodeHandle {

  private final String stageName;

  protected PlanNamedStage(ExplainContext context, String stageName, Document doc) {

    super(context, doc);
    setName(stageName);

    // Each value is read as a Number, so int and long encodings both work. A missing field gives
    // the -1L default.
    setReturned(((Number) MongoUtils.getEmbeddedOrDefault(doc, List.of("nReturned"), Number.class, -1L)).longValue());
    setExecutionTimeMillis(((Number) MongoUtils.getEmbeddedOrDefault(doc, List.of("executionTimeMillisEstimate"), Number.class, -1L)).longValue());

    this.stageName = stageName;
  }

  public String getStageName() {

    return stageName;
  }

}
