/*
 * Tooltip for a control or tab that uses the native tooltip for plain text and a popup shell for
 * styled text. Text is first wrapped to maxWidth. updateContent then either clears everything for
 * empty text, attaches HoverDismissHandler for styled text, or sets the native tooltip for plain
 * text. The handler receives this tooltip and can use showNear and hideIfNeeded; showNear places
 * the popup near the pointer, and only within the optional bounds. The popup shell is disposed
 * together with the anchor control.
 */
package app.utils.gui;

import com.google.common.base.Strings;

import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.StyledTextUtils;
import t3.utils.widgets.SwtUtils;

public class StyledTooltip {

	/**
	 * The popup appears 15 pixels right of and below the point given to showNear; 70 is the
	 * default wrap width passed to wrapStyled.
	 */
	private static final int offset = 15, defaultWidth = 70;
	final Shell shell;
	final GridTable label;
	private Supplier<Rectangle> boundsSupplier;
	final Control anchorControl;
	private final int maxWidth;
	private final HoverDismissHandler hideHandler;
	/**
	 * Resolved when the class is first loaded, which must happen on the UI thread because
	 * Display.getCurrent() is used.
	 */
	private static final Color backgroundColor = Theme.resolveColorFrom("primary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	private static final Color foregroundColor = Theme.resolveColorFrom("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

	public StyledTooltip(Control anchor) {
		this(anchor, defaultWidth);
	}
	
	public StyledTooltip(Control anchor, StyledString text) {
		this(anchor, text, defaultWidth);
	}

	public StyledTooltip(Control anchor, int maxWidth) {
		this(anchor, null, maxWidth);
	}

	public StyledTooltip(Control anchor, StyledString text, int maxWidth) {
		this(anchor, text, null, maxWidth);
	}

	public StyledTooltip(Control anchor, StyledString text, CTabItem tab, int maxWidth) {
		this.maxWidth = maxWidth;
		this.anchorControl = anchor;
		StyledString wrapped = wrapText(text);
		shell = FormLayouts.createStyledPopupAt(anchor.getShell(), wrapped, 150, 50, false, new Point(0, 0), false, 0);
		// findTextControl may return null, so each later use of label is guarded.
		label = FormLayouts.findTextControl(shell);
		if (label != null) {
			label.setDragDetect(false);
			label.setDoubleClickEnabled(false);
		}
		anchor.addDisposeListener(event -> dispose());
		applyTheme();
		hideHandler = new HoverDismissHandler(this);
		// Must follow the hideHandler assignment, since updateContent attaches or detaches it.
		updateContent(wrapped, tab);
	}

	/**
	 * Updates the native tooltip and the hover handler for the given text
	 *
	 * @param text
	 * @return true if the text is styled and has to be shown in the popup
	 */
	private boolean updateContent(StyledString text, CTabItem tab) {
		// Null or empty text clears the native tooltip and stops hover handling.
		if (StyledTextUtils.isNullOrEmpty(text)) {
			setTooltip(null, tab);
			hideHandler.detach();
			return false;
		}

		/*
			native tooltips cannot show styled text, so styled content
			is shown in the popup instead
		*/
		if (text.getStyleRanges().length > 0) {
			// For example, a string with one bold range goes to the popup, while the same string
			// without ranges becomes the native tooltip.
			setTooltip(null, tab);
			hideHandler.attach();
			return true;
		} else {
			hideHandler.detach();
			setTooltip(text.getString(), tab);
			return false;
		}
	}

	private void setTooltip(String text, CTabItem tab) {
		// With a tab the tooltip goes on the CTabItem; otherwise it goes on the anchor control.
		if (tab == null) {
			anchorControl.setToolTipText(text);
		} else {
			tab.setToolTipText(text);
		}
	}

	/**
	 * Sets the supplier of the bounds used by the bounds check
	 *
	 * @param boundsSupplier
	 */
	public void setBoundsSupplier(Supplier<Rectangle> boundsSupplier) {
		this.boundsSupplier = boundsSupplier;
	}

	public void setFont(Font font) {
		if (label == null || label.isDisposed() || font == null) {
			return;
		}

		label.setFont(font);
		relayout();
	}

	private StyledString wrapText(StyledString string) {
		if (string == null) {
			return null;
		}

		return StyledTextUtils.wrapStyled(string, maxWidth, false);
	}

	public void setContent(StyledString text) {
		setContentOn(text, null);
	}

	/**
	 * A null text is ignored and the current content kept, while an empty one clears the tooltips.
	 * Only styled text is written into the popup label; plain text updates just the native
	 * tooltip, so getContent keeps returning the previous popup text.
	 */
	public void setContentOn(StyledString text, CTabItem tab) {
		if (SwtUtils.isWidgetDisposedOrNull(label)) {
			return;
		}

		if (text == null) {
			return;
		}

		StyledString wrapped = wrapText(text);
		boolean hasLifecycle = updateContent(wrapped, tab);

		if (hasLifecycle) {
			label.setStyledText(wrapped);
			relayout();
		}
	}

	private void relayout() {
		// Recomputes all nested layouts before pack resizes the shell to the new text.
		shell.layout(true, true);
		shell.pack();
	}

	public StyledString getContent() {
		if (SwtUtils.isWidgetDisposedOrNull(label)) {
			return null;
		}

		return label.getStyledText();
	}

	public boolean hasText() {
		if (SwtUtils.isWidgetDisposedOrNull(label)) {
			return false;
		}

		// Reads the popup label, not the native tooltip.
		return !Strings.isNullOrEmpty(label.getText());
	}

	/**
	 * Shows the popup below and right of a point of the anchor, when that location lies within
	 * the bounds.
	 */
	final void showNear(int x, int y) {
		if (!isShowing()) {
			return;
		}
		// x and y are relative to the anchor, so (10, 20) places the popup at the display point of
		// (25, 35) on the anchor.
		Point location = anchorControl.toDisplay(x + offset, y + offset);
		if (isWithinBounds(location)) {
			shell.setLocation(location);
			shell.setVisible(true);
		}
	}

	final void hideIfNeeded() {
		if (isShowing()) {
			shell.setVisible(false);
		}
	}

	private boolean isWithinBounds(Point location) {
		try {
			// without a bounds supplier every location counts as within bounds
			return boundsSupplier == null || boundsSupplier.get().contains(location);
		} catch (Exception e) {
			// A failing bounds supplier counts the location as outside, so the popup stays hidden.
			return false;
		}
	}


	private void applyTheme()
	{
		// theme colors are applied on Windows only
		if(!Platform2.isWindows()) {
			return;
		}
		
		shell.setBackground(backgroundColor);
		if (label != null) {
			label.setBackground(backgroundColor);
			label.setForeground(foregroundColor);
		}
	}
	
	public void dispose() {
		// Skips a shell that is already disposed, so dispose may run both from the anchor's
		// dispose listener and from callers.
		if (isShowing()) {
			shell.dispose();
		}
	}

	public boolean isShowing() {
		return !SwtUtils.isWidgetDisposedOrNull(shell);
	}
}
