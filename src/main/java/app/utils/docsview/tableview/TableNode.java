package app.utils.docsview.tableview;

import java.util.List;

import t3.utils.widgets.Marker;

public interface TableNode {
	DrillDownLevel getDataSource();
	/**
	 * Takes a list previously returned by getSelectedDocumentsView, as TableHolder saves and restores
	 * it.
	 */
	void selectDocuments(List children);
	List getSelectedDocumentsView();
	Marker getMarker();
	void setMarker(Marker state);
}
