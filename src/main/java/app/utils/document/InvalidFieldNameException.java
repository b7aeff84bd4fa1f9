package app.utils.document;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A RuntimeException which is thrown to indicate a selected set of documents contain any field names which are
 * incompatible with certain {@link ArrayDisplayOptions}.
 *
 * <p>
 * This exception will be thrown when:
 *
 * <ul>
 * <li>Field names start with {@code '$'} or contain a path segment starting with {@code '$'}.
 * <li>{@link ArrayDisplayOptions} has the array-detection feature disabled and documents contain any field names with
 * {@code '.'} (Dot-notation path string) separators.
 * <li>Only index detection is enabled and a dotted field name has a non-numeric index.
 * <li>A document has a field name equal or prefixed to any other field-name in the same document.
 * </ul>
 */
@SuppressWarnings("serial")
public class InvalidFieldNameException extends RuntimeException {

  /**
   * Maps paths (String) that failed validation to the failure reason as a String.
   *
   * @see #getProblems()
   */
  protected final Map problems = new LinkedHashMap<>();

  /**
   * Basic constructor with fields.
   *
   * @param dollarCollisions Path strings with invalid '$' characters
   * @param dotPathCollisions Path strings with unintended dot-notation path strings
   * @param invalidNumericIndexes Path strings with invalid array index notation
   * @param redundantPathStrings Path strings with path/name collisions ambiguous with a prefixed dot-notation path object
   *
   * @see #problems
   */
  public InvalidFieldNameException(
      final Collection dollarCollisions,
      final Collection dotPathCollisions,
      final Collection invalidNumericIndexes,
      final Collection redundantPathStrings) {
    super("invalid field names for MongoDB");
    // Insertion order sets the listing order. A path in several categories keeps its first
    // position, but the message from the last put wins.
    redundantPathStrings.forEach((key) -> problems.put(key, "field name collision : " + key));
    dollarCollisions.forEach((key) -> problems.put(key, "field names cannot contain '$' : " + key));
    dotPathCollisions.forEach((key) -> problems.put(key, "field names cannot contain '.' : " + key));
    invalidNumericIndexes.forEach(
        (key) -> problems.put(key, "invalid array index in dot notation : " + key));
  }

  /**
   * Self-explanatory
   *
   * @return Unmodifiable map of invalid paths to failure reasons
   *
   * @see #problems
   */
  public Map getProblems() {
    // A read-only view; the map is only filled in the constructor.
    return Collections.unmodifiableMap(problems);
  }

  /**
   * Formats the message and invalid paths to a multiline String.
   *
   * @return Human-readable summary of problems
   */
  @Override
  public String toString() {
    // The message and the map's toString are separated by a blank line.
    return String.format("%s\n\n%s", this.getMessage(), problems.toString());
  }
}
