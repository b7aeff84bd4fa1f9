/*
 * Labeled expression node with a token of type 20 and one SingleExpressionContext operand. It is
 * constructed from an existing SingleExpressionContext and dispatches to the pre-decrease
 * callbacks of TreeListener2 and TreeVisitor. Other listeners get nothing, and other visitors walk
 * the children.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of SingleExpressionContext. It does not override getRuleIndex, so it reports the
 * index of its base rule.
 */
public class PreDecreaseExpressionContext extends SingleExpressionContext {
   /**
    * Same as getMinusMinus: the first terminal of type 20, or null.
    */
   public TerminalNode getOperatorToken() {
      return this.getToken(20, 0);
   }

   /**
    * First SingleExpressionContext child, the same as getSingleExpression, or null when there is
    * none.
    */
   public SingleExpressionContext getOperand() {
      return this.getRuleContext(SingleExpressionContext.class, 0);
   }

   /**
    * The only constructor. It goes through copyContextFrom rather than a parent and invoking
    * state.
    */
   public PreDecreaseExpressionContext(SingleExpressionContext ctx) {
      this.copyContextFrom(ctx);
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterPreDecreaseExpression(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitPreDecreaseExpression(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitPreDecreaseExpression(this);
      } else {
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getMinusMinus() { return getToken(20, 0); }
	/**
	 * Same child as getOperand.
	 */
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
