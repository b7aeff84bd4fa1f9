/*
 * Builds a plan's node tree from executionStats.executionStages. While the nodes are created,
 * queryPlanner.namespace is pushed onto the shared context, and it is popped afterwards.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

/**
 * Парсинг плана запроса.
 */
class ExecutionStatsPlan extends ExplainDocument {

  ExecutionStatsPlan(Document plan, ExplainContext context) {

    super(plan);

    Document root = plan.getEmbedded(List.of("executionStats", "executionStages"), Document.class);

    // A missing stage tree marks the context as collapsed and inside an empty stage while the
    // nodes are built. Both finally blocks undo the depth and the namespace even if node creation
    // throws.
    if (root == null) {
      context.enterEmptyStage();
    }
    try {
      String namespace = plan.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
      if (namespace != null) {
        context.pushNamespace(namespace);
      }
      try {
        setRootStage(NodeHandle.create(context, root));
      } finally {
        if (namespace != null) {
          context.popNamespace();
        }
      }
    } finally {
      if (root == null) {
        context.exitEmptyStage();
      }
    }
  }
}
