package app.utils.docsview;

import app.utils.export.ExportScope;

/**
 * Notified when the shown documents change.
 */
public interface DocsChangeListener {
	public void onChange();
	/**
	 * Export notices are optional; the default ignores them.
	 */
	public default void onExport(final ExportScope source) { /* no op */ }
}
