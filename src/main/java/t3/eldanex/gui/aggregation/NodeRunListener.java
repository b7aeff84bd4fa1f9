/*
 * Selection listener that runs the owner panel's refreshAction when one is set; while
 * refreshAction is null, selections are ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NodeRunListener extends SelectionAdapter {

    final AggregationPanel owner;

    NodeRunListener(AggregationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        if (owner.refreshAction != null) {
            owner.refreshAction.run();
        }
    }
}
