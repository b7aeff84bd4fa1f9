/*
 * Predicate helpers for a parser built on this base. Each helper inspects tokens around the
 * current position, either by text through LT or by index in the buffered stream, which is how
 * hidden-channel tokens are read. Text checks compare exactly with equals. The index-based checks
 * start from getCurrentToken, so they read the stream as it stands when the predicate runs.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;

abstract public class LookaheadParserBase extends Parser {

    public LookaheadParserBase(TokenStream input) { super(input); }

    protected boolean isNotAfterLineTerminator() {
        // True unless the token just before the current one is on channel 1 with type 134;
        // previousHiddenIs does the check.
        return !previousHiddenIs(134) ;
    }

    protected boolean previousTokenIs(String s) {
        return previousTextEquals(s) ;
    }

    protected boolean previousTextEquals(String s) {
        // LT(-1) is the last consumed token, so this compares the text of the token before the
        // current position.
        return _input.LT(-1).getText().equals(s) ;
    }

    protected boolean nextTokenIs(String s) {
        return nextTextEquals(s) ;
    }

    protected boolean nextTextEquals(String s) {
        return _input.LT(1).getText().equals(s) ;
    }

    protected boolean isNextNotSeparator() {
        final Token nextToken = _input.LT(1) ;
        // True unless the next token has type 9 or type 88.
        return nextToken.getType() != 9 && nextToken.getType
                () != 88 ;
    }

    protected boolean isNextKeywordToken() {
        final Token nextToken = _input.LT(1) ;
        return nextToken.getType() == 11 ;
    }

    private boolean previousHiddenIs(final int tokenType) {
        final int idxPrevious = getCurrentToken().getTokenIndex() - 1 ;
        final Token previousToken = _input.get(idxPrevious) ;
        return previousToken.getChannel() == 1 &&
                previousToken.getType() == tokenType ;
    }

    protected boolean precededByLineBreak() {
        // look at the token just before the current one
        final int idxPrevious = getCurrentToken().getTokenIndex() - 1 ;
        if(idxPrevious < 0) return false ;

        Token previousToken = _input.get(idxPrevious) ;
        // only a token on the hidden channel can hold a line break
        if(previousToken.getChannel() != 1) return false ;

        if(previousToken.getType() == 134) return true ;
        // a single comment token is skipped to look at the token before it
        if(previousToken.getType() == 133) {
            // Index minus 2 is the token before the comment. Only one comment token is skipped
            // this way.
            final int idxBeforeComment = getCurrentToken().getTokenIndex() - 2 ;
            if(idxBeforeComment < 0) return false ;
            previousToken = _input.get(idxBeforeComment) ;
        }
        final String previousTokenText = previousToken.getText() ;
        final int previousTokenType = previousToken.getType() ;

        // Example: the current index is 5, index 4 holds a channel-1 type-133 token and index 3
        // holds a type-2 token whose text contains a newline, so the result is true. After the
        // comment skip, a type-134 token also gives true.
        if(previousTokenType == 2 &&
                ( previousTokenText.contains("\r") ||
                        previousTokenText.contains("\n")) ||
                previousTokenType == 134)
            return true ;
        else
            return false ;
    }
}
