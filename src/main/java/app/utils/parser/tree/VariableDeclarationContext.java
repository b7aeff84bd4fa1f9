/*
 * Parse-tree node for rule index 17 that may hold an AssignableContext, a token of type 14 and a
 * SingleExpressionContext. Each getter has a grammar-named twin with the same result and returns
 * the first direct child of its type, or null. Callbacks fire only for TreeListener2 and
 * TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class VariableDeclarationContext extends ParserRuleContext {
   /**
    * Same as getAssignable, or null when absent.
    */
   public AssignableContext getHead() {
      return this.getRuleContext(AssignableContext.class, 0);
   }

   /**
    * Same as getAssign. It is null when the type-14 token is absent, which a caller can check
    * before reading getBody.
    */
   public TerminalNode getSeparatorToken() {
      return this.getToken(14, 0);
   }

   public SingleExpressionContext getBody() {
      // Only the first SingleExpressionContext child is reachable through this method.
      return this.getRuleContext(SingleExpressionContext.class, 0);
   }

   public VariableDeclarationContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 17;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterVariableDeclaration(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitVariableDeclaration(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitVariableDeclaration(this);
      } else {
         // Visitors outside TreeVisitor fall back to visitChildren.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getAssign() { return getToken(14, 0); }
	public AssignableContext getAssignable() { return getRuleContext(AssignableContext.class,0); }
	/**
	 * Same child as getBody.
	 */
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
