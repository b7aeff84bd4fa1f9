package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.banner.Messages;
import app.utils.export.ExportFormat;
import app.utils.settings.AppProperties;

class PureJsonFormatSelectionAdapter extends SelectionAdapter {

   final DocsViewController controller;

   PureJsonFormatSelectionAdapter(DocsViewController controller) {
      this.controller = controller;
   }


   @Override
   public void widgetSelected(SelectionEvent e) {
      // When checked, this warns, leaves pure JSON as the only selected format item, applies the
      // format and saves it as the export format. When unchecked, only the warning is cleared; the
      // other items and the saved format stay as they are.
      if (controller.pureJsonItem.getSelection()) {
         controller.showWarning(Messages.PURE_JSON_FORMAT_SELECTED, JsonDocumentsView.FORMAT_WARNING);
         controller.otherFormatItem1.setSelection(false);
         controller.otherFormatItem2.setSelection(false);
         controller.otherFormatItem3.setSelection(false);
         // set json pure to active in menu and execution
         controller.pureJsonItem.setSelection(true);
         controller.otherFormatItem4.setSelection(false);
         controller.resultsView.getFormatSettings().setFormat(ExportFormat.JSON_PURE_MULTILINE);
         controller.resultsView.getFormatSettings().apply(controller.resultsView.getFormatKey(), true);
         // The format is persisted to the application properties so it is kept beyond this view.
         AppProperties.getInstance().setExportFormat(ExportFormat.JSON_PURE_MULTILINE);
         AppProperties.getInstance().save();
      } else {
         controller.clearWarning(Messages.PURE_JSON_FORMAT_SELECTED);
      }

   }

}
