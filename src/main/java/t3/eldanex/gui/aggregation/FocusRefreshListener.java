/*
 * Focus listener for a stage's specification editor: each time the editor gains focus, the owning
 * builder refreshes its actions.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {

    final AggregationStageTab owner;

    FocusRefreshListener(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent fe) {
        owner.builder.refreshActions();
    }
}
