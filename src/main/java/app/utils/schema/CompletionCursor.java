/*
 * Records where the editor caret sits in a parsed script and answers the questions completion
 * needs about it. create finds the parse node and token around the offset and the lexical state
 * there, and the instance keeps these together with the token stream. getReplaceRange first checks
 * isCompletionAllowed, then picks the name segment that inserted text should replace.
 * getCallContext scans tokens backwards for an enclosing call or index and reports the scopes
 * still open between it and the caret. getPrecedingToken looks for a token that begins the
 * previous statement.
 */
package app.utils.schema;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.lang3.StringUtils;

import app.utils.parser.tree.StatementContext;
import app.utils.parser.tree.ArrayLiteralContext;
import app.utils.parser.tree.ArgumentsContext;
import app.utils.parser.tree.VariableDeclarationContext;
import app.utils.parser.tree.MemberIndexExpressionContext;
import app.utils.parser.tree.NumericLiteralContext;
import app.utils.parser.tree.IdentifierContext;
import app.utils.parser.tree.ObjectLiteralContext;
import app.utils.parser.tree.ProgramContext;
import app.utils.parser.tree.IdentifierNameContext;
import app.utils.parser.tree.VarModifierContext;
import app.utils.parser.tree.EosContext;

public class CompletionCursor {
    private LexState tokenKind;
    private ParserRuleContext node;
    private CommonTokenStream tokens;
    private Token token;
    boolean insideNode;
    /**
     * Caret offset in the source text, compared with token offsets from TokenText.
     */
    private int position;
    
    /**
     * The parameters are, in order: lex state, statement-start flag, node, token stream, token and
     * caret offset.
     */
    private CompletionCursor( LexState stream, boolean node, ParserRuleContext tokens, CommonTokenStream token, Token position, int position2 ) {
            this.tokenKind = stream;
            this.insideNode = node;
            this.node = tokens;
            this.tokens = token;
            this.token = position;
            this.position = position2;
        }
    
    public LexState getTokenKind() {
        return this.tokenKind;
    }

    public boolean isInsideNode() {
        return this.insideNode;
    }

    public ParserRuleContext getNode() {
        return this.node;
    }

    public CommonTokenStream getTokens() {
        return this.tokens;
    }

    public Token getToken() {
        return this.token;
    }
    
    public int getPosition() {
        return this.position;
    }
    
    /**
     * Returns null when completion is not allowed. Otherwise it starts from the
     * LeafNameSegment.empty leaf at the caret and replaces it only when the lex state yields
     * something better. In code, the segment walked from the node wins, then one built from
     * tokens. Lex states not tested here keep the empty leaf.
     */
    public NameSegment getReplaceRange() {
        if (!this.isCompletionAllowed()) {
            return null;
        } else {
            Object replaceRange = LeafNameSegment.empty( this.position);
            NameSegment walked;
            if (this.tokenKind == LexState.Code) {
                walked = NameSegment.fromContext( this.node, this.position);
                if (walked != null) {
                    replaceRange = walked;
                } else if (this.token != null) {
                    replaceRange = NameSegment.fromTokens( this.tokens, this.token, this.position);
                }
            } else {
                String string;
                if (this.tokenKind == LexState.TerminatedDoubleQuoteStringLiteral || this.tokenKind == LexState.TerminatedSingleQuoteStringLiteral) {
                    if (this.token != null) {
                        string = TokenText.textBeforeOffset( this.token, this.position);
                        // The text before the caret loses its first character before it becomes
                        // the segment's left part; Math.min keeps substring valid on empty text,
                        // so "" stays "" and "'ab" becomes "ab".
                        replaceRange = NameSegment.fromText( string.substring( Math.min( 1, string.length())), TokenText.textAfterOffset( this.token, this.position), this.position);
                    }
                } else if ((this.tokenKind == LexState.UnterminatedSingleQuoteStringLiteral || this.tokenKind == LexState.UnterminatedDoubleQuoteStringLiteral) && this.token != null) {
                    // An unterminated string uses the token-based segment, as code does when no
                    // node segment can be walked.
                    replaceRange = NameSegment.fromTokens( this.tokens, this.token, this.position);
                }
            }
            
            return (NameSegment) replaceRange;
        }
    }
    
    /**
     * Returns the token just before a break found by scanning back from the cursor token. This
     * happens only when the break has type 133, is not the first token, and the token before it is
     * the first token of a StatementContext anywhere in the tree; otherwise it returns null.
     */
    public Token getPrecedingToken() {
        Token precedingToken = null;
        Token tokenBreak = null;
        if (this.token != null) {
            tokenBreak = TokenText.scanBackToBreak( this.tokens, this.token);
        }
        
        int tokenBreakIndex = -1;
        if (tokenBreak != null) {
            tokenBreakIndex = tokenBreak.getTokenIndex();
        }
        
        if (tokenBreakIndex > 0 && tokenBreak.getType() == 133) {
            Token precedingToken2 = this.tokens.get( tokenBreakIndex - 1);
            ParserRuleContext root;
            // Climbs to the root so the statement search covers the whole tree, not only the
            // cursor's subtree.
            for (root = this.node; root.getParent() != null; root = root.getParent()) {
                ;
            }
            
            StatementContext args = TokenText.findNodeForToken( root, precedingToken2, StatementContext.class);
            // Identity comparison: the token must start the statement, not just lie inside it.
            if (args != null && args.getStart() == precedingToken2) {
                precedingToken = precedingToken2;
            }
        }

        return precedingToken;
    }
    
    /**
     * Maps the key types 9, 5 and 7 to the partner types 11, 6 and 8; getCallContext uses these
     * pairs to cancel balanced spans while it scans backwards.
     */
    private static final Map closingTokenTypes = new HashMap();
    /**
     * Gives the ScopeKind for each entry of the scope list that getCallContext reports; only types
     * 9, 5, 7, 16 and 13 have entries, so any other type maps to null.
     */
    private static final Map scopeKinds;
    
    /**
     * Walks backwards through the cursor node and then through its earlier siblings. It stops at a
     * type-130 token whose next significant token has the same type as the front of the scope
     * list, and that type must be 7 (FunctionCall) or 5 (IndexAccess). Returns null if the
     * siblings run out first.
     */
    public ScopeState getCallContext() {
        Token scopeToken = null;
        AccessKind accessType = null;
        List scopes = new LinkedList();
        Token startToken = null;
        ScopeState scopeState = null;
        
        ParserRuleContext previousSibling = this.node;
        Token lastSigToken = null;
        
        while (previousSibling != null && scopeToken == null) {
            int end = previousSibling.getStop().getTokenIndex();
            int start = previousSibling.getStart().getTokenIndex();
            // The scan never goes past the cursor token, so text after the caret cannot change the
            // result.
            if (this.token != null && end > this.token.getTokenIndex()) {
                end = this.token.getTokenIndex();
            }
            
            // On a later sibling, the scan resumes one token before the last token scanned, so no
            // token is counted twice.
            if (startToken != null) {
                end = startToken.getTokenIndex() - 1;
            }
            
            for (int i = end; i >= start; --i) {
                startToken = this.tokens.get( i);
                int type = startToken.getType();
                // Tokens are added at the front, which keeps the list in source order. A key type
                // whose partner is already listed removes itself and everything up to and
                // including the first partner. For example, scanning back over types 8, 13, 7
                // builds [7, 13, 8] and then an empty list.
                if (closingTokenTypes.keySet().contains( type)) {
                    scopes.add( 0, type);
                    int matchingScopeIndex = scopes.indexOf( closingTokenTypes.get( type));
                    if (matchingScopeIndex >= 0) {
                        scopes = scopes.subList( matchingScopeIndex + 1, scopes.size());
                    }
                } else if (closingTokenTypes.values().contains( type)) {
                    // Partner types, type 13 and type 16 are only recorded; tokens of other types
                    // never enter the scope list.
                    scopes.add( 0, type);
                } else if (13 == type) {
                    scopes.add( 0, type);
                } else if (16 == type) {
                    scopes.add( 0, type);
                } else if (130 == type && lastSigToken != null) {
                    int lastTokenType = lastSigToken.getType();
                    if (!scopes.isEmpty() && (Integer)scopes.get( 0) == lastTokenType) {
                        if (lastTokenType == 7) {
                            accessType = AccessKind.FunctionCall;
                            scopeToken = startToken;
                            break;
                        }
                        
                        if (lastTokenType == 5) {
                            accessType = AccessKind.IndexAccess;
                            scopeToken = startToken;
                            break;
                        }
                    }
                }
                
                Token lastToken = startToken;
                
                String tokenText = lastToken.getText();
                // Newline and whitespace-only tokens are skipped, so lastSigToken always holds
                // visible text.
                if (!"\n".equals( tokenText) && !"\r".equals( tokenText) && StringUtils.isNotBlank( tokenText)) {
                    lastSigToken = lastToken;
                }
            }
            
            // The scan moves to an earlier sibling only if this node held no scope token; a null
            // sibling ends the loop.
            if (scopeToken == null) {
                previousSibling = TokenText.previousSibling( previousSibling);
            }
        }
        
        // previousSibling is non-null here only when the loop stopped on a scope token.
        if (previousSibling != null) {
            ParserRuleContext scopeContext = TokenText.findContextForToken( previousSibling, scopeToken);
            NameSegment fromContext = NameSegment.fromContext( scopeContext, Integer.MAX_VALUE);
            int i = 0;

            // Counts the type-13 entries directly after the opener; for example [7, 13, 13] gives
            // 2. Nested pairs were already removed, and a type-16 entry stops the count.
            for (int k = 1; k < scopes.size() && (Integer)scopes.get( k) == 13; ++k) {
                ++i;
            }

            // Drops the opener and maps the remaining entries to ScopeKind in source order;
            // unmapped types become null entries.
            List scopeKindsByType = (List)scopes.stream().skip( 1L).map( scopeKinds::get).collect( Collectors.toList() );
            scopeState = new ScopeState( accessType, fromContext, i, scopeKindsByType);
        }
        
        return scopeState;
    }
    
    /**
     * Rejects a caret well past the node's last token unless the node is an EosContext or a line
     * break follows. Checks for specific node kinds then override that verdict. Finally, a
     * type-131 cursor token allows only a caret at or before its end.
     */
    private boolean isCompletionAllowed() {
        boolean allowed = true;
        Token lastToken = TokenText.lastToken( this.node);
        int lastTokenEnd = TokenText.tokenMaxOffset( lastToken);
        // Gap rule: for example, a last token ending at 10 with the caret at 12 gives a gap of 2,
        // so the rule applies.
        if (this.position - lastTokenEnd > 1) {
            allowed = this.node instanceof EosContext || TokenText.hasLineBreakAfter( lastToken, this.position, this.tokens);
        } else if (this.node instanceof ArgumentsContext) {
            // Inside arguments, a trailing type-8 token blocks completion only when the caret lies
            // beyond it.
            allowed = lastToken.getType() != 8 || lastTokenEnd >= this.position;
        }

        // A separate if, so for MemberIndexExpressionContext it overrides the gap rule above.
        if (this.node instanceof MemberIndexExpressionContext) {
            allowed = lastToken.getType() != 6 || lastTokenEnd >= this.position;
        }
        
        // These node-kind checks run after the gap rule and replace its result.
        if (this.node instanceof ArrayLiteralContext) {
            allowed = lastToken.getType() != 6 || lastTokenEnd >= this.position;
        } else if (this.node instanceof ObjectLiteralContext) {
            allowed = lastToken.getType() != 11 || lastTokenEnd >= this.position;
        } else if (this.node instanceof NumericLiteralContext) {
            allowed = false;
        } else if (this.node instanceof VarModifierContext) {
            VarModifierContext simpleStatement = (VarModifierContext) this.node;
            ParseTree expected = simpleStatement.children.get( 0);
            Interval stream = expected.getSourceInterval();
            Token startToken = this.tokens.get( stream.a);
            Token endToken = this.tokens.get( stream.b);
            // Allowed only outside the first child's token span: before its first offset, or more
            // than one past its last. With an end at 12, caret 13 is refused and caret 14 is
            // allowed.
            allowed = this.position < TokenText.tokenMinOffset( startToken) || this.position > TokenText.tokenMaxOffset( endToken) + 1;
        } else if (this.node instanceof VariableDeclarationContext) {
            VariableDeclarationContext expressionStatement = (VariableDeclarationContext)this.node;
            // Without a left operand, the earlier verdict stands.
            if (expressionStatement.getHead().leftOperand() != null) {
                ParseTree expected1 = getFirstChild( expressionStatement.getHead().leftOperand() );
                Interval stream1 = expected1.getSourceInterval();
                Token startToken1 = this.tokens.get( stream1.a);
                Token endToken1 = this.tokens.get( stream1.b);
                allowed = this.position < TokenText.tokenMinOffset( startToken1) || this.position > TokenText.tokenMaxOffset( endToken1) + 1;
            }
        }
        
        // Applied only while completion is still allowed; a caret past the end of a type-131 token
        // turns it off.
        if (allowed && this.token != null && this.token.getType() == 131) {
            int locEnd = TokenText.tokenMaxOffset( this.token);
            allowed = this.position - locEnd < 1;
        }

        return allowed;
    }
    
    public static CompletionCursor create( ProgramContext root, CommonTokenStream tokens, int position ) {
        ParserRuleContext node = findNode( root, tokens, position);
        // The token is looked up at position - 1, the character before the caret, while the node
        // search uses the caret itself.
        Token token = TokenText.findTokenAt( root, tokens, position - 1);
        LexState stream = TokenText.lexStateAt( tokens, token, position);
        boolean insideNode = TokenText.isStatementStart( tokens, token, position);
        return new CompletionCursor( stream, insideNode, node, tokens, token, position);
    }
    
    /**
     * The exact-position node is kept only if it is an IdentifierNameContext. Otherwise the closest node
     * to the left is used.
     */
    private static ParserRuleContext findNode( ProgramContext root, CommonTokenStream token, int position ) {
        ParserRuleContext context = TokenText.findDeepestContext(root, token, position, PositionMode.ExactPosition);
        
        if (!(context instanceof IdentifierNameContext)) {
            context = TokenText.findDeepestContext( root, token, position, PositionMode.ClosestToTheLeft);
        }
        
        return context;
    }
    
    /**
     * Returns null for a null operand instead of failing.
     */
    private static ParseTree getFirstChild( IdentifierContext modifier ) {
        if (modifier == null) {
            return null;
        } else {
            return modifier.getChild( 0);
        }
    }
    
    static {
        // The three key types here are the same three that scopeKinds labels Brace, Bracket and
        // Parenthesis.
        closingTokenTypes.put(9, 11);
        closingTokenTypes.put(5, 6);
        closingTokenTypes.put(7, 8);
        scopeKinds = new HashMap();
        scopeKinds.put( 9, ScopeKind.Brace );
        scopeKinds.put( 5, ScopeKind.Bracket );
        scopeKinds.put( 7, ScopeKind.Parenthesis );
        scopeKinds.put( 16, ScopeKind.Colon );
        scopeKinds.put( 13, ScopeKind.Comma );
    }
}
