package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The step entries of the View menu.
 */
record StepMenuItems(ActionMenuItem stepIntoColumnItem, ActionMenuItem stepIntoCellItem, ActionMenuItem stepOutItem) {}
