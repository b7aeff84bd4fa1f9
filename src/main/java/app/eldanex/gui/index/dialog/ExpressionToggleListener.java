package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * ExpressionToggleListener - enables the expire-after field with the TTL
 * checkbox and stores the expire-after value
 */
class ExpressionToggleListener extends SelectionAdapter {

	final IndexOptionsPanel panel;

	ExpressionToggleListener(IndexOptionsPanel _content) {
		this.panel = _content;
	}

	/**
	 * The expire-after field is enabled only while TTL is checked. The value is stored on every
	 * toggle.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.expireAfterText.setEnabled(panel.ttlButton.getSelection());
		panel.indexModel.setExpireAfterSeconds(panel.getExpireAfterSeconds());
		panel.notifyModified();
	}
}
