package app.utils.gui;

/**
 * Page traversal inside a view that holds its own nested tab folder: the view tells whether it
 * moved between its inner tabs, so the outer tab folder traverses only when it did not.
 */
public interface InnerTabNavigation {
	/** Puts the focus area back to the top-level tab. */
	public void resetFocusArea();
	/** @return true when the view moved to its next inner tab itself. */
	public boolean selectNextTab();
	/** @return true when the view moved to its previous inner tab itself. */
	public boolean selectPreviousTab();
}
