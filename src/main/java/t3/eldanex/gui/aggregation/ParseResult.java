/*
 * Despite its name, this listener parses nothing: each selection appends a new stage at the end of
 * the composite's pipeline through addStageAtEnd(true).
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ParseResult extends SelectionAdapter {
    ParseResult(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.addStageAtEnd(true);
    }

    final AggregationComposite composite;
}
