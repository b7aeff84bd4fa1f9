/*
 * String constant whose toString quotes the value, e.g. abc prints as "abc" (STRING).
 */
package t3.utils.query.tree;

public class StringLiteral extends Constant {

  protected StringLiteral(String value) {
    super(value);
  }

  public String getValue() {
    return (String) getContent();
  }

  @Override
  public String toString() {
    return String.format("\"%s\" (STRING)", getValue());
  }
}
