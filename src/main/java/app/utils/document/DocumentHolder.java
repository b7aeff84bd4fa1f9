/*
 * Holds one root ObjectField that can be replaced, and offers it wrapped in a list.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class DocumentHolder {
	private ObjectField document;

	
	public DocumentHolder(final ObjectField document) {
		this.document = document;
	}
	
	public ObjectField getDocument() {
		return this.document;
	}
	
	public void setDocument(final ObjectField df) {
		this.document = df;
	}
	
	/**
	 * Builds a new one-element list on each call, so adding to it does not change the holder.
	 */
	public List getDocumentList() {
		final List list = new ArrayList();
		list.add(this.document);
		return list;
	}
}
