package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Items and tokens come back in source order. The lists are built on each call by scanning the
 * direct children.
 */
public class ExpressionSequenceContext extends ParserRuleContext {
   /**
    * getItems, getSingleExpressions and expressions return equal lists. getItem,
    * getSingleExpression and expressionAt agree for the same i.
    */
   public List<SingleExpressionContext> getItems() {
      // Returns an empty list, not null, when there are no expression children.
      return this.getRuleContexts(SingleExpressionContext.class);
   }

   public SingleExpressionContext getItem(int i) {
      // Null when i is at or past the number of expression children, because i counts expression
      // children only.
      return this.getRuleContext(SingleExpressionContext.class, i);
   }

   /**
    * getCommas returns the same tokens. For example, three items and two type-13 tokens give list
    * sizes 3 and 2.
    */
   public List<TerminalNode> getCommaTokens() {
      // Returns an empty list when no child has token type 13.
      return this.getTokens(13);
   }

   /**
    * i counts only type-13 tokens and is independent of getItem's index. Returns null past the
    * last such token.
    */
   public TerminalNode getCommaToken(int i) {
      return this.getToken(13, i);
   }

   public ExpressionSequenceContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      // Fixed rule index. It must match this rule's slot in the parser's rule-name table.
      return 62;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterExpressionSequence(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      // On exit a TreeListener2 is called through collectArrays, not a method named after this
      // rule. Code hooking the end of this rule must implement that method.
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).collectArrays(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitExpressionSequence(this);
      } else {
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public List<TerminalNode> getCommas() { return getTokens(13); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }

	// Accessors under the grammar's element names.
	public TerminalNode getComma(int i) { return getToken(13, i); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public List<SingleExpressionContext> expressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext expressionAt(int i) { return getRuleContext(SingleExpressionContext.class, i); }
}
