package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The profiler, statistics and analysis entries of the Collection menu.
 */
class StatisticsActions {
	/**
	 * Plain holder of six menu items. Each field is set once in the constructor and may be null,
	 * since nothing is checked.
	 */
	final ActionMenuItem queryProfiler;
	final ActionMenuItem collectionStats;
	final ActionMenuItem maskCollection;
	final ActionMenuItem analyzeSchema;
	final ActionMenuItem reschema;
	final ActionMenuItem compareTo;

	/**
	 * The arguments all have the same type, so swapping two of them still compiles.
	 */
	StatisticsActions(ActionMenuItem queryProfiler, ActionMenuItem collectionStats, ActionMenuItem maskCollection,
			ActionMenuItem analyzeSchema, ActionMenuItem reschema, ActionMenuItem compareTo) {
		this.queryProfiler = queryProfiler;
		this.collectionStats = collectionStats;
		this.maskCollection = maskCollection;
		this.analyzeSchema = analyzeSchema;
		this.reschema = reschema;
		this.compareTo = compareTo;
	}
}
