/*
 * Parse-tree node for rule index 43. Two names exist for each child, and the token getter has
 * three names: getEquals, getShow and getKeyword. enterRule and exitRule use the Basic callbacks,
 * and accept dispatches to visitKeywordCommandStatement.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 43, holding token 101, a CommandArgumentContext and an EosContext. Each
 * getter returns the first such child or null.
 */
public class KeywordCommandStatementContext extends ParserRuleContext {

    public TerminalNode getEquals() {
        // getEquals, getShow and getKeyword all return the first token of type 101, and return
        // null when it is absent.
        return this.getToken(101, 0);
    }

    public CommandArgumentContext getLhs() {
        // Returns the CommandArgumentContext, the same child as getCommandArgument.
        return this.getRuleContext(CommandArgumentContext.class,0);
    }

    public EosContext getExprList() {
        // Returns the EosContext, the same child as getEos.
        return this.getRuleContext(EosContext.class,0);
    }

    public KeywordCommandStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 43;
    }

    /**
     * Listeners that are not a TreeListener2 get no callback.
     */
    public void enterRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).enterBasic(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).exitBasic(this);
        }
    }

    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // A visitor that is not a TreeVisitor walks the children, and its result is whatever
        // visitChildren returns.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitKeywordCommandStatement(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getShow() { return getToken(101, 0); }
	public CommandArgumentContext getCommandArgument() { return getRuleContext(CommandArgumentContext.class,0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
	public TerminalNode getKeyword() { return getToken(101, 0); }
}
