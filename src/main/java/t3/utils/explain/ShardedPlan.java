package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.stage.SplitMergeNode;

/**
 * План агрегации, разделённой между шардами.
 */
class ShardedPlan extends ExplainDocument {

  /**
   * Each shard's part of the pipeline becomes a child of one merge node; the merger part of the
   * split pipeline, when present, runs on top of that node and its last stage is the root.
   *
   * @param plan    - document with plan data.
   * @param context - parsing context.
   */
  ShardedPlan(Document plan, ExplainContext context) {

    super(plan);

    // One merge node is built from the whole plan and gets one child per shard.
    NodeHandle merge = new SplitMergeNode(context, plan);
    Document shards = plan.get("shards", Document.class);
    // Children are added in the key order of the "shards" document.
    for (String shardName : shards.keySet()) {
      Document shard = shards.get(shardName, Document.class);
      // The shard name extends the namespace path only while its part is built.
      context.pushName(shardName);
      try {
        List<Document> stages = shard.getList("stages", Document.class);
        // A shard without "stages" becomes a single node built from the shard document itself.
        merge.addChild(stages != null ? chain(stages, context, null) : NodeHandle.create(context, shard));
      } finally {
        // Popped in finally so a failure building one shard does not leave its name on the
        // context.
        context.popNamespace();
      }
    }

    List<Document> mergerPart = plan.getEmbedded(List.of("splitPipeline", "mergerPart"), List.class);
    // Without a merger part, the merge node itself is the root.
    setRootStage(mergerPart != null ? chain(mergerPart, context, merge) : merge);
  }

}
