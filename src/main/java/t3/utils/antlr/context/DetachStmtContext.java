/*
 * Parse-tree node for grammar rule 19 of an ANTLR parser. It looks up its child tokens by token
 * type and its DatabaseNameContext child by position. It routes listener callbacks and visitor
 * calls to the ParseListener and ParseVisitor types. ANTLR's tree walker calls enterRule before
 * this node's children and exitRule after them.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class DetachStmtContext extends ParserRuleContext {
   /**
    * Returns the first child token of type 63, or null when there is none.
    */
   public TerminalNode getColon() {
      return getToken(63, 0);
   }

   public DatabaseNameContext getOperand() {
      return this.getRuleContext(DatabaseNameContext.class, 0);
   }

   public TerminalNode getKeyword() {
      return getToken(57, 0);
   }

   public DetachStmtContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 19;
   }

   /**
    * Only listeners of type ParseListener get a callback; any other listener passes this node
    * silently.
    */
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof ParseListener) {
         ((ParseListener)listener).enterDetachStmt(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof ParseListener) {
         ((ParseListener)listener).exitDetachStmt(this);
      }

   }

   /**
    * A ParseVisitor gets the rule-specific visit. Any other visitor just visits the children, so
    * its result is whatever that visitor's visitChildren aggregates.
    */
   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof ParseVisitor ? ((ParseVisitor)visitor).visitDetachStmtContext(this) : visitor.visitChildren(this);
   }
}
