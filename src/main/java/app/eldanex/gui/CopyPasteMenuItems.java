package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The copy, paste, export and import entries of the Database menu.
 */
record CopyPasteMenuItems(ActionMenuItem copyDatabases, ActionMenuItem copyAllCollections, ActionMenuItem pasteDatabases, ActionMenuItem pasteCollections, ActionMenuItem exportCollections, ActionMenuItem importCollections) {}
