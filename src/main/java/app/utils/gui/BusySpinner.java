/*
 * Plays a multi-frame image inside a composite. load fills the ImageLoader's frame array.
 * startAnimation makes the widget visible and starts one background thread, which advances
 * frameIndex, sleeps for that frame's delay and posts a redraw to the UI thread; there the paint
 * listener draws the current frame scaled to drawWidth by drawHeight. stop clears the flag,
 * interrupts the thread and hides the widget, and disposing the widget calls stop too. A lock
 * keeps startAnimation and stop from interleaving.
 */
package app.utils.gui;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * An animated GIF widget.
 *
 */
public class BusySpinner extends Composite {

    private final ImageLoader imageLoader = new ImageLoader();
    /**
     * Built lazily by startAnimation and set back to null by stop, so a start after a stop gets a
     * fresh thread object.
     */
    private NamedThread animThread;
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Written by the animation thread and read by paint on the UI thread.
     */
    protected int frameIndex = 0;
    protected int drawWidth = 0;
    protected int drawHeight = 0;
    /**
     * Set true by the animation thread itself when it begins, and cleared by stop to end the loop.
     */
    protected boolean animating = false;
    protected final Display display;

    public BusySpinner(Composite parent, int style) {
        super(parent, style);
        this.display = parent.getDisplay();

        addDisposeListener(e -> this.stop());

        addPaintListener(e -> this.paint(e));
    }

    protected void paint(PaintEvent event) {
        if (animating) {
            // A native Image is made from the current frame on every paint and disposed right
            // after drawing, so no image outlives the paint event.
            Image image = new Image(display, imageLoader.data[frameIndex]);
            Rectangle bounds = image.getBounds();
            // The whole source frame is scaled into drawWidth by drawHeight. Both stay 0 until
            // setSize is called.
            event.gc.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, bounds.x, bounds.y, drawWidth, drawHeight);
            image.dispose();
        }
    }

    public void load (InputStream inputStream ) {
        // Must run before startAnimation, because the thread indexes imageLoader.data from its
        // first step.
        imageLoader.load(inputStream);
    }

    public void startAnimation() {
        lock.lock();
        this.setVisible(true);
        try {
            if (animThread == null) {
                animThread = new NamedThread(() -> {
                    animating = true;
                    while (animating) {
                        // Wraps to the first frame after the last one: with 8 frames, index 7 goes
                        // to 0.
                        frameIndex = frameIndex == getImageLoader().data.length - 1 ? 0 : frameIndex + 1;
                        try {
                            // GIF frame delays are in hundredths of a second. Times 10 gives
                            // milliseconds, so a delay of 5 sleeps 50 ms; a delay of 0 (no delay given) sleeps 20 ms.
                            Thread.sleep(10 * Math.max(getImageLoader().data[frameIndex].delayTime, 2));
                        } catch (Exception e) { return; }
                        if (!display.isDisposed()) {
                            display.asyncExec(() -> {
                                // Checked again on the UI thread, because the widget may be
                                // disposed or hidden between posting and running.
                                if (! isDisposed() && isVisible()) {
                                    redraw();
                                }
                            });
                        }
                    }
                }, "AnimatedGif::animateThread");
            }

            if (animThread.isAlive()) {
                return;
            }

            animThread.start();
        } finally {
            lock.unlock();
        }
    }

    protected ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void stop() {
        lock.lock();
        try {
            animating = false;
            // Only a live thread is interrupted and forgotten, and the widget is hidden only in
            // that case.
            if (animThread != null && animThread.isAlive()) {

                animThread.interrupt();
                animThread = null;
                setVisible(false);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        this.setLayoutData(LayoutDataBuilder.create().size(width, height).build());
        // The paint size is the requested size passed through SwtUtils scaling, while the layout
        // data keeps the unscaled numbers.
        this.drawWidth = SwtUtils.scaleX(width);
        this.drawHeight = SwtUtils.scaleY(height);
    }

}
