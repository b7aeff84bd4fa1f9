/*
 * Listener wrapper for map() previews that rewrites inline results before forwarding them.
 * preview's wrapped emit puts _id, source_document, key, value and a random uuid into each
 * result's _id. setResults takes that _id object and drops uuid, and drops _id and source_document
 * too unless source documents were requested. Each entry is named "preview " plus its _id, which
 * reads "preview null" once _id is removed.
 */
package t3.utils.mapreduce;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import t3.utils.uuid.DocumentConverter;

class MapReducePreviewListener extends MapReduceListenerDelegate {


	final boolean withSourceDocument;
	final ScriptRunnerImpl service;
	
	MapReducePreviewListener(ScriptRunnerImpl service, MapReduceListener ml, boolean withSourceDocument) {
		super(ml);
		this.service = service;
		this.withSourceDocument = withSourceDocument;
	}
	
	@Override
	public void setResults(List results) {
		List output = new ArrayList();
		for (Object obj : results) {
			DocumentField2 doc = (DocumentField2) obj;
			Document tuple = DocumentConverter.toDocument((ObjectField) doc.getIdField());
			tuple.remove("uuid");
			
			if (!withSourceDocument) {
				tuple.remove("_id");
				tuple.remove("source_document");
			}
						
			DocumentField2 field = DocumentConverter.toFieldTree(tuple);
			field.setName("preview " + tuple.get("_id"));
			output.add(field);
		}
		getDelegate().setResults(output);
	}

}
