/*
 * Labeled expression node built from an existing SingleExpressionContext, holding a token of type
 * 23 and one SingleExpressionContext operand. It keeps the base rule index because it does not
 * override getRuleIndex.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of SingleExpressionContext that keeps its base rule index.
 */
public class BitNotExpressionContext extends SingleExpressionContext {
   /**
    * Same lookup as getBitNot: the first terminal of type 23, or null when absent.
    */
   public TerminalNode getPostfixToken() {
      return this.getToken(23, 0);
   }

   public SingleExpressionContext getOperand() {
      // Returns the first SingleExpressionContext child, or null if there is none.
      return this.getRuleContext(SingleExpressionContext.class, 0);
   }

   /**
    * Built only from an existing SingleExpressionContext via copyContextFrom. It has no
    * parent/invokingState constructor.
    */
   public BitNotExpressionContext(SingleExpressionContext ctx) {
      this.copyContextFrom(ctx);
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      // Listeners other than TreeListener2 get no enter or exit callback for this node.
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterPostfixExpr(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitPostfixExpr(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitBitNotExpression(this);
      } else {
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getBitNot() { return getToken(23, 0); }
	/**
	 * Returns the same child as getOperand.
	 */
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
