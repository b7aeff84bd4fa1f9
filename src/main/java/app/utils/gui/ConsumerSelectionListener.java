/*
 * On each widget selection, passes the owning PathField's text member to a consumer.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionListener extends SelectionAdapter {
	/**
	 * The Consumer is raw, so it takes owner.text with no type check.
	 */
	final Consumer consumer;
	final PathField owner;

	ConsumerSelectionListener(PathField owner, Consumer consumer) {
		this.owner = owner;
		this.consumer = consumer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		consumer.accept(owner.text);
	}
}
