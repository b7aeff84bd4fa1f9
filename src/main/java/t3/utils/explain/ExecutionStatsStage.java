/*
 * Builds a plan-tree node from one execution-stats stage document. The constructor copies the
 * stage name and counters into the node, then turns a single inputStage, or each entry of
 * inputStages, into a child through NodeHandle.create, so the whole subtree is built during
 * construction. setStageDocument keeps a copy without those child keys, so the stored stage
 * document holds only this stage's own fields.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import app.utils.MongoUtils;

public abstract class ExecutionStatsStage extends NodeHandle {
	protected ExecutionStatsStage(ExplainContext context, Document document) {
		super(context, document);
		// The defaults passed here ("Unknown" for the name, -1 for each counter below) mark a
		// field the stage does not report, which keeps an absent counter apart from a real zero.
		setName((String) MongoUtils.getEmbeddedOrDefault(document, List.of("stage"), String.class, "Unknown"));
		// Counters are read as Number and widened with longValue, so an Int32 or Int64 value in
		// the BSON both work.
		setReturned(((Number) MongoUtils.getEmbeddedOrDefault(document, List.of("nReturned"), Number.class, -1L)).longValue());
		setWorks(((Number) MongoUtils.getEmbeddedOrDefault(document, List.of("works"), Number.class, -1L)).longValue());
		setAdvanced(((Number) MongoUtils.getEmbeddedOrDefault(document, List.of("advanced"), Number.class, -1L)).longValue());
		setNeedTime(((Number) MongoUtils.getEmbeddedOrDefault(document, List.of("needTime"), Number.class, -1L)).longValue());
		setNeedYield(((Number) MongoUtils.getEmbeddedOrDefault(document, List.of("needYield"), Number.class, -1L)).longValue());
		setExecutionTimeMillis(((Number) MongoUtils.getEmbeddedOrDefault(document, List.of("executionTimeMillisEstimate"), Number.class, -1L)).longValue());
		setKeysExamined(((Number) MongoUtils.getEmbeddedOrDefault(document, List.of("keysExamined"), Number.class, -1L)).longValue());
		setDocsExamined(((Number) MongoUtils.getEmbeddedOrDefault(document, List.of("docsExamined"), Number.class, -1L)).longValue());

		// inputStage takes precedence; inputStages is read only when inputStage is absent.
		Document inputStage = document.get("inputStage", Document.class);
		if (inputStage != null) {
			addChild(NodeHandle.create(context, inputStage));
		}
		else {
			List<Document> inputStages = document.getList("inputStages", Document.class);
			if (inputStages != null)
				for (Document staged : inputStages)
					addChild(NodeHandle.create(context, staged));
		}
	}
	
	@Override
	protected void setStageDocument(Document document) {
		Document copy = new Document(document);
		copy.remove("inputStage");
		copy.remove("inputStages");
		super.setStageDocument(copy);
	}
}
