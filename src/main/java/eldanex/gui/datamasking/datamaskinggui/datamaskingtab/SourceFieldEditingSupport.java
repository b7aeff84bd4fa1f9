/*
 * Labels a table column with each DataMaskingUnit's source as the StyledString it builds itself.
 * Units left out of the job get the table foreground shifted by 100. Any other element gets empty
 * text and the default colour.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtil;
import t3.utils.widgets.StyledColumnLabelProvider;

class SourceFieldEditingSupport extends StyledColumnLabelProvider
{
    final MappingController controller;

    SourceFieldEditingSupport( MappingController g )
    {
        controller = g;
    }

    public StyledString getStyledText( Object element )
    {
        StyledString s = new StyledString( "" );
        if( element instanceof DataMaskingUnit )
        {
            DataMaskingUnit du = (DataMaskingUnit)element;
            // The unit's source must be non-null, since its toStyledString is called directly.
            s = du.getSource().toStyledString();
        }

        return s;
    }

    @Override
    public Color getForeground( Object e )
    {
        Color c = null;

        if( e instanceof DataMaskingUnit )
        {
            DataMaskingUnit dmu = (DataMaskingUnit)e;
            c = dmu.isIncludedInJob() ?
                null : ColorUtil.shift( controller.dataMaskingTab.unitTable.getTable().getForeground(), 100 );
        }

        return c;
    }

}
