package app.utils.docsview;

import app.utils.settings.AppProperties;

/**
 * Order in which the keys of a document are shown in the tree and table views.
 */
public enum KeyOrder {
	/** The order in which the keys are stored in the document. */
	Natural,
	/** Keys sorted by name. */
	Alphabetical,
	/** An order the user arranged by hand. */
	Custom;

	/**
	 * The default order chosen in the preferences; only natural and alphabetical can be chosen
	 * there.
	 */
	public static KeyOrder getGlobal() {
		// Custom is never returned here, because the preference holds only an alphabetical yes/no
		// flag.
		return AppProperties.getInstance().isKeysSortAlpha() ? Alphabetical : Natural;
	}
}
