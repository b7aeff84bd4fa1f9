package app.compare.ui;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.swt.widgets.Composite;

import app.utils.FieldValueHandler;
import app.utils.docsview.DocumentTreeView;
import app.utils.docsview.QueryKind;
import app.utils.docsview.ViewHandler;

/**
 * Subclass that sets styled label providers that highlight text within a column for marked pairing keys.
 */
class StyledLabelFactory extends DocumentTreeView {
	/**
	 * Reference to the Comparison panel, allowing access to the filters and sides of documents
	 */
	final ProjectionPanel projection;

	/**
	 * Basic ctor, stores the panel and delegates to the parent.
	 */
	StyledLabelFactory(ProjectionPanel outer, Composite parent, QueryKind kind, ViewHandler undoSupport, FieldValueHandler valueHandler, boolean noSelection, boolean skipAll, boolean showPaging) {
		// The parent constructor asks for the label providers, and those read projection, so it is
		// set before the parent constructor runs.
		projection = outer;
		super(parent, kind, undoSupport, valueHandler, noSelection, skipAll, showPaging);
	}

	protected DelegatingStyledCellLabelProvider createTableLabelProvider(FieldValueHandler valueHandler, boolean editable) {
		// Each factory call also replaces the provider stored on the panel, so the panel always
		// holds the most recently built one.
		projection.tableView2 = new DiffLabelProvider(projection.includeAdapter, projection.projectionMode, projection.excludeAdapter, projection.sortAdapter);
		return new DelegatingStyledCellLabelProvider(projection.tableView2);
	}

	protected DelegatingStyledCellLabelProvider createTreeLabelProvider(FieldValueHandler valueHandler, boolean editable) {
		projection.treeView2 = new StyledDocumentLabelProvider(projection.includeAdapter, projection.projectionMode, projection.excludeAdapter, projection.sortAdapter);
		return new DelegatingStyledCellLabelProvider(projection.treeView2);
	}

	/**
	 * Unlike the table and tree providers, this one receives the value handler for formatting.
	 */
	protected DelegatingStyledCellLabelProvider createChartLabelProvider(FieldValueHandler valueHandler) {
		projection.chartView = new StyledFieldLabelProvider(valueHandler, projection.includeAdapter, projection.projectionMode, projection.excludeAdapter, projection.sortAdapter);
		return new DelegatingStyledCellLabelProvider(projection.chartView);
	}

	@Override
	protected CellLabelProvider createTypeLabelProvider(FieldValueHandler valueHandler) {
		// The type column uses the chart provider.
		return createChartLabelProvider(valueHandler);
	}

	@Override
	protected CellLabelProvider createValueLabelProvider(FieldValueHandler valueHandler, boolean editable) {
		// The value column uses the tree provider.
		return createTreeLabelProvider(valueHandler, editable);
	}

	@Override
	protected CellLabelProvider createKeyLabelProvider(FieldValueHandler valueHandler, boolean editable) {
		// The key column uses the table provider.
		return createTableLabelProvider(valueHandler, editable);
	}
}
