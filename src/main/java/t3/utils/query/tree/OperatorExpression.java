/*
 * Operation node that wraps an operator string. Equality and hashing use only that string, so two
 * instances with the same operator are equal. accept passes the right-hand operand on to
 * visitComparison.
 */
package t3.utils.query.tree;

import java.util.Objects;

public class OperatorExpression extends Operation {

  private String operator;

  public OperatorExpression(String operator) {
    this.operator = operator;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OperatorExpression that = (OperatorExpression) o;
    return Objects.equals(operator, that.operator);
  }

  @Override
  public int hashCode() {
    return Objects.hash(operator);
  }

  @Override
  public String toString() {
    // Prints e.g. "= (OPERATOR)".
    return String.format("%s (OPERATOR)", operator);
  }

  public String getOperator() {
    return operator;
  }

  @Override
  void accept(ExpressionVisitor visitor, Expression right) {
    visitor.visitComparison(this, right);
  }
}
