/*
 * Makes the mongo shell JSON format the active choice when its menu item becomes checked. The
 * other four format items are unchecked, the JSON view redraws the current documents in that
 * format, and the choice is saved to the application properties.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportFormat;
import app.utils.settings.AppProperties;

class MongoShellSelectListener extends SelectionAdapter {

    final DocumentViewBase owner;

    MongoShellSelectListener(DocumentViewBase view) {
        this.owner = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Acts only when the item ends up selected, so unchecking it changes nothing.
        if (this.owner.jsonMongoShellItem.getSelection()) {
            this.owner.jsonMongoShellItem.setSelection(true);
            this.owner.jsonMongoshItem.setSelection(false);
            this.owner.jsonSimpleItem.setSelection(false);
            this.owner.jsonPureItem.setSelection(false);
            this.owner.jsonMongoexportItem.setSelection(false);
            this.owner.resultsView.getJsonView().setFormat(ExportFormat.JSON_MONGO_SHELL);
            this.owner.resultsView.getJsonView().showDocuments(this.owner.resultsView.getDocuments(), true);
            AppProperties.getInstance().setJsonExportFormat(ExportFormat.JSON_MONGO_SHELL);
            AppProperties.getInstance().saveProperties();
        }
    }
}
