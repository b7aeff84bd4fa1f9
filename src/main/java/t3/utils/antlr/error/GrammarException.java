/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package t3.utils.antlr.error;

public class GrammarException extends Exception {
   public GrammarException(String message) {
      super(message);
   }
}
