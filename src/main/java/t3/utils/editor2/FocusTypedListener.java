/*
 * Wraps an SWT listener so that only events of type 99999 reach it, each passed on as a
 * focusGained call with a FocusEvent built from the event.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.internal.SWTEventListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

class FocusTypedListener extends TypedListener 
{

    FocusTypedListener( final BracketHighlighter owner, SWTEventListener eventListener )
    {
        super( eventListener );
        
        this.owner = owner;
    }


    @Override
    public void handleEvent( Event event )
    {
        // Every other event type is dropped here; the wrapped listener must be a FocusListener or
        // the cast below throws.
        if( event.type != 99999 )
            return;
        
        switch( event.type )
        {
            case 99999:
            {
                ( ( FocusListener ) eventListener ).focusGained( new FocusEvent( event ) );
                
                break;
            }
        }
    }

    final BracketHighlighter owner;
}
