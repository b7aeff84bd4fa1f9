package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.banner.Messages;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.mongoimport.CustomQueryDataset;

/**
 * Selection listener implementation triggered when the user
 * runs the entered query. This implementation stores the query
 * on the dataset, updates the UI and refreshes the panel.
 *
 */
class RunQuerySelectionListener extends SelectionAdapter {
    final ContentAssistHelper input;
    final MigrationTab panel;

    RunQuerySelectionListener(MigrationTab panel, ContentAssistHelper input) {
        this.panel = panel;
        this.input = input;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // the query is being run: clear the out-of-date message and hide the banner
        panel.outOfDateBanner.dismiss(Messages.RESULTS_OUT_OF_DATE);
        panel.outOfDateBanner.setVisible(false);
        // Apply is disabled because the entered query is being applied now.
        panel.applyItem.setEnabled(false);

        // cast the item to a CustomQueryDataset and apply the entered query
        final CustomQueryDataset wrapper = (CustomQueryDataset) panel.configuration.getRootDataset();
        // The query is stored before refreshAll runs, so the refresh uses the new text.
        wrapper.setQuery(input.getText());

        // refresh the panel
        panel.refreshAll();
    }
}
