/*
 * Supplies the database column of the import target table: the row's target database as text, and
 * a tooltip naming it and hinting at double-click editing.
 */
package app.utils.export.jsonimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class DatabaseColumnLabelProvider extends ColumnLabelProvider {

  @Override
  public String getText(final Object element) {
    return ((ImportTarget) element).getDatabase();
  }

  @Override
  public String getToolTipText(final Object element) {
    return "Will be inserted in database '" + ((ImportTarget) element).getDatabase() + "'\n\nDouble-click to change";
  }
}
