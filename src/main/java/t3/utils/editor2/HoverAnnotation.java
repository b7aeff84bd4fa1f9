/*
 * Base annotation that stores its own document Position and leaves layer and image to subclasses;
 * it is always created persistent, with the given type and text.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;

public abstract  class HoverAnnotation extends Annotation
{
    private final Position position;
    
    public HoverAnnotation( String annotationType, String subtext, Position position )
    {
        super( annotationType, true, subtext );
        
        this.position = position;
    }
    
    
    public Position getPosition()
    {
        return position;
    }

    
    public abstract int getLayer();
    
    public abstract Image getImage();
}
