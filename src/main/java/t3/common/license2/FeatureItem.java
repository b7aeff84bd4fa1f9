package t3.common.license2;

import org.eclipse.swt.graphics.Image;

/**
 * One row of a feature list: an icon and a line of link text.
 */
class FeatureItem {
	/**
	 * Both fields are set once and read directly within the package.
	 */
	final Image icon;
	final String text;

	FeatureItem(Image icon, String text) {
		this.icon = icon;
		this.text = text;
	}
}
