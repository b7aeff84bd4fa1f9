/*
 * Selection listener that forwards every widget selection to the shared helper's redo2 method,
 * ignoring the event.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsoleClearListener extends SelectionAdapter {
	final ContentAssistHelper editor;

	ConsoleClearListener(ContentAssistHelper editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		editor.redo2();
	}
}
