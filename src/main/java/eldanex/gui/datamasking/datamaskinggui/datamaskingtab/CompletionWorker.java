/*
 * Draws MaskedField rows of the type tree as an icon plus a two-line description, the second line
 * in dark grey. Every other element is passed on to the wrapped label provider. getStyledText
 * builds the same two lines as a StyledString, while paint places the icon and text itself, using
 * DPI-scaled offsets adjusted for Linux and Mac. The description must hold a newline, since both
 * methods read the part after it.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.SwtUtils;

class CompletionWorker extends DelegatingStyledCellLabelProvider
{
    final TypeTreePanel panel;

    CompletionWorker( TypeTreePanel dtv, IStyledLabelProvider labelProvider )
    {
        super( labelProvider );
        panel = dtv;
    }

    @Override
    public Image getImage( Object element )
    {
        if( element instanceof MaskedField )
        {
            return ((MaskedField)element).getIcon();
        }
        return super.getImage( element );
    }

    @Override
    protected StyledString getStyledText( Object element )
    {
        if( element instanceof MaskedField )
        {
            String text = ((MaskedField)element).getDescription();
            // Text without a newline yields a one-element array, and reading split[1] then throws
            // ArrayIndexOutOfBoundsException; anything after a second newline is dropped.
            String[] split = text.split( "\\n" );
            StyledString styled = new StyledString();
            styled.append( split[0] );
            styled.append( System.lineSeparator() );
            // The second line takes its colour from the colour-registry key shown, with no
            // background colour.
            styled.append( split[1], StyledString.createColorRegistryStyler( "__type_tree__viewer_grey_color", null ));
            return styled;
        }

        return super.getStyledText( element );
    }

    @Override
    protected void paint( Event event, Object element )
    {
        if( element instanceof MaskedField )
        {
            int horizontalSpace = SwtUtils.scaleX( 5 );
            int verticalSpace = SwtUtils.scaleY( 5 );

            if( Platform2.isLinux() )
                horizontalSpace = -horizontalSpace;

            MaskedField df = (MaskedField)element;
            String text = df.getDescription();

            String[] split = text.split( "\\n" );

            int imageWidth = 0;
            GC gc = event.gc;

            Image image = df.getIcon();
            if( image != null )
            {
                var imageX = event.x - (Platform2.isLinux() ? horizontalSpace : 2 * horizontalSpace);

                var verticalMargin = SwtUtils.scaleY(2);
                // Mac omits the extra two-unit vertical margin that other platforms add below the
                // spacing.
                var imageY = event.y + verticalSpace + (Platform2.isMac() ? 0 : verticalMargin);

                gc.drawImage( image, imageX, imageY );
                imageWidth = image.getBounds().width;
            }

            // The original foreground is kept so the GC is handed back with its colour restored at
            // the end.
            Color oColor = gc.getForeground();

            // A selected row draws the text in the list background colour over the highlight
            // background; a dark theme without selection uses the theme's text alias.
            if( ( event.detail & SWT.SELECTED ) != 0 )
            {
                gc.setForeground( ColorUtil.listBackground() );
                gc.setBackground( ColorUtil.highlightBackground() );
            }
            else if( ThemeSettings.instance.isDarkTheme() )
            {
                gc.setForeground( Theme.aliasColor("text") );
            }

            int primTextX = imageWidth + event.x - (Platform2.isLinux() ? 2 * horizontalSpace : horizontalSpace);
            gc.drawText( split[0], primTextX, event.y + verticalSpace, true );

            // The detail line is dark grey whether the row is selected or not.
            gc.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_DARK_GRAY ) );

            int detailsTextHeight = Platform2.isMac() ? 2 * verticalSpace : verticalSpace;
            // The detail line is offset by one line height plus spacing. With a 15-pixel text
            // height and spacing 5, it sits 20 below event.y, or 25 on Mac, where the spacing
            // doubles.
            gc.drawText( split[1], primTextX, detailsTextHeight + event.y + gc.textExtent( split[1] ).y, true );
            gc.setForeground( oColor );
        }
        else
        {
            super.paint( event, element );
        }
    }
}
