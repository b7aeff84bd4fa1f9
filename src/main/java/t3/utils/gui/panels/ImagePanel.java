package t3.utils.gui.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.gui.theming.Theme;

/**
 * Panel showing one image in a two-column grid, with a themed border and a content background
 * reapplied on every paint.
 */
public class ImagePanel extends Composite {

	/**
	 * Create the composite.
	 * @param parent - the parent composite
	 * @param image - the image displayed on this panel
	 */
	public ImagePanel(Composite parent, Image image) {
		// Uses default highlighting for the border painter.
		this(parent, image, true);
	}
	
	
	/**
	 * Create the composite.
	 * @param parent - the parent composite
	 * @param image - the image displayed on this panel
	 * @param defaultHighlighting - passed on to the border painter
	 */
	public ImagePanel(Composite parent, final Image image, final boolean defaultHighlighting) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.withPlatformSpacing().margins(25, 25
				, 40, 25).spacing(15, 0).columns(2).build());
		setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		
		// border paint handler
        addPaintListener(paintEvent -> SwtUtils.drawBorder(paintEvent.gc, this
        		, Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY))
        		, defaultHighlighting, true, true, true));
        
		// content background paint handler
	    addPaintListener(paintEvent -> applyBackground(this));
		// the image panel
		final Composite imagePanel = new Composite(this, SWT.NONE);
		imagePanel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		imagePanel.setLayoutData(LayoutDataBuilder.create().build());
		final Label label = new Label(imagePanel, SWT.NONE);
		label.setImage(image);
	}

	/**
	 * Apply background colour to the given panel and its descendants
	 * @param childPanel
	 */
	private void applyBackground(Composite childPanel) {
	    // Falls back to the system white when the theme defines no colour for this key.
	    Color background = Theme.resolveColorFrom("registration-content-background", Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
	    childPanel.setBackground(background);
		// Recurses into nested composites; only links and labels among the leaf controls are
		// recoloured, other leaf controls keep their own background.
		for (final Control child : childPanel.getChildren()) {
			if (child instanceof Composite)
				applyBackground((Composite) child);
			else if ((child instanceof Link) || (child instanceof Label))
				child.setBackground(background);
		}
	}
	
}
