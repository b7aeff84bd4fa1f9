/*
 * Draws a notification banner: a rounded box in the colors of a NotificationLevel, holding an
 * icon, a wrapping text area and a toolbar with the profiler info item. The style is kept in a
 * field and read on each paint, so applyStyle only has to swap it, recolor the children and
 * redraw. showBanner and hideBanner toggle visibility together with the grid exclude flag, so that
 * hidden banners give up their layout space.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.theming.ThemeSettings;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.utils.gui.proxy.NotificationLevel;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class InfoBanner extends Composite {

	private NotificationLevel style;
	private Label iconLabel;
	private GridTable messageText;
	private ToolBar toolbar;

	/**
	 * Constructor.<br>
	 * 
	 * @param parent
	 * @param style
	 */
	public InfoBanner(final Composite parent, NotificationLevel style) {
		super(parent, SWT.NONE);
		this.style = style;
		createControls();
	}

	public void createControls() {

		this.setLayout(
				GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).columns(3).marginSize(5, 3).build());
		this.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).build());

		// Fills the box with the background color first and then draws the outline one pixel
		// inside the bounds, so the right and bottom edges stay visible.
		addPaintListener(e -> {
			Point size = getSize();

			e.gc.setLineStyle(SWT.LINE_SOLID);
			e.gc.setForeground(style.getForegroundColor()); // for the outline
			e.gc.setBackground(style.getBackgroundColor());

			e.gc.fillRoundRectangle(0, 0, size.x, size.y, 5, 5);
			e.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 5, 5);
		});

		iconLabel = new Label(this, SWT.NONE);
		iconLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, false).build());
		iconLabel.setImage(IconRegistry2.getIcon(style.getIcon()));
		iconLabel.setBackground(style.getBackgroundColor());

		messageText = new GridTable(this, SWT.WRAP);
		messageText.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, true).build());
		messageText.setForeground(style.getTextColor());
		messageText.setBackground(style.getBackgroundColor());

		// With a dark theme, the composite's own background is set to black, which shows outside
		// the rounded corners.
		if (ThemeSettings.instance.isDarkTheme()) {
			setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}
		messageText.setText("");

		toolbar = new ToolBar(this, SWT.NONE);
		toolbar.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		toolbar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, true).build());

		// The info item carries the profiler info message with a width of 200.
		SwtUtils.createInfoToolItemNoTooltip(toolbar, ProfilerMessage.QUERY_PROFILER_INFO_MESSAGE.getMessage(),
				200);
	}

	/**
	 * @param message the message to set
	 */
	public void setStyledMessage(StyledString message) {
		messageText.setStyledText(message);
	}

	/**
	 * 
	 * @param style
	 */
	public void applyStyle(NotificationLevel style) {
		this.style = style;

		// Recolors the children first, then lays out and redraws, so the paint listener picks up
		// the new style.
		refreshColors();
		layout(true, true);
		redraw();
	}

	/**
	 * Change the color scheme
	 */
	private void refreshColors() {
		iconLabel.setImage(IconRegistry2.getIcon(style.getIcon()));
		iconLabel.setBackground(style.getBackgroundColor());

		messageText.setForeground(style.getTextColor());
		messageText.setBackground(style.getBackgroundColor());
		toolbar.setBackground(style.getBackgroundColor());
	}

	public void showBanner() {
		if (!SwtUtils.isWidgetDisposedOrNull(this)) {
			// Returns early when the banner is already visible, which avoids a needless relayout.
			if (isVisible())
				return;

			// Clearing exclude makes the parent's grid layout reserve space for the banner again;
			// the cast requires the layout data set in createControls to be a GridData.
			this.setVisible(true);
			this.getParent().update();
			((GridData) this.getLayoutData()).exclude = false;
			this.getParent().layout(true, true);
		}
	}

	public void hideBanner() {
		if (!SwtUtils.isWidgetDisposedOrNull(this)) {
			if (!isVisible())
				return;

			// Setting exclude removes the banner from the grid, so the parent's layout closes the
			// gap it leaves.
			this.setVisible(false);
			((GridData) this.getLayoutData()).exclude = true;
			this.getParent().layout(true, true);
		}
	}

	public void setToolbarVisible(boolean visible) {
		toolbar.setVisible(visible);
	}

}
