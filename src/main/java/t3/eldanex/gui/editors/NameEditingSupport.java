/*
 * Lets a table cell rename a DocumentField as plain text. Only DocumentField rows are editable,
 * the editor starts from the field's name, and the entered value is stored before the row is
 * refreshed.
 */
package t3.eldanex.gui.editors;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.TextEditingSupport;
import app.utils.document.DocumentField;

public class NameEditingSupport extends TextEditingSupport
{

	public NameEditingSupport(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof DocumentField;
	}

	@Override
	protected Object getValue(Object element) {
		if (element instanceof DocumentField) {
			DocumentField field = (DocumentField) element;
			return field.getName();
		} else {
			return "";
		}
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (element instanceof DocumentField) {
			DocumentField field = (DocumentField) element;
			// String.valueOf turns a null value into the text "null".
			field.setName(String.valueOf(value));
			this.getViewer().update(element, null);
		}
		
	}

}
