package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportFormat;
import app.utils.settings.AppProperties;

/**
 * Selects Mongo shell JSON as the copy format and stores it in the settings.
 */
class MongoShellSelectListener extends SelectionAdapter {

    final DocsViewController owner;

    MongoShellSelectListener(DocsViewController view) {
        this.owner = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Acts only when the button becomes selected, so deselection events change nothing.
        if (this.owner.mongoShellFormatButton.getSelection()) {
            this.owner.mongoShellFormatButton.setSelection(true);
            // The other four format buttons are cleared so exactly one format stays selected.
            this.owner.secondFormatButton.setSelection(false);
            this.owner.thirdFormatButton.setSelection(false);
            this.owner.fourthFormatButton.setSelection(false);
            this.owner.fifthFormatButton.setSelection(false);
            this.owner.resultsView.getCopySettings().setFormat(ExportFormat.JSON_MONGO_SHELL);
            // The current selection is reformatted at once with the new format.
            this.owner.resultsView.getCopySettings().update(this.owner.resultsView.getCurrentSelection(), true);
            AppProperties.getInstance().setCopyFormat(ExportFormat.JSON_MONGO_SHELL);
            AppProperties.getInstance().save();
        }
    }
}
