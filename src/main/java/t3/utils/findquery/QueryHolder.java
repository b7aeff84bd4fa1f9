/*
 * Holds a content-assist editor for a QueryClause host and installs a Mongo content assist
 * processor on it. setEditor must be called before openQuery or setOptionsEnabled, because both go
 * through getEditor.
 */
package t3.utils.findquery;

import java.util.Optional;

import t3.eldanex.mongodb.completion.FindQueryCompletionProcessor;
import t3.eldanex.mongodb.completion.MongoContentAssistProcessor;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.schema.MongoCompletionSource;
import app.utils.schema.QueryClause;

public class QueryHolder {
	private final QueryClause host;
	private ContentAssistHelper editor;

	FindQueryCompletionProcessor session;
	
	public QueryHolder(QueryClause host) {
		this.host = host;
	}

	public ContentAssistHelper  getEditor() {
		return editor;
	}

	public void setEditor(ContentAssistHelper editor) {
		this.editor = editor;
	}

	private MongoContentAssistProcessor currentOptions() {
		return (MongoContentAssistProcessor)getEditor().getContentAssistProcessor();
	}

	
	public void setOptionsEnabled(boolean enable) {
		// Does nothing while no processor is installed on the editor.
		Optional.ofNullable( currentOptions()) .ifPresent( p->p.setAutoActivate( enable));
	}

	public FindQueryCompletionProcessor getSession() {
		return session;
	}
	
	public void openQuery( MongoCompletionSource completion,  boolean autoActivate, int settings) {
		
		// The completion session is created on the first call only and reused after that, so
		// completion arguments passed on later calls do not reach it.
		if ( session == null) session = FindQueryCompletionProcessor.create( completion, host);

		getEditor().setContentAssistProcessor(  new MongoContentAssistProcessor(  session,  autoActivate));
		getEditor().applyViewerConfiguration( settings);
		

	
	}
}
