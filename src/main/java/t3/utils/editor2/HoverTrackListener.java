/*
 * Mouse hover handler for a StyledText that asks the owning HoverProvider for text at the hovered
 * point and shows it in a popup near the cursor. The popup lives in owner.hoverPopup and is reused
 * across hovers, being created only when missing or disposed. When there is no hover text, or the
 * popup has no usable text control, the owner's hideHover is called instead.
 */
package t3.utils.editor2;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

import app.utils.Platform2;
import app.utils.gui.FormLayouts;
import t3.utils.widgets.SwtUtils;

class HoverTrackListener extends MouseTrackAdapter 
{
    HoverTrackListener( HoverProvider owner, StyledText widget, int width, int height )
    {
        this.owner = owner;
        this.text = widget;
        this.width = width;
        this.height = height;
    }
    

    @Override
    public void mouseHover( MouseEvent event )
    {
        Point point = new Point( event.x, event.y );

        String hoverInfoString = owner.getHoverInfo( point );
        
        if( hoverInfoString != null )
        {
            if( SwtUtils.isWidgetDisposedOrNull( owner.hoverPopup ) )
            {
                String string = "";
                boolean strongFocus = false;
                Point cursor_point = Display.getCurrent().getCursorLocation();

                // Created empty at the cursor with the width and height given to the constructor;
                // its text is filled in below.
                owner.hoverPopup = FormLayouts.createPopupAt( text.getShell(), string, width, height, 
                                                             strongFocus, cursor_point, false );
            }
            
            StyledText textWidget = FormLayouts.findTextControl( owner.hoverPopup );

            if( !SwtUtils.isWidgetDisposedOrNull( textWidget ) )
            {
                String text = hoverInfoString;

                textWidget.setText( text );

                // Layout and pack after setting the text so the popup resizes to the new content
                // before it is positioned.
                owner.hoverPopup.layout( true, true );

                if ( Platform2.isLinux() )
                {
                    // On Linux a second pack is queued to run later on the UI thread, guarded in
                    // case the popup has been disposed by then.
                    owner.hoverPopup.getDisplay().asyncExec( () -> 
                    {
                        if( !owner.hoverPopup.isDisposed() )
                            owner.hoverPopup.pack();
                    } );
                }

                owner.hoverPopup.pack();

                // The popup is moved next to the current cursor location, offset by values that
                // SwtUtils.unscaleX and unscaleY derive from 2.
                FormLayouts.positionPopup( owner.hoverPopup, Display.getCurrent().getCursorLocation(), SwtUtils.unscaleX( 2 ), SwtUtils.unscaleY( 2 ) );

                owner.hoverPopup.setVisible( true );
                
                // Returning here skips hideHover, so the popup stays visible.
                return;
            }
        }
        
        owner.hideHover();
    }

    
    final StyledText text;
    
    final int width;
    
    final int height;
    
    final HoverProvider owner;
}
