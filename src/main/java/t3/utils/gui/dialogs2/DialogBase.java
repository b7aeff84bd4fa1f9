/*
 * Builds the base for borderless tool popups that sit in the lower-right corner of the parent
 * shell. JFace calls createContents, which builds a one-pixel-margin WrapperPanel with a painted
 * border. It then runs three hooks in a fixed top-to-bottom order: dismiss-all bar, content area
 * and action bar. The hooks are empty here and subclasses fill them in. The initial size and the
 * position both come from preferredSize, and closing disposes the shared hand cursor.
 */
package t3.utils.gui.dialogs2;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.Theme;
import app.utils.gui.ImageCache;

class DialogBase extends Window {

	/**
	 * Must be set before the shell opens, because both getInitialSize and positionShell read it.
	 */
	protected Point preferredSize;
	/**
	 * Unscaled pixels; positionShell multiplies it by the display scale factor.
	 */
	protected final int margin = 25;
	protected WrapperPanel contentPanel;
	/**
	 * One cursor shared by every hover listener; close disposes it, so it cannot be used after the
	 * dialog closes.
	 */
	protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	protected Runnable closeCallback;
	/**
	 * Picked once, when the dialog is constructed; a theme switch afterwards does not change it.
	 */
	protected Color borderColor = ThemeSettings.instance.isDarkTheme() ? ColorUtil.rgb(125, 125, 125) : ColorUtil.rgb(36, 36, 36);
	
	DialogBase(final Shell parent) {
		super(parent);
		// NO_TRIM gives the popup no title bar, so its only way to close is a close item built
		// with createCloseItem.
		setShellStyle(SWT.NO_TRIM | SWT.TOOL);
	}

	@Override
	protected void configureShell(final Shell shell) {
		shell.setLayout(new FillLayout(SWT.VERTICAL));
	}

	protected Point getInitialSize() {
		return getShell().computeSize(preferredSize.x, preferredSize.y, true);
	}

	public Composite buildContents(Composite parent) {
		contentPanel = new WrapperPanel(parent, SWT.NONE);
		contentPanel.setBackground(backgroundColor());
		contentPanel.setLayout(GridLayoutBuilder.create().marginSize(1, 1).spacing(0
				, 0).columns(1).build());
		contentPanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		// A click on empty panel space moves keyboard focus back to the main application shell.
		contentPanel.addListener(SWT.MouseUp, event -> AppWindow.getShell().forceFocus());
		// dismiss all
		buildDismissAllBar(contentPanel);
		// main content
		buildContentArea(contentPanel);
		// action
		buildActionBar(contentPanel);
		// border painter
		contentPanel.addPaintListener(paintEvent -> SwtUtils.drawBorder(paintEvent.gc, contentPanel, borderColor));
		return contentPanel;
	}

	/**
	 * In the dark theme each channel is lowered by 16 and then clamped; a resolved channel of 247
	 * becomes 231.
	 */
	protected Color backgroundColor() {
		final Color background = Theme.resolveColorFrom("primary-background", ColorUtil.rgb(247, 247, 247));
		final int adjustment = ThemeSettings.instance.isDarkTheme() ? -16 : 0;
		return ColorUtil.clampedRgb(background.getRed() + adjustment, background.getGreen() + adjustment, background.getBlue() + adjustment);
	}

	protected void buildDismissAllBar(Composite contentPanel) {}

	protected void buildContentArea(Composite contentPanel) {}

	protected void buildActionBar(Composite parent) {}

	/**
	 * Each call makes its own single-item toolbar. Selecting the item closes the whole dialog, not
	 * one entry. The item is returned so the caller can restyle its parent toolbar.
	 */
	protected ToolItem createCloseItem(Composite parent, String tooltip) {
		final ToolBar close = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(parent);
		close.setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
		final ToolItem closeItem = new ToolItem(close, SWT.PUSH);
		closeItem.setImage(ImageCache.getImage(ThemeSettings.instance.getTypeIconDir() + "Close.png"));
		closeItem.setToolTipText(tooltip);
		closeItem.addListener(SWT.Selection, event -> close());
		close.addListener(SWT.MouseEnter, event -> close.setCursor(handCursor));
		return closeItem;
	}
	
	public void setCloseCallback(final Runnable closeCallback) {
		this.closeCallback = closeCallback;
	}

	/**
	 * Puts the shell's bottom-right corner one scaled margin inside the parent's bottom-right
	 * corner. For a parent at x=0, width 1920, preferred width 356 and scale 1, x = 1920 - 356 -
	 * 25 = 1539.
	 */
	protected void positionShell() {
		final Rectangle mainBounds = getParentShell().getBounds();
		getShell().setLocation(mainBounds.x + mainBounds.width - preferredSize.x - (int) Math.round(SwtUtils.getScaleFactorX() * margin), 
                mainBounds.y + mainBounds.height - preferredSize.y - (int) Math.round(SwtUtils.getScaleFactorY() * margin));
	}

	@Override
	public boolean close() {
		// The cursor is disposed before the base close disposes the shell.
		handCursor.dispose();
		return super.close();
	}

	@Override
	public Control createContents(Composite parent) {
		return buildContents(parent);
	}

	
}
