/*
 * Represents * with the content "*"; visitors receive it through visitStar.
 */
package t3.utils.query.tree;

public class StarExpression extends NonTerminalExpression {

  public StarExpression() {
    super("*");
  }

  @Override
  public String toString() {
    return "*";
  }

  @Override
  public void accept(ExpressionVisitor visitor) {
    visitor.visitStar(this);
  }
}
