package app.utils.docsview;

import app.utils.export.ExportSource;

/**
 * Notified when the shown documents change.
 */
public interface DocsChangeListener {
	public void onChange();
	/**
	 * Export notices are optional; the default ignores them.
	 */
	public default void onExport(final ExportSource source) { /* no op */ }
}
