package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Chart menu listener.
 * <p>
 * This listener is attached to {@code Menu}-based actions.
 *
 */
class ChartMenuItemListener extends SelectionAdapter {

    final ChartOption option;
    final MenuItem item;

    final ServerStatusChartsTab owner;

    /**
     * Constructor.
     *
     * @param owner  the charts page
     * @param option the chart option
     * @param item   the menu item
     */
    ChartMenuItemListener(ServerStatusChartsTab owner, ChartOption option, MenuItem item) {
        this.owner = owner;
        this.option = option;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Copies the menu item's check state into the option before rebuilding, so the charts
        // reflect the new choice.
        this.option.visible = this.item.getSelection();
        this.owner.buildCharts();
        this.owner.saveOwnState();
    }
}
