/*
 * Labeled expression node built from an existing SingleExpressionContext, with
 * SingleExpressionContext operands and a token of type 42. The two accessor sets return the same
 * children. Listener and visitor dispatch reach the bit-and callbacks only for TreeListener2 and
 * TreeVisitor.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of SingleExpressionContext. Its operands are in source order.
 */
public class BitAndExpressionContext extends SingleExpressionContext {
   /**
    * Same list as getSingleExpressions. It is empty, not null, when there are no operand children.
    */
   public List<SingleExpressionContext> getOperands() {
      return this.getRuleContexts(SingleExpressionContext.class);
   }

   /**
    * Example: with two operands, getOperand(0) is the left one, getOperand(1) the right one and
    * getOperand(2) null.
    */
   public SingleExpressionContext getOperand(int i) {
      // Null when i is at or past the operand count, since i counts SingleExpressionContext children
      // only.
      return this.getRuleContext(SingleExpressionContext.class, i);
   }

   /**
    * Same lookup as getBitAnd: the first terminal of type 42, or null.
    */
   public TerminalNode getOperatorToken() {
      return this.getToken(42, 0);
   }

   /**
    * The only constructor. It takes the SingleExpressionContext the parser already holds and
    * passes it to copyContextFrom, so there is no parent/invokingState form.
    */
   public BitAndExpressionContext(SingleExpressionContext ctx) {
      this.copyContextFrom(ctx);
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterBitAndExpression(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitBitAndExpression(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitBitAndExpression(this);
      } else {
         // Non-TreeVisitor visitors fall back to visiting the children.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getBitAnd() { return getToken(42, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
