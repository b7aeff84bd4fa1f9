package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.sqlexport.model.TableRef;

/**
 * Label provider for showing icons and names for a tree viewer's table
 */
class TableIconLabelProvider extends ColumnLabelProvider {

  final SqlTableBrowser owner;

  /**
   * Table icon image
   */
  private Image icon;

  /**
   * Constructor
   * 
   * @param owner the parent component
   */
  TableIconLabelProvider(SqlTableBrowser owner) {
    this.owner = owner;

    // The icon is fetched once and returned for every element, TableRef or not.
    this.icon = IconRegistry2.getIcon(GuiIcon.Table);
  }

  @Override
  public Image getImage(Object element) {
    return icon;
  }

  @Override
  public String getText(Object element) {
    if (element instanceof TableRef) {
      return ((TableRef) element).getName();
    }
    // Other elements get the default text, which is the element's toString, or empty for null.
    return super.getText(element);
  }
}
