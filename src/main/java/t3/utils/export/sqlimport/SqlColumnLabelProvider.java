/*
 * Shows a row's target field name and flags rows whose target name has a message in the host's
 * attributeMap: the text turns red and the tooltip shows the message. Other rows use the default
 * color and tooltip.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtil;

class SqlColumnLabelProvider extends ColumnLabelProvider {
    private final Color errorColor = ColorUtil.rgb(250,10,10);
    final SqlImportTab host;

    SqlColumnLabelProvider(SqlImportTab host) {
        this.host = host;
    }

    @Override
    public Color getForeground(Object element) {
        // Both lookups use the target field name rather than the SQL column name, so an error
        // follows the field name a row maps to.
        if (host.attributeMap.containsKey(((SqlColumnItem)element).getTargetName())) {
            return errorColor;
        }
        return super.getForeground(element);
    }

    @Override
    public String getToolTipText(Object element) {
        String message = host.attributeMap.get(((SqlColumnItem)element).getTargetName());
        if (message != null) {
            return message;
        }
        return super.getToolTipText(element);
    }

    @Override
    public String getText(Object element) {
        return ((SqlColumnItem)element).getTargetName();
    }
}
