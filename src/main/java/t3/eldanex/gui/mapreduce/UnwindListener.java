/*
 * Marks the owner of the options tab as modified whenever the watched widget is selected.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnwindListener extends SelectionAdapter {
    final OptionsTab tab;

    UnwindListener(OptionsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.owner.setModified(true);
    }
}
