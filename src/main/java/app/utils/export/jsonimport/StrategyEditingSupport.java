/*
 * Drop-down cell editor for an ImportTarget's ConflictPolicy. Each ViewerEditorBase hook for
 * options, current value, label and applied value maps to a typed helper below.
 */
package app.utils.export.jsonimport;

import app.utils.export.ConflictPolicy;
import t3.utils.widgets.ViewerEditorBase;

/**
 * Provides a drop-down style editor for choosing how docs get inserted relative to existing rows.
 */
class StrategyEditingSupport extends ViewerEditorBase {
	final JsonImportPanel parentPage;

	public StrategyEditingSupport(JsonImportPanel parentPage) {
		super(parentPage.tableViewer);
		this.parentPage = parentPage;
	}

	/**
	 * Uses the same long description that CsvInsertionModeListener matches against combo text.
	 */
	protected String describe(ConflictPolicy strategy) {
		return strategy.toLongDescription();
	}

	protected ConflictPolicy getStrategy(Object element) {
		return ((ImportTarget) element).getInsertionMode();
	}

	/**
	 * After the mode is stored, the row is redrawn in the viewer and the panel's change callback
	 * runs. This is the same sequence the collection name editor uses.
	 */
	protected void setStrategy(Object element, ConflictPolicy mode) {
		((ImportTarget) element).setInsertionMode(mode);
		parentPage.tableViewer.update(element, null);
		parentPage.onChangeCallback.run();
	}

	/**
	 * The target is ignored, so every row is offered all of ConflictPolicy.values() in declaration
	 * order.
	 */
	protected ConflictPolicy[] getStrategies(Object target) {
		return ConflictPolicy.values();
	}

	@Override
	protected Object[] getOptions(Object element) {
		return getStrategies(element);
	}

	@Override
	protected void applyValue(Object element, Object value) {
		setStrategy(element, (ConflictPolicy) value);
	}

	@Override
	protected Object currentValue(Object element) {
		return getStrategy(element);
	}

	@Override
	protected String labelOf(Object value) {
		ConflictPolicy insertionMode = (ConflictPolicy) value;
		return describe(insertionMode);
	}

}
