/*
 * Parse-tree node for rule index 40 that may hold a token of type 102, an IdentifierNameContext
 * and a NumericLiteralContext. Each getter has a grammar-named twin and returns the first direct
 * child of its type, or null. Callbacks fire only for TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TargetContext extends ParserRuleContext {
   /**
    * Same as getUseTarget: the first token of type 102, or null.
    */
   public TerminalNode getTailToken() {
      return this.getToken(102, 0);
   }

   /**
    * Same child as getIdentifierName.
    */
   public IdentifierNameContext getOperand() {
      return this.getRuleContext(IdentifierNameContext.class, 0);
   }

   /**
    * Same child as getNumericLiteral. A caller can check both getters to see which form the target
    * took.
    */
   public NumericLiteralContext getNext() {
      return this.getRuleContext(NumericLiteralContext.class, 0);
   }

   public TargetContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 40;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      // Listeners that are not TreeListener2 see no callback for this node.
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterTargetContext(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitTargetContext(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitTarget(this);
      } else {
         // Other visitors fall back to visitChildren.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getUseTarget() { return getToken(102, 0); }
	public IdentifierNameContext getIdentifierName() { return getRuleContext(IdentifierNameContext.class,0); }
	public NumericLiteralContext getNumericLiteral() { return getRuleContext(NumericLiteralContext.class,0); }
}
