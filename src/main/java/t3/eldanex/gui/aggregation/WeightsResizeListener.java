package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.filter.VisualQueryBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Saves state on every resize and mirrors the second sash weight onto the output sash.
 */
class WeightsResizeListener extends ControlAdapter {

    final AggregationComposite owner;

    WeightsResizeListener(AggregationComposite owner) {
        this.owner = owner;
    }

    // Save the weights if the pipeline stage panel is adjusted
    @Override
    public void controlResized(ControlEvent event) {
        owner.saveOwnState();
        if (!SwtUtils.isWidgetDisposedOrNull(owner.sashForm)) {
            int[] weights = owner.sashForm.getWeights();
            // Needs at least two weights because weights[1] is copied to the output sash.
            if (weights != null && weights.length >= 2) {
                VisualQueryBuilder.writeWeights(owner.weightsNode, weights);
                if (!SwtUtils.isWidgetDisposedOrNull(owner.outputSash)) {
                    owner.outputSash.setWeight(weights[1]);
                }
            }
        }
    }
}
