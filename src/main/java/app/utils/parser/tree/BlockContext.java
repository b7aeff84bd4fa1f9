package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 3. It shares token types 9 and 11 with FunctionBodyContext, so those tokens
 * alone do not tell the two apart. Check the class or the rule index.
 */
public class BlockContext extends ParserRuleContext {

    public TerminalNode getOpenTok() {
        return this.getToken(9, 0);
    }

    public TerminalNode getCloseTok() {
        return this.getToken(11, 0);
    }

    public StatementListContext getLiteral() {
        return this.getRuleContext(StatementListContext.class,0);
    }

    public BlockContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 3;
    }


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

    /**
     * A TreeVisitor gets visitBasic. Other visitors visit the children.
     */
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitBlock(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenBrace() { return getToken(9, 0); }
	public TerminalNode getCloseBrace() { return getToken(11, 0); }
	public StatementListContext getStatementList() { return getRuleContext(StatementListContext.class,0); }
}
