/*
 * Labeled alternative node wrapping one FunctionDeclarationContext child. It is built from an
 * existing AnonymousFunctionContext through copyLabelFrom and keeps rule index 66. Listener
 * callbacks go only to TreeListener2 and visitor dispatch only to TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Labeled alternative of AnonymousFunctionContext. It inherits rule index 66 from its base.
 */
public class FunctionDeclContext extends AnonymousFunctionContext {
   /**
    * Same child as getFunctionDeclaration, or null when absent.
    */
   public FunctionDeclarationContext getInner() {
      return this.getRuleContext(FunctionDeclarationContext.class, 0);
   }

   /**
    * copyLabelFrom takes over ctx's parent, invoking state and start/stop tokens.
    */
   public FunctionDeclContext(AnonymousFunctionContext ctx) {
      this.copyLabelFrom(ctx);
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterParenExpr(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitParenExpr(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         // Only a TreeVisitor reaches visitFunctionDecl. Others visit the children.
         return ((TreeVisitor<? extends T>)visitor).visitFunctionDecl(this);
      } else {
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public FunctionDeclarationContext getFunctionDeclaration() { return getRuleContext(FunctionDeclarationContext.class,0); }
}
