package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;

/**
 * Handles a toolbar item click. It hides the tooltip and logs the click under the title id before
 * running the action, so the click is logged even when the action fails.
 */
class FeatureSelectionListener extends SelectionAdapter {

    final FeatureDescriptor toolbarItem;

    FeatureSelectionListener(FeatureDescriptor toolbarItem) {
        this.toolbarItem = toolbarItem;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolBarManager.hideTooltip();
        // A null title here throws before the action runs, so the action would then never run.
        TelemetryLogger.INSTANCE.logClickOnToolbarIcon(this.toolbarItem.getTitle().getId());
        this.toolbarItem.getAction().run();
    }
}
