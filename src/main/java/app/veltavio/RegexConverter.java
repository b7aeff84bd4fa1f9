package app.veltavio;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Handles conversion of strings to regular expression patterns.
 *
 */
class RegexConverter extends ValueConverter {
  @Override
  public Object convertString(String value) {
    try {
      // Only syntax errors become InvalidPatternException, and the cause is not kept.
      return Pattern.compile(value);
    }
    catch (PatternSyntaxException pse) {
      throw new InvalidPatternException();
    }
  }
}
