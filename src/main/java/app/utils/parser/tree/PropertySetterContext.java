/*
 * Labeled alternative of PropertyAssignmentContext that may hold a SetterContext, tokens of types
 * 7 and 8, a FormalParameterArgContext and a FunctionBodyContext. It is built from an existing
 * PropertyAssignmentContext. Each short getter has a grammar-named twin below that returns the
 * same child. Callbacks fire only for TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of PropertyAssignmentContext that inherits its base rule index. Each getter
 * returns null when no child of its type is present.
 */
public class PropertySetterContext extends PropertyAssignmentContext {
   /**
    * Same child as getSetter.
    */
   public SetterContext getInner() {
      return this.getRuleContext(SetterContext.class, 0);
   }

   /**
    * Same as getOpenParen. getCloseToken likewise matches getCloseParen, both using type 8.
    */
   public TerminalNode getOpenToken() {
      return this.getToken(7, 0);
   }

   /**
    * Index 0 counts only FormalParameterArgContext children, not all children.
    */
   public FormalParameterArgContext getIndex() {
      return this.getRuleContext(FormalParameterArgContext.class, 0);
   }

   public TerminalNode getCloseToken() {
      return this.getToken(8, 0);
   }

   /**
    * Same child as getFunctionBody.
    */
   public FunctionBodyContext getTrailer() {
      return this.getRuleContext(FunctionBodyContext.class, 0);
   }

   /**
    * copyFrom takes ctx's parent, invoking state and start/stop tokens, so the labeled node starts
    * from the base node's position.
    */
   public PropertySetterContext(PropertyAssignmentContext ctx) {
      this.copyFrom(ctx);
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterPropertySetter(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitPropertySetter(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         // Visitors that are not TreeVisitor get visitChildren instead of visitPropertySetter.
         return ((TreeVisitor<? extends T>)visitor).visitPropertySetter(this);
      } else {
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public SetterContext getSetter() { return getRuleContext(SetterContext.class,0); }
	/**
	 * Same child as getIndex.
	 */
	public FormalParameterArgContext getFormalParameterArg() { return getRuleContext(FormalParameterArgContext.class,0); }
	public FunctionBodyContext getFunctionBody() { return getRuleContext(FunctionBodyContext.class,0); }
}
