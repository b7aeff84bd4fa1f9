/*
 * On each resize of the watched control, saves the owner's state and copies the upper-right sash
 * weights into the owner's settings through VisualQueryBuilder.writeWeights.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.filter.VisualQueryBuilder;
import t3.utils.widgets.SwtUtils;

class WeightsResizeListener extends ControlAdapter {

    final AggregationComposite owner;

    WeightsResizeListener(AggregationComposite owner) {
        this.owner = owner;
    }

    // Save the weights if the pipeline stage panel is adjusted
    @Override
    public void controlResized(ControlEvent event) {
        owner.saveOwnState();
        if (!SwtUtils.isWidgetDisposedOrNull(owner.upperRightSash)) {
            int[] weights = owner.upperRightSash.getWeights();
            // Weights are written only while the sash exists and reports at least two values.
            if (weights != null && weights.length >= 2) {
                VisualQueryBuilder.writeWeights(owner.settings, weights);
            }
        }
    }
}
