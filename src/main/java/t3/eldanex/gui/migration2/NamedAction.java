/*
 * Pairs a description text with the Runnable to run for it.
 */
package t3.eldanex.gui.migration2;

class NamedAction {
   final String description;
   final Runnable action;

   public NamedAction( String description, Runnable action ) {
      this.description = description;
      this.action = action;
   }
}
