package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Canvas that draws its text rotated around the centre of the control.
 */
public class RotatedTextCanvas extends Canvas {
	
	private String text;
	private float angle;
    public RotatedTextCanvas(Composite parent, String text, float angle) {
        super(parent, SWT.NONE);
        this.text = text;
        this.angle = angle;
        addPaintListener(this::paintControl);  
    }

    private void paintControl(PaintEvent event) {
        // Access the graphics context from the PaintEvent
    	GC gc = event.gc;
        Transform trans = new Transform(event.display);
        
        Rectangle bounds = this.getBounds();
        
        Point pt = gc.stringExtent(text);
        int strwidth, strheight;
        strwidth = pt.x;
        strheight = pt.y;
        
    	// The origin moves to the centre before rotating, so the text rotates in place instead of
    	// around the top-left corner.
    	trans.translate(bounds.width/2, bounds.height/2);
        // Rotate the text by the configured angle
        trans.rotate(angle);
        // Apply the transformed coordinate system to the GC
        gc.setTransform(trans);
        
        // Draw the string centered on the middle of the canvas
        gc.drawString(text, -strwidth / 2 , -strheight / 2);

        layout(true);
        // A Transform holds a native resource and must be disposed on every paint.
        trans.dispose();  // Dispose of the transformation object to free up resources
    }
    
    /**
     * Only the stored field is changed; the text shows after the next repaint.
     */
    public void setText(String text) {
    	this.text = text;
    }
}
