package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of ExpressionContext. Its operands are in source order.
 */
public class SuffixExprContext extends ExpressionContext {
   public List<ExpressionContext> getOperands() {
      // Returns an empty list, not null, when there are no expression children.
      return this.getRuleContexts(ExpressionContext.class);
   }

   public ExpressionContext getOperand(int i) {
      // Null when i is at or past the operand count, since i counts ExpressionContext children
      // only.
      return this.getRuleContext(ExpressionContext.class, i);
   }

   public TerminalNode getOperatorToken() {
      // Null unless a token of type 42 is a direct child.
      return this.getToken(42, 0);
   }

   public SuffixExprContext(ExpressionContext ctx) {
      this.copyContextFrom(ctx);
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterSuffixExpr(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitSuffixExpr(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitBitAndExpression(this);
      } else {
         // Generic visitors still descend into the operands.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getBitAnd() { return getToken(42, 0); }
	public List<ExpressionContext> getSingleExpressions() { return getRuleContexts(ExpressionContext.class); }
	public ExpressionContext getSingleExpression(int i) { return getRuleContext(ExpressionContext.class,i); }
}
