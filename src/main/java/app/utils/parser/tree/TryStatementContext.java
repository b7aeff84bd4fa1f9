/*
 * Parse-tree node for rule index 35 that may hold a token of type 96, a BlockContext, a
 * CatchProductionContext and a FinallyProductionContext. Each short getter has a grammar-named
 * twin below with the same result. Each getter returns null when its child is absent. Listener and
 * visitor callbacks fire only for TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Links to a following FinallyProductionContext through getNextTail. Code that walks the chain must stop
 * when that getter returns null.
 */
public class TryStatementContext extends ParserRuleContext {
   /**
    * Same as getTry: the first token of type 96, or null.
    */
   public TerminalNode getOperatorToken() {
      return this.getToken(96, 0);
   }

   public BlockContext getTerm() {
      // Returns the first BlockContext child only. Later ones are not reachable through this
      // getter.
      return this.getRuleContext(BlockContext.class, 0);
   }

   /**
    * Same child as getCatchProduction. It is null when there is no CatchProductionContext child,
    * so callers check it as they check getNextTail.
    */
   public CatchProductionContext getSelector() {
      return this.getRuleContext(CatchProductionContext.class, 0);
   }

   /**
    * Same child as getFinallyProduction.
    */
   public FinallyProductionContext getNextTail() {
      return this.getRuleContext(FinallyProductionContext.class, 0);
   }

   public TryStatementContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 35;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterTryStatement(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitTryStatement(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitTryStatement(this);
      } else {
         // Other visitors get visitChildren, which still descends into the block, catch and
         // finally children.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getTry() { return getToken(96, 0); }
	/**
	 * Like getTerm, this looks only at direct children. A block inside a catch or finally child is
	 * never returned here.
	 */
	public BlockContext getBlock() { return getRuleContext(BlockContext.class,0); }
	public CatchProductionContext getCatchProduction() { return getRuleContext(CatchProductionContext.class,0); }
	public FinallyProductionContext getFinallyProduction() { return getRuleContext(FinallyProductionContext.class,0); }
}
