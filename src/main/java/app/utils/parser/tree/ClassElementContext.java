/*
 * Parse-tree node for rule index 48 that exposes its children through two sets of getters, an
 * older set and one under the grammar's element names. Both sets reach the same children through
 * the same getRuleContext and getToken lookups. enterRule and exitRule report through the Basic
 * callbacks of TreeListener2, and accept dispatches to visitClassElement. The node keeps no state
 * of its own beyond what ParserRuleContext holds.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ClassElementContext extends ParserRuleContext {

    /**
     * Returns the first MethodDefinitionContext child, or null when there is none;
     * getMethodDefinition does the same lookup.
     */
    public MethodDefinitionContext getLhs() {
        return this.getRuleContext(MethodDefinitionContext.class,0);
    }

    public AssignableContext getTypeRef() {
        return this.getRuleContext(AssignableContext.class,0);
    }

    public TerminalNode getEq() {
        // Token type 14 is also what getAssign returns, so either getter can be used to test
        // whether that token is present.
        return this.getToken(14, 0);
    }

    public ObjectLiteralContext getRhs() {
        return this.getRuleContext(ObjectLiteralContext.class,0);
    }

    public TerminalNode getKwFunc() {
        // Token type 12 is also read by getSemiColon, so the two getters always return the same
        // node.
        return this.getToken(12, 0);
    }

    /**
     * Raw List of every token of type 128 in child order, empty when none occur; getStatics
     * returns the same tokens with a typed List, and getComma(i) and getStatic(i) index that
     * sequence.
     */
    public List getCommas() {
        return this.getTokens(128);
    }

    public TerminalNode getComma(int i) {
        // Returns null when i is past the last token of type 128, rather than throwing.
        return this.getToken(128, i);
    }

    /**
     * IdentifierContext children in tree order. getIdent(i) indexes this same sequence.
     */
    public List getIdents() {
        return this.getRuleContexts(IdentifierContext.class);
    }

    public IdentifierContext getIdent(int i) {
        return this.getRuleContext(IdentifierContext.class,i);
    }

    public List getSemis() {
        // Same tokens as getAsyncs: every token of type 118, in order, and an empty list when none
        // occur.
        return this.getTokens(118);
    }

    public TerminalNode getSemi(int i) {
        return this.getToken(118, i);
    }

    public EmptyStatementContext getCondition() {
        // Returns an EmptyStatementContext despite the getter name; getEmptyStatement performs the
        // identical lookup.
        return this.getRuleContext(EmptyStatementContext.class,0);
    }

    public PropertyNameContext getBlock() {
        // Returns a PropertyNameContext, the same child that getPropertyName returns.
        return this.getRuleContext(PropertyNameContext.class,0);
    }

    public SingleExpressionContext getBody() {
        return this.getRuleContext(SingleExpressionContext.class,0);
    }

    public TerminalNode getEnd() {
        // Token type 30 is also returned by getHashtag and getPrefix; all three give the first
        // such token or null.
        return this.getToken(30, 0);
    }

    public ClassElementContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 48;
    }



    public void enterRule(ParseTreeListener listener) {
        // Only a TreeListener2 gets the enterBasic callback; any other listener is passed over
        // without a call.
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
        // A TreeVisitor receives visitClassElement; any other visitor walks the children through
        // visitChildren.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitClassElement(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getAssign() { return getToken(14, 0); }
	/**
	 * Reads token type 12, the same lookup as getKwFunc.
	 */
	public TerminalNode getSemiColon() { return getToken(12, 0); }
	public List<TerminalNode> getStatics() { return getTokens(128); }
	public List<TerminalNode> getAsyncs() { return getTokens(118); }
	public TerminalNode getHashtag() { return getToken(30, 0); }
	public MethodDefinitionContext getMethodDefinition() { return getRuleContext(MethodDefinitionContext.class,0); }
	public AssignableContext getAssignable() { return getRuleContext(AssignableContext.class,0); }
	public ObjectLiteralContext getObjectLiteral() { return getRuleContext(ObjectLiteralContext.class,0); }
	public List<IdentifierContext> getIdentifiers() { return getRuleContexts(IdentifierContext.class); }
	public IdentifierContext getIdentifier(int i) { return getRuleContext(IdentifierContext.class,i); }
	public EmptyStatementContext getEmptyStatement() { return getRuleContext(EmptyStatementContext.class,0); }
	public PropertyNameContext getPropertyName() { return getRuleContext(PropertyNameContext.class,0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }

	// Accessors under the grammar's element names.
	public TerminalNode getStatic(int i) { return getToken(128, i); }
	/**
	 * Indexes the same token-118 sequence as getSemi(i) and getAsyncs.
	 */
	public TerminalNode getAsync(int i) { return getToken(118, i); }
	public TerminalNode getPrefix() { return getToken(30, 0); }
}
