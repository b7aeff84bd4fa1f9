package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Field path selection listener.
 * <p>
 * Copies the path of the selected field of the {@link StatsTab}.
 *
 */
class FieldPathSelectionListener extends SelectionAdapter {

    final StatsTab tab;

    /**
     * Constructor.
     *
     * @param tab The stats tab.
     */
    FieldPathSelectionListener(StatsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.tab.onAdd(ValueDisplayMode.FIELD_PATH);
    }
}
