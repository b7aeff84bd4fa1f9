package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The statistics entries of the Database menu.
 */
record StatisticsMenuItems(ActionMenuItem databaseStatistics, ActionMenuItem queryProfiler, ActionMenuItem collectionStatistics) {}
