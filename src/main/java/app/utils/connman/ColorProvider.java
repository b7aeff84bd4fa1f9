package app.utils.connman;

import org.eclipse.swt.graphics.Color;

import app.model.ShareableResource;

/**
 * Lets callers choose a foreground colour per item, falling back to the colour they pass in.
 */
public interface ColorProvider {

	/**
	 * Return the foreground color for an item
	 * @param item - the item to process
	 * @param defaultColor - return to this if no match is found
	 * @return the color to draw for this item
	 */
	public Color getForeground(ShareableResource item, Color defaultColor);
}
