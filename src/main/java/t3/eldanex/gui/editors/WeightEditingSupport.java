/*
 * Edits a DocumentField's value as an integer weight through a text cell. The editor starts from
 * the value's text, or from an empty string when the value is null.
 */
package t3.eldanex.gui.editors;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.TextEditingSupport;
import app.utils.document.DocumentField;

public class WeightEditingSupport extends TextEditingSupport
{

	private final Consumer changeListener;

	public WeightEditingSupport(TableViewer viewer, Consumer changeListener) {
		super(viewer);
		this.changeListener = changeListener;
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof DocumentField;
	}

	@Override
	protected Object getValue(Object element) {
		if (element instanceof DocumentField) {
			DocumentField field = (DocumentField) element;
			Object value = field.getValue();
			// A null value shows as an empty cell rather than the text "null".
			return value == null ? "" : value.toString();
		} else {
			return "";
		}
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (element instanceof DocumentField && value instanceof String) {
			final int w;
			try {
				// Input that Integer.parseInt rejects, such as "2.5" or an empty string, is
				// dropped silently: the field stays unchanged and the listener is not called.
				w = Integer.parseInt((String)value);
			} catch(final NumberFormatException x) {
				return;
			}
			final DocumentField field = (DocumentField) element;
			field.setIntValue(w);
			this.getViewer().update(element, null);
			
			// Called with null after every accepted edit, only to signal that a weight changed.
			changeListener.accept(null);
		}
	}

}
