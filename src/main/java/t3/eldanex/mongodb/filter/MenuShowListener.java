package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Selection listener that makes a prepared menu visible when its widget is selected, kept with its
 * TypedValueEditor.
 */
class MenuShowListener extends SelectionAdapter {
	
	final Menu menu;
	final TypedValueEditor owner;
	
	MenuShowListener(final TypedValueEditor owner, final Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}
	
	@Override public void widgetSelected(SelectionEvent arg0) {
		menu.setVisible(true);
	}
}
