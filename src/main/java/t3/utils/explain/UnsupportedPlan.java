/*
 * Wraps an explain document under one UnsupportedStage root built from the whole document.
 */
package t3.utils.explain;

import org.bson.Document;

class UnsupportedPlan extends ExplainDocument {
	UnsupportedPlan(Document document, ExplainContext context) {
		super(document);
		setRootStage(new UnsupportedStage(context, document));
	}
}
