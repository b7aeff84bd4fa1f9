package t3.utils.dock.tabs;

import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.gui.StyledTooltip;
import t3.utils.widgets.StyledTextUtils;
import t3.utils.widgets.SwtUtils;

/**
 * Convenience methods on top of CTabItem
 * 
 */
public class ClosableTabItem extends CTabItem {
	/**
	 * Starts empty, not null, so a tab with plain text has no styles to apply.
	 */
	private StyleRange[] styleRanges = new StyleRange[0];
	
	private final StyledTooltip tooltip;
	/**
	 * Cast a standard CTabItem to a ClosableTabItem
	 * @param item	The CTabItem to cast
	 * @return	   	The equivalent ClosableTabItem
	 */
	public static ClosableTabItem cast(CTabItem item) {
		// Null passes through; any item that is not a ClosableTabItem throws ClassCastException.
		if(item != null)
			return (ClosableTabItem)item;
		return null;
	}
	
	public ClosableTabItem(CTabFolder parent, int style, int index) {
		super(parent, style, index);
		this.tooltip = new StyledTooltip(parent);
	}
	
	/**
	 * Get text component of tab.
	 * @return	Text component with styles
	 */
	public StyledString getStyledText() {
		// Built fresh on each call from the text and stored ranges, so editing the result leaves
		// the tab unchanged.
		StyledString styledString = new StyledString(super.getText());
		
		//Sync the styles
		StyledTextUtils.applyStyles(styledString, styleRanges);
		
		return styledString;
	}

	public void setStyledText(StyledString styledText) {
		// The ranges are offsets into this string, so the text and ranges are always set together.
		setStyleRanges(styledText.getStyleRanges());
		super.setText(styledText.getString());
		getParent().redraw();
	}

	/**
	 * Set style ranges for tab
	 * @param styleRanges	The styles to apply to the text displayed in the tab
	 */
	public void setStyleRanges(StyleRange[] styleRanges) {
		// Stored as given, without a copy; the getter hands out clones instead.
		this.styleRanges = styleRanges;
	}
	
	/**
	 * Get style ranges for tab
	 * @return StyleRange[]	Array of the style ranges associated with this tab
	 */
	public StyleRange[] getStyleRanges() {
		return StyledTextUtils.cloneRanges(styleRanges);
	}
	
	/**
	 * Get text for tool tip for this tab item.
	 * @return	Styled tool tip text, or null if the tab has no tool tip
	 */
	public StyledString getStyledToolTipText() {
		// Styled tooltip content takes priority over the plain SWT tooltip text.
		if (tooltip.hasText()) {
			return tooltip.getContent();
		} else if (getToolTipText() != null) {
			return new StyledString(super.getToolTipText());
		} else {
			return null;
		}
	
	}
	
	public void setStyledToolTipText(StyledString toolTipText) {
		// Passes a supplier rather than the current bounds, so the bounds are read whenever the
		// tooltip asks.
		tooltip.setBoundsSupplier((Supplier<Rectangle>)this::getBounds);
		tooltip.setContentOn(toolTipText, this);
		tooltip.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
	}

	public void reveal() {
		getParent().setSelection(this);
		SwtUtils.activateShell(getControl().getShell());
	}
	
	@Override
	public void dispose() {
		// The tooltip is a separate object created on the folder, so it must be disposed here as
		// well.
		super.dispose();
		tooltip.dispose();
	}

}
