/*
 * Supplies a JFace structured viewer with its rows: when the input is a FieldMatcher, each element
 * of its field list becomes one row.
 */
package t3.compare.ui2;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.compare.FieldMatcher;

class ActionContentProvider implements IStructuredContentProvider {
	final CompareDialog dialog;

	ActionContentProvider(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof FieldMatcher) {
			FieldMatcher matcher0 = (FieldMatcher) inputElement;
			return matcher0.getFields().toArray();
		}

		// A null input, or an input of any other type, gives an empty table rather than an error.
		return new Object[0];
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
