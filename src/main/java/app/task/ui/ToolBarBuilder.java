/*
 * Builds a toolbar holding one check-style item inside the given composite. The new ToolBar gets
 * its own grid layout, a font slightly smaller than the parent's, and theme colours. Its item is
 * wired to the caller's Runnable, and an optional one-pixel separator can follow it. Each call
 * creates a separate ToolBar, so a caller that adds several items gets one toolbar per item and
 * lays out each one on its own.
 */
package app.task.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import app.utils.gui.ImageCache;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public final class ToolBarBuilder {

	public static ToolItem createToolItem(final Composite parent, final String label, final boolean addSeparator,
			final Runnable action) {
		// Because the toolbar is new on every call, getParent() on the returned item is this
		// toolbar, which callers use to set per-item layout data.
		final ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
		toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).indent(0, 0).build());
		toolBar.setLayout(
				GridLayoutBuilder.create().marginSize(1, 0).columns(2).spacing(0, 0).build());

		final FontData[] fontData = parent.getFont().getFontData();
		if (fontData.length > 0) {
			// Only the first FontData entry is used; for example, a 12-point parent font becomes 9
			// points on macOS and 11 points elsewhere.
			int height = fontData[0].getHeight();
			if (Platform2.isMac()) {
				height -= 3;
			} else {
				height -= 1;
			}
			final Font font = new Font(Display.getDefault(), fontData[0].getName(), height, SWT.NORMAL);
			// SWT fonts hold native resources, so this font is disposed together with the parent;
			// dropping the listener would leak one font per call.
			parent.addDisposeListener(e -> font.dispose());
			toolBar.setFont(font);
		}

		if (!Platform2.isLinux() || !ThemeSettings.instance.isDarkTheme()) {
			// colours are left to the system for the dark theme on Linux
			toolBar.setForeground(
					Theme.resolveColorFrom("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK))); //$NON-NLS-1$
			toolBar.setBackground(Theme.resolveColorFrom("tertiary-background", //$NON-NLS-1$
					Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
		}

		final ToolItem toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.setText(label);
		toolItem.setImage(ImageCache.getImage("t3/tasks/transparent28x1.png")); //$NON-NLS-1$
		toolItem.addSelectionListener(new ToolItemActionListener(action));

		// With addSeparator false, the toolbar holds only the item itself.
		if (addSeparator) {
			final ToolItem separator = new ToolItem(toolBar, SWT.SEPARATOR);
			separator.setWidth(1);
		}
		return toolItem;
	}
}
