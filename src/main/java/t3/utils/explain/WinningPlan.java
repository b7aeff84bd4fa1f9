/*
 * Builds the plan tree from queryPlanner.winningPlan. When queryPlanner.namespace is present it is
 * pushed on the context for the duration of the build and popped in finally, so stages created
 * below can read it.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

class WinningPlan extends ExplainDocument {
	WinningPlan(Document document, ExplainContext context) {
		super(document);
		String namespace = document.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
		if (namespace != null)
			context.pushNamespace(namespace);
		try {
			Document planDoc = document.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
			setRootStage(NodeHandle.create(context, planDoc));
		}
		finally {
			if (namespace != null)
				context.popNamespace();
		}
	}
}
