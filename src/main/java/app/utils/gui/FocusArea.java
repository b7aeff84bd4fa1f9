package app.utils.gui;

/**
 * The part of a query tab that last had the focus, so shortcuts and menu actions know which part
 * they apply to.
 */
public enum FocusArea {
	/** The tab's own editor and tool bar. */
	TOP_LEVEL_TAB,
	/** The results tab folder. */
	RESULTS_TAB,
	/** The stages (or functions) of a pipeline. */
	STAGES
}
