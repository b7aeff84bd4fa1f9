/*
 * Parse-tree node for rule index 32 holding a token of type 91, a token of type 16 and an optional
 * StatementListContext. Each getter has a grammar-named twin with the same lookup. Listener and
 * visitor callbacks fire only for TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class DefaultClauseContext extends ParserRuleContext {
   /**
    * Same token as getDefault, or null when absent.
    */
   public TerminalNode getKeywordToken() {
      return this.getToken(91, 0);
   }

   /**
    * Same token as getColon. It is type 16, the same type that TernaryExpressionContext uses for
    * its separator.
    */
   public TerminalNode getSeparatorToken() {
      return this.getToken(16, 0);
   }

   public StatementListContext getName() {
      // Returns the first StatementListContext child, or null when there is none.
      return this.getRuleContext(StatementListContext.class, 0);
   }

   public DefaultClauseContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 32;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterDefaultClause(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitDefaultClause(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitDefaultClause(this);
      } else {
         // Other visitors just walk the children, including the statement list if present.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getDefault() { return getToken(91, 0); }
	public TerminalNode getColon() { return getToken(16, 0); }
	/**
	 * Same child as getName.
	 */
	public StatementListContext getStatementList() { return getRuleContext(StatementListContext.class,0); }
}
