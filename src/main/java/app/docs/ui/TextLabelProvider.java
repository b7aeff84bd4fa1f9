package app.docs.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.chart.data.DataNode;
import app.utils.TextUtils2;

/**
 * Overwrites {@link #getText(Object)} to return the formatted weight of a data node.
 */
class TextLabelProvider extends ColumnLabelProvider {

	final ExportView view;

	TextLabelProvider(ExportView t_) {
		view = t_;
	}

	/**
	 * Rows that are not data nodes get an empty cell, never null.
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof DataNode) {
			DataNode node = (DataNode) element;
			return TextUtils2.formatPercent(node.getWeight());
		}
		return "";
	}

}
