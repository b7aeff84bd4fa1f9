/*
 * Wraps a single document field that is never null.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import app.utils.document.DocumentField;

/**
 * Holds a non-null document field.
 */
public class TableCell {
	private DocumentField field;
	
	public TableCell(DocumentField field) {
		setField(field);
	}
	
	public DocumentField getField() {
		return field;
	}
	
	public void setField(DocumentField field) {
		// Guava throws NullPointerException on null, and the constructor also goes through this
		// setter, so getField never returns null.
		Preconditions.checkNotNull(field);
		this.field = field;
	}
}
