/*
 * Root parse-tree node, rule index 0, holding an optional type-1 token, an optional
 * SourceElementsContext and the end-of-input token. Each child has a short accessor and a
 * grammar-named one that return the same node or null. Enter, exit and accept go to the Program
 * methods of TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ProgramContext extends ParserRuleContext {

    public TerminalNode eofToken() {
        // Token.EOF is ANTLR's end-of-input token type, so this returns the matched end-of-input
        // terminal or null.
        return getToken(Token.EOF, 0) ;
    }

    public TerminalNode identifierToken() {
        // Returns the first type-1 child token or null; getHashBangLine reads the same token.
        return getToken(1, 0) ;
    }

    /**
     * Returns a SourceElementsContext despite the accessor name. Null if absent.
     */
    public SourceElementsContext statementList() {
        return getRuleContext(SourceElementsContext.class, 0) ;
    }

    public ProgramContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    /**
     * Index 0 is the first entry in the parser's rule list; tree tools use it to name this node.
     */
    @Override public int getRuleIndex() {
        return 0 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ( ( TreeListener2 ) listener ).enterProgram(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ( ( TreeListener2 ) listener ).exitProgram(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitProgram(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public TerminalNode getEOF() { return getToken(Token.EOF, 0); }
	public TerminalNode getHashBangLine() { return getToken(1, 0); }
	public SourceElementsContext getSourceElements() { return getRuleContext(SourceElementsContext.class,0); }
}
