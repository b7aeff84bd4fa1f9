/*
 * Selection listener that loads a saved query into the SQL tab. When the owner's item exists and
 * is enabled, it makes sure the resource content is cached, then hands the resulting HistoryItem
 * to the owner's file consumer and logs a bookmark-applied telemetry event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.recent.HistoryItem;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.history.BookmarkOrigin;
import t3.utils.history.TabType;

class ElementFilter extends SelectionAdapter {
	
	final RecentQueriesMenuListener listener;
	final app.model.ShareableResource resource;

	ElementFilter(final RecentQueriesMenuListener listener, final app.model.ShareableResource resource) {
		this.listener = listener;
		this.resource = resource;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		// A missing or disabled item makes the click do nothing, and no telemetry is logged.
		if (listener.owner.item == null || !listener.owner.item.isEnabled()) return;

		app.model.ShareableResource r = app.cache.ResourceCache.INSTANCE.ensureResourceContentIsCached(resource);
		listener.owner.fileConsumer.accept((HistoryItem) r.getResource());

		TelemetryLogger.INSTANCE.logBookmarkApplied(
				TabType.SQL_TAB,
				BookmarkOrigin.LOAD_QUERY_BUTTON);
	}
}
