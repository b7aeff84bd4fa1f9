/*
 * Parse-tree node for rule index 61 that may hold a token of type 17, a SingleExpressionContext
 * and an IdentifierContext. Several accessors reach the same children under different names.
 * Listener and visitor callbacks fire only for TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ArgumentContext extends ParserRuleContext {
   /**
    * getBody, getSingleExpression, expression and getExpression all return the first
    * SingleExpressionContext child, or null, so changing one leaves the others as they are.
    */
   public SingleExpressionContext getBody() {
      return this.getRuleContext(SingleExpressionContext.class, 0);
   }

   public IdentifierContext getTarget() {
      return this.getRuleContext(IdentifierContext.class, 0);
   }

   /**
    * Same lookup as getEllipsis: the first terminal of token type 17, or null when none is
    * present.
    */
   public TerminalNode getKeywordToken() {
      return this.getToken(17, 0);
   }

   public ArgumentContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 61;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      // Any listener that is not a TreeListener2 gets no callback for this node.
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterArgumentContext(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitArgumentContext(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitArgument(this);
      } else {
         // Fallback for visitors outside TreeVisitor: the result comes from visiting each child
         // with the visitor's default aggregation.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getEllipsis() { return getToken(17, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public SingleExpressionContext expression() { return getRuleContext(SingleExpressionContext.class, 0); }

	// Accessors under the names the shell code completion calls.
	public SingleExpressionContext getExpression() { return getRuleContext(SingleExpressionContext.class, 0); }
}
