/*
 * Parse-tree node for rule index 47 with tokens of types 9, 11 and 113, an optional
 * SingleExpressionContext, and any number of ClassElementContext children. Each short getter has a
 * grammar-named twin below with the same lookup. Listener and visitor callbacks fire only for
 * TreeListener2 and TreeVisitor. Other visitors walk the children.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ClassTailContext extends ParserRuleContext {
   /**
    * getOpenToken, getCloseToken and getArrowToken return the same nodes as getOpenBrace,
    * getCloseBrace and getExtends, for types 9, 11 and 113. Each is null when its token is
    * missing.
    */
   public TerminalNode getOpenToken() {
      return this.getToken(9, 0);
   }

   public TerminalNode getCloseToken() {
      return this.getToken(11, 0);
   }

   /**
    * A caller can check whether this returns null to tell whether the type-113 token and its
    * following expression were parsed.
    */
   public TerminalNode getArrowToken() {
      return this.getToken(113, 0);
   }

   public SingleExpressionContext getBody() {
      // Returns only the first SingleExpressionContext child. Null when there is none.
      return this.getRuleContext(SingleExpressionContext.class, 0);
   }

   public List<ClassElementContext> getArguments() {
      // Returns an empty list, not null, when there are no ClassElementContext children. The order
      // is source order.
      return this.getRuleContexts(ClassElementContext.class);
   }

   /**
    * Example: with three class elements, getArgument(2) is the last and getArgument(3) is null.
    * Tokens and other rule children between them do not shift the index.
    */
   public ClassElementContext getArgument(int i) {
      // Null when i is at or past the number of ClassElementContext children.
      return this.getRuleContext(ClassElementContext.class, i);
   }

   public ClassTailContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 47;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterClassTail(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitClassTail(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         return ((TreeVisitor<? extends T>)visitor).visitClassTail(this);
      } else {
         // Visitors that are not TreeVisitor never reach visitClassTail.
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenBrace() { return getToken(9, 0); }
	public TerminalNode getCloseBrace() { return getToken(11, 0); }
	public TerminalNode getExtends() { return getToken(113, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
	/**
	 * Same list as getArguments, and the same element order.
	 */
	public List<ClassElementContext> getClassElements() { return getRuleContexts(ClassElementContext.class); }
	public ClassElementContext getClassElement(int i) { return getRuleContext(ClassElementContext.class,i); }
}
