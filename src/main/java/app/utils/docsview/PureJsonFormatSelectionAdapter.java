/*
 * When the pure JSON menu item becomes checked, this shows a warning banner and unchecks the other
 * four format items. It then switches the results' JSON view to JSON_PURE_MULTILINE, redraws the
 * current documents and saves the format to the application properties.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.banner.Messages;
import app.utils.export.ExportFormat;
import app.utils.settings.AppProperties;

class PureJsonFormatSelectionAdapter extends SelectionAdapter {

   final DocumentViewBase controller;

   PureJsonFormatSelectionAdapter(DocumentViewBase controller) {
      this.controller = controller;
   }


   @Override
   public void widgetSelected(SelectionEvent e) {
      if (controller.jsonPureItem.getSelection()) {
         controller.showBanner(Messages.PURE_JSON_FORMAT_SELECTED, JsonDocumentsView.FORMAT_WARNING);
         controller.jsonMongoShellItem.setSelection(false);
         controller.jsonMongoshItem.setSelection(false);
         controller.jsonSimpleItem.setSelection(false);
         // set json pure to active in menu and execution
         controller.jsonPureItem.setSelection(true);
         controller.jsonMongoexportItem.setSelection(false);
         controller.resultsView.getJsonView().setFormat(ExportFormat.JSON_PURE_MULTILINE);
         // setFormat runs first so that this redraw already uses the new format.
         controller.resultsView.getJsonView().showDocuments(controller.resultsView.getDocuments(), true);
         AppProperties.getInstance().setJsonExportFormat(ExportFormat.JSON_PURE_MULTILINE);
         AppProperties.getInstance().saveProperties();
      } else {
         // Unchecking only hides the banner; the view's format and the stored property stay as
         // they were.
         controller.hideBanner(Messages.PURE_JSON_FORMAT_SELECTED);
      }

   }

}
