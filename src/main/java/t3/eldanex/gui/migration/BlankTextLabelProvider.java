/*
 * Label provider that returns an empty string as the text of every element, so the column shows no
 * text whatever the row holds.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class BlankTextLabelProvider extends ColumnLabelProvider {

  final MappingTableComposite tableProvider;

  BlankTextLabelProvider(MappingTableComposite tableProvider) {
    this.tableProvider = tableProvider;
  }

  @Override
  public String getText(Object element) {
    return "";
  }
}
