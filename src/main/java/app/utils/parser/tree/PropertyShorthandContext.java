/*
 * Labeled alternative of PropertyAssignmentContext that may hold a token of type 17 and a
 * SingleExpressionContext. It is built from an existing PropertyAssignmentContext through
 * copyFrom. Listener and visitor callbacks fire only for TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of PropertyAssignmentContext that inherits the base rule index.
 */
public class PropertyShorthandContext extends PropertyAssignmentContext {
   public SingleExpressionContext getBody() {
      // Returns the first SingleExpressionContext child, or null if there is none.
      return this.getRuleContext(SingleExpressionContext.class, 0);
   }

   /**
    * Same as getEllipsis. It is null when the type-17 token is absent, so a caller can check it to
    * tell the two forms apart.
    */
   public TerminalNode getKeywordToken() {
      return this.getToken(17, 0);
   }

   /**
    * copyFrom takes ctx's parent, invoking state and start/stop tokens.
    */
   public PropertyShorthandContext(PropertyAssignmentContext ctx) {
      this.copyFrom(ctx);
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterPropertyShorthand(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitPropertyShorthand(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitPropertyShorthand(this);
      } else {
         // Other visitors walk the children, which reaches the expression.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getEllipsis() { return getToken(17, 0); }
	/**
	 * Same child as getBody.
	 */
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
