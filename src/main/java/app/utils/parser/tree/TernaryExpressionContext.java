/*
 * Labeled expression node built from an existing SingleExpressionContext, with
 * SingleExpressionContext operands and tokens of types 15 and 16. Each short getter has a
 * grammar-named twin returning the same result. Listener callbacks go only to TreeListener2, and
 * visitTernaryExpression is reached only through TreeVisitor.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of SingleExpressionContext. Its operands are indexed in source order, so index 0
 * is the leftmost.
 */
public class TernaryExpressionContext extends SingleExpressionContext {
   /**
    * Same list as getSingleExpressions. It is empty, not null, when there are no operands.
    */
   public List<SingleExpressionContext> getOperands() {
      return this.getRuleContexts(SingleExpressionContext.class);
   }

   /**
    * Example: with three operands, getOperand(0) to getOperand(2) return them left to right and
    * getOperand(3) returns null. The tokens are not counted.
    */
   public SingleExpressionContext getOperand(int i) {
      return this.getRuleContext(SingleExpressionContext.class, i);
   }

   /**
    * Same as getQuestionMark: the first token of type 15, or null.
    */
   public TerminalNode getOperatorToken() {
      return this.getToken(15, 0);
   }

   /**
    * Same as getColon: the first token of type 16, or null.
    */
   public TerminalNode getSeparatorToken() {
      return this.getToken(16, 0);
   }

   public TernaryExpressionContext(SingleExpressionContext ctx) {
      this.copyContextFrom(ctx);
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterBinaryExpr(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitBinaryExpr(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitTernaryExpression(this);
      } else {
         // Visitors outside TreeVisitor just walk the children.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getQuestionMark() { return getToken(15, 0); }
	public TerminalNode getColon() { return getToken(16, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
