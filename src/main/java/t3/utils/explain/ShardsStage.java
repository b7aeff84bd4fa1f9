/*
 * Builds a plan-tree node for a sharded stage. It takes the stage name, returned count and
 * execution time, then adds one child for each shard entry, found either as a single shard
 * document or as a shards list. For each shard, addShard looks up the shard's namespace in
 * queryPlanner.winningPlan.shards of the context document and pushes context state while the
 * shard's plan subtree is built.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import app.utils.MongoUtils;

public abstract class ShardsStage extends NodeHandle {
	protected ShardsStage(ExplainContext context, Document document) {
		super(context, document);
		
		setName(document.getString("stage"));
		setReturned(((Number) MongoUtils.getEmbeddedOrDefault(getRawDocument(), List.of("nReturned"), Number.class, -1L)).longValue());
		setExecutionTimeMillis(((Number) MongoUtils.getEmbeddedOrDefault(getRawDocument(), List.of("executionTimeMillis"), Number.class, -1L)).longValue());
		
		Document shard = getRawDocument().get("shard", Document.class);
		if (shard != null)
			addShard(context, shard);
		else {
			List<Document> inputStages = getRawDocument().getList("shards", Document.class);
			if (inputStages != null)
				for (Document staged : inputStages)
					addShard(context, staged);
		}
	}

	@Override
	protected void setStageDocument(Document document) {
		// Drops the shards list from the stored copy; the per-shard data lives in the child nodes
		// instead.
		Document parsedDocument = new Document(document);
		parsedDocument.remove("shards");
		super.setStageDocument(parsedDocument);
	}
	
	private void addShard(ExplainContext context, Document shard) {
		String shardName = shard.getString("shardName");
		String namespace = null;
		// Shards are matched by shardName and the first match wins; a shard with no match stops
		// the whole build with IllegalArgumentException.
		for (Document clusterShard : context.getDocument().getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class).getList("shards", Document.class)) {
			if (clusterShard.getString("shardName").equals(shardName)) {
				namespace = clusterShard.getString("namespace");
				break;
			}
		}
		if (namespace == null)
			throw new IllegalArgumentException(String.format("no information on shard \"%s\"", shardName));
		
		// A missing executionSuccess counts as success. A failed shard has error handling switched
		// off while its subtree is built, and the outer finally switches it back on even if
		// building throws.
		boolean executionSuccess = (Boolean) MongoUtils.getEmbeddedOrDefault(shard, List.of("executionSuccess"), Boolean.class, true);
		if (!executionSuccess)
			context.disableErrorHandling();
		try {
			context.pushName(shardName);
			context.pushNamespace(namespace);
			try {
				Document document = shard.get("executionStages", Document.class);
				if (document == null) // fall back to the shard's winning plan
					document = shard.get("winningPlan", Document.class);
				addChild(NodeHandle.create(context, document));
			}
			finally {
				context.popNamespace();
				context.popNamespace();
			}
		}
		finally {
			if (!executionSuccess)
				context.enableErrorHandling();
		}
	}

}
