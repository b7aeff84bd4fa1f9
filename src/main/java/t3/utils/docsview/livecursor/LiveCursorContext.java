/*
 * State saved for a live cursor view: it keeps the view and reports the type "LiveCursorView".
 */
package t3.utils.docsview.livecursor;

import app.utils.state.BasicState;

class LiveCursorContext extends BasicState {
	final AbstractLiveCursorView view;

	LiveCursorContext(AbstractLiveCursorView view) {
		this.view = view;
	}

	@Override
	public String getType() {
		return "LiveCursorView";
	}
}
