package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The add entries of the Database menu.
 */
record AddMenuItems(ActionMenuItem addCollection, ActionMenuItem addView, ActionMenuItem addGridFSBucket) {}
