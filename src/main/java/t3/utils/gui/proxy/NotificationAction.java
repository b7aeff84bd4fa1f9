package t3.utils.gui.proxy;

/**
 * A problem found on a preference page: the title and text to show, and what to do afterwards,
 * such as focusing the field at fault.
 */
public class NotificationAction {

   public final String title;

   public final String description;

   /**
    * Run after the message is shown; may be null.
    */
   public final Runnable action;

   /**
    * No argument is checked; title and description are shown exactly as given.
    */
   public NotificationAction(String title, String description, Runnable action) {
      this.title = title;
      this.description = description;
      this.action = action;
   }
}
