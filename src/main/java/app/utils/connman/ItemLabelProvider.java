/*
 * Supplies text, icon and colour for connection rows in a JFace viewer. Text comes from the
 * connection's security info, and an auth icon marks connections with credentials. Rows the panel
 * reports as dimmed are drawn in dark grey. Elements that are not Connection2 get the default
 * colour and image and empty text.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class ItemLabelProvider extends ColumnLabelProvider
{
    final ConnectionListPanel filter ;

    ItemLabelProvider(ConnectionListPanel panel )
    {
        this.filter = panel;
    }

    @Override
    public Color getForeground(Object object )
    {
        if( !(object instanceof Connection2) ) return super.getForeground(object);

        Connection2 connection2 = (Connection2) object;

        // Connections that canSelect accepts are shown in dark grey; all others keep the default
        // colour.
        if( this.filter.isDimmed( connection2 ) )
        {
            return Display.getCurrent().getSystemColor( SWT.COLOR_DARK_GRAY );
        }
        else
        {
            return super.getForeground( object);
        }
    }

    @Override
    public Image getImage(Object object )
    {
        if( !(object instanceof Connection2) ) return super.getImage(object);

        Connection2 connection2 = (Connection2) object;

        // Connections without credentials fall back to the inherited image.
        if( connection2.hasCredentials() )
        {
            return IconRegistry2.getIcon(GuiIcon.UserAuth);
        }
        else
        {
            return super.getImage(object);
        }
    }

    @Override
    public String getText(Object object )
    {
        // Returns an empty string rather than the inherited text, so non-connection rows show no
        // label.
        if( !(object instanceof Connection2) ) return "";
        Connection2 connection2 = (Connection2) object;
        return connection2.getSecurityInfo();
    }
}
