/*
 * After the collection query tab is resized, lays it out again, saves the sash weights under its
 * log category, and sizes an existing AI helper panel from the second weight.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.filter.VisualQueryBuilder;
import t3.utils.widgets.SwtUtils;

class SplitResizeListener extends ControlAdapter {
    final CollectionQueryTab view;

    SplitResizeListener(CollectionQueryTab view) {
        this.view = view;
    }

    @Override
    public void controlResized(ControlEvent e) {
        view.layout();
        // Skipped once the sash panel is disposed, since SWT throws when a disposed widget is
        // queried.
        if (!this.view.sashPanel.isDisposed()) {
            final int[] newWeights = this.view.sashPanel.getWeights();
            VisualQueryBuilder.writeWeights(this.view.logCategory, newWeights);
            if (!SwtUtils.isWidgetDisposedOrNull(this.view.aiHelperPanel)) {
                this.view.aiHelperPanel.setPanelWidth(this.view.sashPanel.getWeights()[1]);
            }
        }
    }
}
