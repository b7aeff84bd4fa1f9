/*
 * Answers to an unsaved-changes prompt: two save forms, not saving, or cancelling.
 */
package t3.utils.gui.dialogs;

public enum UnsavedChangesOption
{
  SAVE_AS_QUERY, 
  SAVE_AS_FILE, 
  DO_NOT_SAVE, 
  CANCEL;
}
