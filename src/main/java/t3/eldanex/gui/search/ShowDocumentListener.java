/*
 * Opens the document behind a single selected search result in a collection tab, filtered to that
 * document's id, and runs the query there.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import t3.eldanex.gui.collections.ViewFactory;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ItemInfo;
import app.utils.document.DocumentField2;
import app.utils.settings.AppProperties;
import t3.utils.uuid.BsonUtils;

class ShowDocumentListener extends SelectionAdapter {
  final SearchView owner;

  ShowDocumentListener(SearchView owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
	  if (!AppInfo.checkFeature(this.owner.getShell(), AppFeature.VALUE_SEARCH))
		  return; 
    TableItem items[] = this.owner.resultsViewer.getTable().getSelection();
    // Zero or several selected rows do nothing.
    if (items.length == 1) {
      ItemInfo ii = (ItemInfo)items[0].getData();
      DocumentField2 documentField = ii.getParent().getDocumentField();
      CollectionTab item = ViewFactory.openCollectionTab(AppWindow.getInstance().getTabArea(), 
    		  ii.getName(), ii.getPath(), this.owner.getConnection());
      // A null tab from ViewFactory ends the handler before any query is set.
      if (item == null)
        return;
      // The id field is converted to text with BsonUtils' default converter and wrapped in braces,
      // so a converted text T gives the filter "{ T }".
      String str = (new BsonUtils()).getDefaultConverter().convert(documentField.getIdField()).text;
      StringBuilder sb = new StringBuilder();
      sb.append("{ ").append(str).append(" }");
      item.setQueryText(sb.toString());
      // The first argument comes from the initial-documents setting in AppProperties.
      item.runQuery(AppProperties.getInstance().getInitNumDocsInDocsView(), 0);
    } 
  }
}
