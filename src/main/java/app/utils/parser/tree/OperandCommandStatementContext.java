/*
 * Parse-tree node for rule index 42 that may hold a token of type 100, an IdentifierNameContext
 * and an EosContext. Each getter returns the first direct child of its type, or null. Listener and
 * visitor callbacks fire only for TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class OperandCommandStatementContext extends ParserRuleContext {
   /**
    * getKeywordToken, getHelp and getKeyword all look up token type 100 and return the same node.
    */
   public TerminalNode getKeywordToken() {
      return this.getToken(100, 0);
   }

   /**
    * Same child as getEos, or null when absent.
    */
   public EosContext getBody() {
      return this.getRuleContext(EosContext.class, 0);
   }

   /**
    * Same child as getIdentifierName, or null when the statement has no identifier name.
    */
   public IdentifierNameContext getOperand() {
      return this.getRuleContext(IdentifierNameContext.class, 0);
   }

   public OperandCommandStatementContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 42;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterOperandCommandStatement(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitOperandCommandStatement(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitOperandCommandStatement(this);
      } else {
         // Other visitors fall back to visiting all children.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getHelp() { return getToken(100, 0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
	public IdentifierNameContext getIdentifierName() { return getRuleContext(IdentifierNameContext.class,0); }
	public TerminalNode getKeyword() { return getToken(100, 0); }
}
