/*
 * Callback set for table events in which every method has an empty default, so handlers override
 * only what they need. TableColumnsHost calls keyPressed and enterPressed on traversal and
 * onRefreshed(true) after setContents.
 */
package t3.utils.columns;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

public interface ViewerEventHandler extends FocusListener {
	@Override
	default void focusGained(FocusEvent e) {
	}

	@Override
	default void focusLost(FocusEvent e) {
	}

	default void mouseDown(MouseEvent e) {
	}

	default void keyPressed(KeyEvent event) {
	}

	default void enterPressed() {
	}

	default void menuShown(Menu menu) {
	}

	default void menuHidden(Menu menu) {

	}

	default void onSelectionChanged() {
	}

	default void dispose() {
	}

	default void onRefreshed(boolean sort) {
	}
}
