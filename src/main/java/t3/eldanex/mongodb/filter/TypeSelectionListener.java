/*
 * Selection listener bound to one FieldType. It switches the typed value editor to that type,
 * saves the editor's state, and then tells the callback target that the projection changed.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.FieldType;

class TypeSelectionListener extends SelectionAdapter {

	final RefreshTarget callback;
	final FieldType fieldType;
	final TypedValueEditor owner;
	
	TypeSelectionListener(final TypedValueEditor owner, final FieldType fieldType, final RefreshTarget callback) {
		this.owner = owner;
		this.fieldType = fieldType;
		this.callback = callback;
	}
	
	@Override public void widgetSelected(final SelectionEvent e) {
		owner.changeType(fieldType);
		owner.saveOwnState();
		callback.projectionChanged();
	}
}
