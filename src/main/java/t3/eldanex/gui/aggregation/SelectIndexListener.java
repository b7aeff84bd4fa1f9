/*
 * Backs the "Show Input To This Stage" menu item by running the input to the stage at its
 * zero-based index.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectIndexListener extends SelectionAdapter {

    final AggregationComposite owner;
    final StageEntry item;

    SelectIndexListener(AggregationComposite owner, StageEntry item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        // getIndex reads stageNumber at click time, so a renumbered stage uses its new position.
        owner.runInputToStage(item.getIndex());
    }
}
