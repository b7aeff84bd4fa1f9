/*
 * Wraps one boolean so it can be parsed from text, written back as text, and combined across
 * several flags with a logical OR.
 */
package t3.common.license2;

import java.util.List;

class BooleanFlag {

  private boolean value;

  public boolean getValue() {
    return value;
  }

  public void setValue(boolean value) {
    this.value = value;
  }

  public String asString() {
    return String.format("%s", Boolean.toString(value));
  }

  public static BooleanFlag parse(String valueString) {
    BooleanFlag ret = new BooleanFlag();
    ret.value = Boolean.parseBoolean(valueString);
    return ret;
  }

  public static BooleanFlag anyOf(List<BooleanFlag> flags) {
    // An empty list gives null rather than a false flag; otherwise the result is true if at least
    // one flag is true.
    if (flags.isEmpty()) {
      return null;
    }

    BooleanFlag ret = new BooleanFlag();
    boolean value = flags.stream().anyMatch(BooleanFlag::getValue);
    ret.value = value;
    return ret;
  }
}
