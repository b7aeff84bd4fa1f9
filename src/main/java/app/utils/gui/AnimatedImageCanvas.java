/*
 * Draws animation frames from one of four image sets, picked by the current state, on top of a
 * BusySpinner. Each load method fills one ImageLoader from a stream, and a set method then picks
 * which loader paint reads from. getImageLoader returns only the normal loader to the superclass.
 * frameIndex is shared by all four sets, so every set needs a frame at each index the normal set
 * reaches.
 */
package app.utils.gui;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class AnimatedImageCanvas extends BusySpinner {
	
	private final ImageLoader normalLoader = new ImageLoader();
	private final ImageLoader hoverLoader = new ImageLoader();
	private final ImageLoader pressedLoader = new ImageLoader();
	private final ImageLoader disabledLoader = new ImageLoader();
	
	/**
	 * Each setter clears the other three flags, so exactly one flag is true after any setter call.
	 * paint checks them in the order normal, hover, pressed, disabled, and falls back to the
	 * normal frames.
	 */
	volatile boolean normalState = true;
	volatile boolean hoverState = false;
	volatile boolean pressedState = false;
	volatile boolean disabledState = false;
	

	public AnimatedImageCanvas(Composite parent, int style) {
		super(parent, style);

		// White is set through super, so this class's own setBackground, if any, is bypassed.
		super.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// Calls stop once the widget is disposed, so the animation does not outlive the widget.
		addDisposeListener((e) -> {
			stop();
		});
	}

	public void loadNormal(InputStream in) {
		normalLoader.load(in);
	}
	public void loadHover(InputStream in) {
		hoverLoader.load(in);
	}
	public void loadPressed(InputStream in) {
		pressedLoader.load(in);
	}
	public void loadDisabled(InputStream in) {
		disabledLoader.load(in);
	}

	public void setHoverState() {
		hoverState = true;
		normalState = false;
		pressedState = false;
		disabledState = false;
	}
	
	public void setNormalState() {
		hoverState = false;
		normalState = true;
		pressedState = false;
		disabledState = false;
	}
	
	public void setPressedState() {
		hoverState = false;
		normalState = false;
		pressedState = true;
		disabledState = false;
	}
	public void setDisabledState() {
		hoverState = false;
		normalState = false;
		pressedState = false;
		disabledState = true;
	}

	@Override
	protected ImageLoader getImageLoader() {
		return normalLoader;
	}

	@Override
	protected void paint(PaintEvent pe) {
		// Nothing is drawn while the animation is not running, so a stopped canvas shows no frame
		// at all.
		if (!animating) return;
		// Get the image data of the current frame
		Image img = null;
		
		if (normalState) {
			img = new Image(display, normalLoader.data[frameIndex]);
		}else if (hoverState) {
			img = new Image(display, hoverLoader.data[frameIndex]);
		}else if (pressedState) {
			img = new Image(display, pressedLoader.data[frameIndex]);
		}else if (disabledState) {
			img = new Image(display, disabledLoader.data[frameIndex]);
		}else {
			img = new Image(display, normalLoader.data[frameIndex]);
		}
		
		// The whole frame is the source rectangle, and it is scaled to drawWidth by drawHeight at
		// the frame's own origin.
		Rectangle bounds = img.getBounds();
		// Draw the image on the canvas
		pe.gc .drawImage(img, bounds.x, bounds.y, bounds.width, bounds.height, bounds.x, bounds.y, drawWidth, drawHeight);
		 // Dispose of the image to free up resources
		img.dispose();
	}
}
