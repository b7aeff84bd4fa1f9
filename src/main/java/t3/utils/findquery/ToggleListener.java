/*
 * Flips the tab's query-builder flag, stores it as the show-projection-sort setting and applies it
 * to the view. It then saves the properties so the choice lasts beyond the session.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.settings.AppProperties;

class ToggleListener extends SelectionAdapter {

    final QueryTabBase window;

    ToggleListener(final QueryTabBase window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        window.queryBuilderShown =
            !window.queryBuilderShown;
        AppProperties.getInstance().setShowProjectionSort(window.queryBuilderShown);
        window.setQueryBuilderVisible(window.queryBuilderShown);
        AppProperties.getInstance().saveProperties();
    }
}
