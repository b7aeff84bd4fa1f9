/*
 * Passes each selection of the owner's check box to the consumer as the box's checked state, read
 * when the event fires.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionAdapter extends SelectionAdapter {
	final Consumer handler;
	final CheckBoxEditor owner;

	ConsumerSelectionAdapter(CheckBoxEditor owner, Consumer handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		handler.accept(owner.checkBox.getSelection());
	}
}
