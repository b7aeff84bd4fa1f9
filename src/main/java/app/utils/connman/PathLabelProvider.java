/*
 * Supplies text and colour for connection entries in a list panel. Connections the panel reports
 * as dimmed are drawn in dark gray. Text first uses the panel's pairMap, then formatPath with the
 * panel's mapper, and is otherwise empty.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

class PathLabelProvider extends ColumnLabelProvider
{
  PathLabelProvider(ConnectionListPanel panel)
  {
    filter = panel;
  }

  @Override
  public Color getForeground(Object element)
  {
    if (!(element instanceof Connection2))
      return super.getForeground(element);

    Connection2 connection = (Connection2) element;
    Color fore = filter.isDimmed(connection)
                 ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY)
                 : super.getForeground(element);
    return fore;
  }

  @Override
  public String getText(Object element)
  {
    if ( !(element instanceof Connection2) )
      return "";

    if ( (filter.pairMap != null) && filter.pairMap.containsKey(element) )
    {
      // The path is copied so that adding the name leaves the stored path unchanged. For example,
      // segments [Prod, EU] and connection db1 give "Prod / EU / db1".
      List<String> li = new ArrayList<>(((ConnectionGroupPath) filter.pairMap.get(element)).getPath());
      li.add(((Connection2) element).getName());
      return String.join(" / ", li);
    }
    if (filter.mapper != null)
      return ((Connection2) element).formatPath(filter.mapper);
    else
      return "";
  }

  final ConnectionListPanel filter;
}
