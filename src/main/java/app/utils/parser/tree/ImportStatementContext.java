package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 5, reported through the Basic callbacks. Either getter returns null when
 * that child is missing.
 */
public class ImportStatementContext extends ParserRuleContext {

    /**
     * This is the same type-117 token getImport reads. getKeyword returns the
     * ImportFromBlockContext child that getImportFromBlock also returns.
     */
    public TerminalNode getName() {
        return this.getToken(117, 0);
    }

    public ImportFromBlockContext getKeyword() {
        return this.getRuleContext(ImportFromBlockContext.class,0);
    }

    public ImportStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    /**
     * Must equal this rule's index in the parser's rule name table.
     */
    public int getRuleIndex() {
        return 5;
    }

    /**
     * IfStatementContext shares the Basic callbacks, so a listener must check the node's class
     * before casting.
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

    /**
     * A TreeVisitor gets visitBasic. Other visitors visit the children.
     */
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The result of visitImportStatement or visitChildren is cast to T unchecked.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitImportStatement(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getImport() { return getToken(117, 0); }
	public ImportFromBlockContext getImportFromBlock() { return getRuleContext(ImportFromBlockContext.class,0); }
}
