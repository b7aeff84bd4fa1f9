/*
 * Selection listener that runs formatCode on the shared helper whenever the widget is selected,
 * ignoring the event.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsoleCopyListener extends SelectionAdapter {
	final ContentAssistHelper editor;

	ConsoleCopyListener(ContentAssistHelper editor) {
		super();
		this.editor = editor;
	}

	public void widgetSelected(SelectionEvent e) {
		editor.formatCode();
	}
}
