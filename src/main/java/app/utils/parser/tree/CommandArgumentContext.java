/*
 * Parse-tree node for rule index 39 that may hold one token of the types 103 to 109 and a
 * KeywordCommandContext child. Each getCmpOpN getter and its named twin below look up the same
 * token type. A caller finds out which token was parsed by checking which getter returns non-null.
 * Callbacks fire only for TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CommandArgumentContext extends ParserRuleContext {
   /**
    * getCmpOp1 to getCmpOp7 map to types 103 to 109 in order. For example, getCmpOp4 and getUsers
    * both look up type 106.
    */
   public TerminalNode getCmpOp1() {
      return this.getToken(103, 0);
   }

   public TerminalNode getCmpOp2() {
      return this.getToken(104, 0);
   }

   public TerminalNode getCmpOp3() {
      return this.getToken(105, 0);
   }

   public TerminalNode getCmpOp4() {
      return this.getToken(106, 0);
   }

   public TerminalNode getCmpOp5() {
      return this.getToken(107, 0);
   }

   public TerminalNode getCmpOp6() {
      return this.getToken(108, 0);
   }

   public TerminalNode getCmpOp7() {
      return this.getToken(109, 0);
   }

   public KeywordCommandContext getOperand() {
      // Null when no KeywordCommandContext child exists.
      return this.getRuleContext(KeywordCommandContext.class, 0);
   }

   public CommandArgumentContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 39;
   }

   @Override
   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).enterCommandArgument(this);
      }

   }

   @Override
   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof TreeListener2) {
         ((TreeListener2)listener).exitCommandArgument(this);
      }

   }

   @Override
   public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
      if (visitor instanceof TreeVisitor) {
         // A non-TreeVisitor visitor gets visitChildren instead, so it still reaches the
         // KeywordCommandContext child.
         return ((TreeVisitor<? extends T>)visitor).visitCommandArgument(this);
      } else {
         return visitor.visitChildren(this);
      }
   }

	// Accessors under the grammar's element names.
	public TerminalNode getDatabases() { return getToken(103, 0); }
	public TerminalNode getDbs() { return getToken(104, 0); }
	public TerminalNode getCollections() { return getToken(105, 0); }
	public TerminalNode getUsers() { return getToken(106, 0); }
	public TerminalNode getProfile() { return getToken(107, 0); }
	public TerminalNode getLogs() { return getToken(108, 0); }
	public TerminalNode getRoles() { return getToken(109, 0); }
	/**
	 * Same child as getOperand.
	 */
	public KeywordCommandContext getKeywordCommand() { return getRuleContext(KeywordCommandContext.class,0); }
}
