/*
 * Parse-tree node for rule index 64 that may hold an IdentifierContext, an ArrayLiteralContext and
 * an ObjectLiteralContext. Each getter returns the first direct child of its type, or null. A
 * caller can test the three getters in turn to see which form was parsed.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class AssignableContext extends ParserRuleContext {
   /**
    * getTarget, getIdentifier and leftOperand are three names for the same first IdentifierContext
    * child.
    */
   public IdentifierContext getTarget() {
      return this.getRuleContext(IdentifierContext.class, 0);
   }

   /**
    * Same child as getArrayLiteral. It is null when the node holds no array literal.
    */
   public ArrayLiteralContext getValue() {
      return this.getRuleContext(ArrayLiteralContext.class, 0);
   }

   /**
    * Same child as getObjectLiteral. It is null when the node holds no object literal.
    */
   public ObjectLiteralContext getTail() {
      return this.getRuleContext(ObjectLiteralContext.class, 0);
   }

   public AssignableContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 64;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterAssignable(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitAssignable(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         // Only a TreeVisitor reaches visitAssignable. Other visitors get the result of
         // visitChildren.
         return ((TreeVisitor<? extends T>)visitor).visitAssignable(this);
      } else {
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }
	public ArrayLiteralContext getArrayLiteral() { return getRuleContext(ArrayLiteralContext.class,0); }
	public ObjectLiteralContext getObjectLiteral() { return getRuleContext(ObjectLiteralContext.class,0); }

	// Accessors under the names the shell code completion calls.
	public IdentifierContext leftOperand() { return getRuleContext(IdentifierContext.class, 0); }
}
