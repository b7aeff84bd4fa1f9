/*
 * Selection handler that reads text from the clipboard and hands it to the toolbar's applyQuery,
 * which parses it and reports failures itself.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.export.ClipboardContentSource;

class PasteQueryListener extends SelectionAdapter {
	final QueryToolbar toolbar;

	PasteQueryListener(QueryToolbar toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
	    // Without the value search feature nothing is read from the clipboard; the toolbar's shell
	    // is passed to the check.
	    if (!AppInfo.checkFeature(this.toolbar.container.getShell(), AppFeature.VALUE_SEARCH))
	    	return; 
	    String text = ClipboardContentSource.fromShell().getClipboardText();
	    this.toolbar.applyQuery(text);
	}
}
