package app.utils.document;

/**
 * A function of two strings.
 */
@FunctionalInterface
interface StringPairFunction {

  /**
   * The result is typed Object, so callers cast it as needed.
   */
  Object apply(String t, String u);
}
