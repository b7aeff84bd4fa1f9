/*
 * Selection listener that calls toggleLineComment on the shared helper whenever the widget is
 * selected, ignoring the event.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsoleCutListener extends SelectionAdapter {
	final ContentAssistHelper editor;

	ConsoleCutListener(ContentAssistHelper editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		editor.toggleLineComment();
	}
}
