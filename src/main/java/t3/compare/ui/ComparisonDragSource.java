package t3.compare.ui;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragStringSource;

/**
 * Sets the drag data as soon as the drag starts.
 */
class ComparisonDragSource extends DragStringSource {

	final ComparisonTab owner;

	ComparisonDragSource(ComparisonTab comparisonTab, String string, Supplier supplier) {
        super(string, supplier);
        owner = comparisonTab;
    }

	@Override
	public void dragStart(DragSourceEvent event) {
		super.dragStart(event);
		// Sets the data right at drag start so it is already in place before the drop target asks
		// for it.
		dragSetData(event);
	}
}
