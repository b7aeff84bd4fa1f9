/*
 * Parse-tree node for rule index 67 that may hold an IdentifierContext, tokens of types 7 and 8,
 * and a FormalParameterListContext. Each short getter has a grammar-named twin further down that
 * does the same lookup. A caller can tell which children were parsed by checking which getters
 * return non-null.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ArrowFunctionParametersContext extends ParserRuleContext {
   /**
    * Same child as getIdentifier: the first IdentifierContext child, or null.
    */
   public IdentifierContext getTarget() {
      return this.getRuleContext(IdentifierContext.class, 0);
   }

   /**
    * getOpenToken and getOpenParen both return the first token of type 7, and getCloseToken and
    * getCloseParen both return the first of type 8.
    */
   public TerminalNode getOpenToken() {
      return this.getToken(7, 0);
   }

   public TerminalNode getCloseToken() {
      return this.getToken(8, 0);
   }

   public FormalParameterListContext getInnerExpr() {
      // Null when there is no FormalParameterListContext child.
      return this.getRuleContext(FormalParameterListContext.class, 0);
   }

   public ArrowFunctionParametersContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 67;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      // Only TreeListener2 listeners are notified. Any other ParseTreeListener sees nothing from
      // this node.
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterArrowFunctionParameters(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitArrowFunctionParameters(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitArrowFunctionParameters(this);
      } else {
         // Visitors that are not TreeVisitor skip visitArrowFunctionParameters and just walk the
         // children.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }
	/**
	 * Same child as getInnerExpr, and null under the same condition.
	 */
	public FormalParameterListContext getFormalParameterList() { return getRuleContext(FormalParameterListContext.class,0); }
}
