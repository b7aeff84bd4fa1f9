/*
 * Moves the owning panel to the next page of results when the button is pressed, but only after
 * the query profiler feature check on the panel's shell passes.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

class NextPageListener extends SelectionAdapter {

	final DocumentsPanel owner;

	NextPageListener(DocumentsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		if (!AppInfo.checkFeature(owner.container.getShell(), AppFeature.QUERY_PROFILER)) {
			return;
		}
		owner.showNextPage();
	}

}
