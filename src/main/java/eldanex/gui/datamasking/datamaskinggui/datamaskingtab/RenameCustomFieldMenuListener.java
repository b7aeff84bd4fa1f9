/*
 * Labels a table column with how many fields each DataMaskingUnit's mapping masks. Units left out
 * of the job get the table foreground shifted by 100. Units without a mapping, and any other
 * element, get empty text.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.TextUtils2;
import app.utils.gui.ColorUtil;
import t3.utils.widgets.StyledColumnLabelProvider;

class RenameCustomFieldMenuListener extends StyledColumnLabelProvider
{
    final MappingController controller;

    RenameCustomFieldMenuListener( MappingController c )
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
            // A null colour keeps the default for included units; excluded ones get the table
            // foreground passed through ColorUtil.shift with an amount of 100.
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
            ConfigNode cn = du.getMapping();

            if( cn != null )
            {
                int fc = cn.getMaskedFieldCount();
                // The text is the count, the word from TextUtils2.pluralize for that count, then
                // "masked".
                String fields = TextUtils2.pluralize( "field", fc );
                String t = fc + " " + fields + " masked";
                s = new StyledString( t );
            }
        }

        return s;
    }
}
