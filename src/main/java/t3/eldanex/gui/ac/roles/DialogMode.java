package t3.eldanex.gui.ac.roles;

/**
 * The possible modes for a dialog.
 */
public enum DialogMode {
  
  /**
   * The dialog is used to add a new role.
   */
  ADD_NEW_2_6,
  
  /**
   * The dialog is used to edit an existing role.
   */
  EDIT_2_6,

  /**
   * The dialog is used to view a role.
   */
  VIEW_2_6;
  
}
