package app.eldanex.gui;

import app.utils.gui.ActionMenuItem;

/**
 * The user and role entries of the Database menu.
 */
record UsersRolesMenuItems(ActionMenuItem manageUsers, ActionMenuItem manageRoles) {}
