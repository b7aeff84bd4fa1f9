/*
 * Parse-tree node for rule index 50: FormalParameterArgContext children separated by type-13
 * tokens, with at most one LastFormalParameterArgContext read here. Accessors return either a
 * whole list or the i-th match of a type, where i counts only matches of that type and not all
 * children. The raw-List accessors and the typed getFormalParameterArgs and getCommas read the
 * same children.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FormalParameterListContext extends ParserRuleContext {

    /**
     * Raw List of FormalParameterArgContext children in source order. It is empty, not null, when there
     * are none.
     */
    public List elements() {
        return getRuleContexts(FormalParameterArgContext.class) ;
    }

    /**
     * i counts only FormalParameterArgContext children. Returns null past the last one.
     */
    public FormalParameterArgContext element(int i) {
        return getRuleContext(FormalParameterArgContext.class, i) ;
    }

    /**
     * Raw List of all type-13 child tokens in source order; it is empty when there are none.
     */
    public List commaTokens() {
        return getTokens(13) ;
    }

    /**
     * i counts only type-13 tokens. For example, with three arguments separated by two such
     * tokens, commaToken(1) is the second one and commaToken(2) is null.
     */
    public TerminalNode commaToken(int i) {
        return getToken(13, i) ;
    }

    /**
     * Null when there is no LastFormalParameterArgContext child.
     */
    public LastFormalParameterArgContext initializer() {
        return getRuleContext(LastFormalParameterArgContext.class, 0) ;
    }

    public FormalParameterListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    /**
     * Tree tools use this index to name the node, so it must match the parser's rule list.
     */
    @Override public int getRuleIndex() {
        return 50 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterFormalParameterList(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitFormalParameterList(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitFormalParameterList(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public List<TerminalNode> getCommas() { return getTokens(13); }
	/**
	 * Typed form of elements(), holding the same children in the same order.
	 */
	public List<FormalParameterArgContext> getFormalParameterArgs() { return getRuleContexts(FormalParameterArgContext.class); }
	public FormalParameterArgContext getFormalParameterArg(int i) { return getRuleContext(FormalParameterArgContext.class,i); }
	/**
	 * Same node as initializer; getRuleContext checks with isInstance, so any subclass also
	 * matches.
	 */
	public LastFormalParameterArgContext getLastFormalParameterArg() { return getRuleContext(LastFormalParameterArgContext.class,0); }

	// Accessors under the grammar's element names.
	public TerminalNode getComma(int i) { return getToken(13, i); }
}
