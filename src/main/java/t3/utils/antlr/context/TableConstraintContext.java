/*
 * Parse-tree node for grammar rule 52 of an ANTLR parser. It reads single child tokens by type,
 * and repeated tokens and subrules as lists or by index. It can also return child rules such as
 * ExprContext, ForeignKeyClauseContext and NameContext. Getters that return one child give the
 * first match, or null when the node has none. Listener and visitor dispatch reach ParseListener
 * and ParseVisitor only.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TableConstraintContext extends ParserRuleContext {
   /**
    * Single-token getters look up the first child token with the given type number, so they return
    * null when the parse did not produce that token.
    */
   public TerminalNode getLeftParen() {
      return getToken(4, 0);
   }

   /**
    * Collects every IndexedColumnContext child in source order. The list is empty, not null, when
    * there are none.
    */
   public List<IndexedColumnContext> getBlocks() {
      return getRuleContexts(IndexedColumnContext.class);
   }

   /**
    * Index i counts only IndexedColumnContext children, in source order; an index past the last one yields
    * null.
    */
   public IndexedColumnContext getBlock(int i) {
      return this.getRuleContext(IndexedColumnContext.class, i);
   }

   public TerminalNode getRightParen() {
      return getToken(5, 0);
   }

   public ConflictClauseContext getExpression() {
      return this.getRuleContext(ConflictClauseContext.class, 0);
   }

   public TerminalNode getDot() {
      return getToken(46, 0);
   }

   public ExprContext getTypeSpec() {
      return this.getRuleContext(ExprContext.class, 0);
   }

   public TerminalNode getIdentifier() {
      return getToken(76, 0);
   }

   public TerminalNode getSemicolon() {
      return getToken(97, 0);
   }

   public List<ColumnNameContext> getParameters() {
      return getRuleContexts(ColumnNameContext.class);
   }

   /**
    * Index i counts only ColumnNameContext children, not all children of this node.
    */
   public ColumnNameContext getParameter(int i) {
      return this.getRuleContext(ColumnNameContext.class, i);
   }

   public ForeignKeyClauseContext getReturnType() {
      return this.getRuleContext(ForeignKeyClauseContext.class, 0);
   }

   public TerminalNode getKeywordFunc() {
      return getToken(51, 0);
   }

   public NameContext getBody() {
      return this.getRuleContext(NameContext.class, 0);
   }

   public TerminalNode getEnd() {
      return getToken(115, 0);
   }

   public TerminalNode getNewline() {
      return getToken(140, 0);
   }

   /**
    * Every child token of type 6, in order. getCommaAt(i) indexes this same filtered sequence and
    * gives null past its end.
    */
   public List<TerminalNode> getCommas() {
      return getTokens(6);
   }

   public TerminalNode getCommaAt(int i) {
      return getToken(6, i);
   }

   public TableConstraintContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      // Must match this rule's index in the generating parser. Rule names and error messages are
      // looked up by this number.
      return 52;
   }

   /**
    * Only ParseListener receives enter and exit callbacks for this rule; other listeners see
    * nothing here.
    */
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof ParseListener) {
         ((ParseListener)listener).enterTableConstraint(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof ParseListener) {
         ((ParseListener)listener).exitTableConstraint(this);
      }

   }

   /**
    * A ParseVisitor gets visitTableConstraint. Other visitors fall back to visiting the children.
    */
   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof ParseVisitor ? ((ParseVisitor)visitor).visitTableConstraint(this) : visitor.visitChildren(this);
   }
}
