package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionListener extends SelectionAdapter {
    final MapReduceTab view;

    ExecuteSelectionListener(MapReduceTab view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Pastes a job from the clipboard into the owning view.
        view.pasteScript();
    }
}
