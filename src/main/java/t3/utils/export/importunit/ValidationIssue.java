/*
 * Immutable pair of a short title and a longer message describing one configuration problem.
 */
package t3.utils.export.importunit;

public class ValidationIssue {
   public final String title;
   public final String description;

   public ValidationIssue(String title, String description) {
      this.title = title;
      this.description = description;
   }
}
