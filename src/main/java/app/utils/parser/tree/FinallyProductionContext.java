/*
 * Parse-tree node for rule index 37 holding a token of type 80 and a BlockContext child.
 * TryStatementContext reaches it through getNextTail and getFinallyProduction. Each short getter
 * has a grammar-named twin with the same result.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FinallyProductionContext extends ParserRuleContext {
   /**
    * Same as getFinally: the first token of type 80, or null.
    */
   public TerminalNode getKeywordToken() {
      return this.getToken(80, 0);
   }

   /**
    * First direct BlockContext child, the same as getBlock, or null when there is none.
    */
   public BlockContext getTerm() {
      return this.getRuleContext(BlockContext.class, 0);
   }

   public FinallyProductionContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 37;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterFinallyProduction(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitFinallyProduction(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitFinallyProduction(this);
      } else {
         // Visitors outside TreeVisitor get visitChildren, which descends into the block.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getFinally() { return getToken(80, 0); }
	public BlockContext getBlock() { return getRuleContext(BlockContext.class,0); }
}
