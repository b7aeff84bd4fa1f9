/*
 * Labels a table column with each DataMaskingUnit's one-based position in the job's unit list. It
 * also gives units left out of the job a foreground colour derived from the table's own. Any other
 * element gets empty text and the default colour. The controller reference is the only state, used
 * to reach both the job and the unit table.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtil;
import t3.utils.widgets.StyledColumnLabelProvider;

class Actions extends StyledColumnLabelProvider
{
    final MappingController controller;

    Actions( MappingController c )
    {
        controller = c;
    }

    @Override
    public Color getForeground( Object e )
    {
        Color c = null;

        if( e instanceof DataMaskingUnit )
        {
            DataMaskingUnit dmu = (DataMaskingUnit)e;
            // A null colour keeps the table default for included units; excluded units get the
            // table foreground passed through ColorUtil.shift with an amount of 100.
            c = dmu.isIncludedInJob() ?
                null : ColorUtil.shift( controller.dataMaskingTab.unitTable.getTable().getForeground(), 100 );
        }

        return c;
    }

    public StyledString getStyledText( Object element )
    {
        StyledString s = new StyledString( "" );

        if( element instanceof DataMaskingUnit )
        {
            DataMaskingUnit du = (DataMaskingUnit)element;
            // indexOf is zero-based, so the first unit shows "1"; a unit missing from the job list
            // gives -1 and shows "0".
            int i = controller.dataMaskingTab.job.getUnits().indexOf( du );
            s = new StyledString( Integer.toString( i + 1 ) );
        }

        return s;
    }
}
