/*
 * Builds formatted text by appending parser tokens one at a time to a buffer, adding spaces, line
 * breaks and indentation from a stack of open scopes. Callers feed tokens in order through format
 * and read the result with getText. Each stack entry holds a scope kind, an indentation depth and
 * the text of the token that opened it. Openers and closers push and pop entries, and comments
 * push a COMMENT entry that the next non-comment, non-blank token pops. The top entry's depth sets
 * how many indent units follow each break. With a null newline sequence, or while a scope labelled
 * "(" is open outside a FUNCTION scope, breaks become single spaces.
 */
package t3.utils.editor2;

import java.util.Stack;

import org.antlr.v4.runtime.Token;

/**
 * Formats a stream of parser tokens, tracking nested scopes to decide
 * where lines break and how far they are indented.
 */
class CodeFormatter
{
    /**
     * Set only by newline() after it writes a break and its indentation, and cleared when token
     * text or a space is appended. It stops a second break on an empty line and lets removeIndent
     * trim exactly one indent unit.
     */
    private boolean atLineStart = false;
    
    /**
     * Open scopes with the innermost on top; the top entry's offset is the current depth, and an
     * empty stack means depth 0 and kind JSON.
     */
    private final Stack<LocatedValue> stateStack;
    private final StringBuilder output;
    private final String newlineSequence;
    private final String indentUnit;


    /**
     * @param newlineSequence The line separator, or null to keep everything on one line.
     * @param indentUnitString The string used for one level of indentation (e.g., four spaces or a tab).
     */
    public CodeFormatter( final String newlineSequence, final String indentUnitString )
    {
        this.stateStack = new Stack<>();
        this.output = new StringBuilder();
        this.newlineSequence = newlineSequence;
        this.indentUnit = indentUnitString;
    }


    /**
     * Process the next token.
     * 
     * @param token the token to append
     * @param keepSameLine true to follow the token with a space rather than a line break
     */
    public void format( Token token, boolean keepSameLine )
    {
        int tokenType = token.getType();
        String tokenString = token.getText();
        
        // a non-blank token of another kind ends the current comment
        if( tokenType != 134 &&
            tokenType != 3 &&
            tokenType != 2 &&
            !tokenString.trim().isEmpty() )
            endComment(); 
        
        // Type 88 opens a FUNCTION scope one level deeper with an empty label; a following type-9
        // token relabels that entry instead of nesting again (see pushToken).
        if( tokenType == 88 )
        {
            appendToken( tokenString );

            stateStack.push( new LocatedValue( ScopeKind.FUNCTION, currentDepth()+1, "" ) );
        }

        else if( tokenType == 2 || tokenType == 3 ) // comments
        {
            // Comments are written only where a break is allowed, so with a null newline sequence
            // or inside a "(" scope they are left out of the output entirely.
            if( canBreak() )
            {
                pushComment( token );

                // At a space, a line break or an empty buffer, the comment follows in place after
                // any needed indentation.
                if( isAtBreak() )
                {
                    indentIfNeeded();

                    appendToken( tokenString );
                }
                
                else if( !endsWithSpace() )
                {
                    // The buffer ends in some other character, so the comment moves to a fresh
                    // line; appendRaw writes the separator without touching atLineStart.
                    appendRaw( newlineSequence );

                    indentIfNeeded();
                    
                    appendToken( tokenString );
                }
                
                else
                {
                    appendToken( tokenString );
                }
            }
        }

        else if( tokenType == 7 )
        {
            // Type 7 opens a scope of the current kind one level deeper but writes no break, so
            // its content stays on the current line.
            pushToken( token );

            appendToken( tokenString );
        }
 
        else if( tokenType == 8 )
        {
            // The scope is closed before the text is written; popState ignores an empty stack, so
            // an unmatched closer is still written.
            popState();

            appendToken( tokenString );

            if( canBreak() )
            {
                if( keepSameLine )
                    space();
            }
        }

        else if( tokenType == 9 || tokenType == 5 ) // opens a nested scope
        {
            // pushToken reports whether any scope was already open, and only then is the opener
            // preceded by a space; the first opener in the output gets none.
            boolean nested = pushToken( token );

            // If the new top is a FUNCTION scope and a break was just written, one indent unit is
            // trimmed before the opener.
            if( inFunction() )
                removeIndent();

            if( nested )
                appendTokenAfterSpace( tokenString );

            else
                appendToken( tokenString );

            // The break uses the new scope's depth, so the body starts one indent unit further in.
            if( !keepSameLine )
                newline();

            else
                space();
        }
        
        else if( tokenType == 11 || tokenType == 6 ) // closes a nested scope
        {
            // Popping first puts the closer at the enclosing depth. If a break was just written at
            // the inner depth, removeIndent trims one unit and newline adds nothing because
            // atLineStart stays set; otherwise newline writes a break indented to the enclosing
            // depth. Example: indent "  ", inner depth 2, so "    " becomes "  " before the
            // closer.
            popState();

            removeIndent(); 

            newline();

            appendToken( tokenString );

            if( canBreak() && keepSameLine )
                space();
        }

        else if( tokenType == 133 )
        {
            // Type 133 writes no text of its own: at most one space inside a FUNCTION scope,
            // nothing elsewhere.
            if( inFunction() )
                space();
        }
        
        else if( tokenType == 134 ) 
        {
            // Type 134 never triggers endComment, so inside a comment scope its text is kept as
            // is; inside a FUNCTION scope it becomes a break.
            if( inFunction() )
                newline();

            if( inComment() )
                appendRaw( tokenString );
        }

        else if( tokenType == 13 && !inFunction() ) 
        {
            // Inside a FUNCTION scope this and the next two branches fall through to the default
            // branch.
            appendToken( tokenString );

            if( !keepSameLine )
                newline();

            else
                space();
        }
        
        else if( tokenType == 16 && !inFunction() ) 
        {
            // space() never doubles a trailing space, so at most one space ends up on each side.
            space();

            appendToken( tokenString );

            space();
        }

        else if( tokenType == 77 && !inFunction() ) 
        {
            appendToken( tokenString );

            space();
        }

        else
        {
            // Other tokens get a trailing space only when keepSameLine is true, so otherwise
            // adjacent tokens touch.
            appendToken( tokenString );

            if( keepSameLine )
                space();
        }
    }
    
    
    private boolean isAtBreak()
    {
        // lastChar returns 0 for an empty buffer, so empty output counts as a break point.
        return lastChar() == ' ' || lastChar() == '\n' || lastChar() == 0;
    }


    private void appendRaw( String string )
    {
        output.append( string );
    }


    private void indentIfNeeded()
    {
        // Indents only when more than one scope is open, the buffer does not already end in this
        // depth's indentation, and a break was just written.
        if(stateStack.size() > 1 && !alreadyIndented() && ( lastChar() == '\n' || atLineStart ))
            output.append( indentUnit.repeat( this.currentDepth() ) );
    }
    
    
    private boolean alreadyIndented()
    {
        return output.toString().endsWith( indentUnit.repeat( this.currentDepth() ) );
    }
    
    
    private boolean endsWithSpace()
    {
        return output.toString().endsWith( " " ) || output.toString().endsWith( "\n" );
    }


    private void popState()
    {
        if( !stateStack.isEmpty() ) 
            stateStack.pop();
    }
    
    
    private void endComment()
    {
        // Only a COMMENT entry on top is popped; trailing whitespace of the whole buffer is then
        // stripped so the following newline() starts right after the comment's last character.
        if( !stateStack.isEmpty() && 
            stateStack.peek().kind == ScopeKind.COMMENT )
            {
                stateStack.pop();
                
                // drop the whitespace left after the comment
                String str = output.toString().stripTrailing();
                output.replace( 0, output.length(), str );
                
                newline();
            }
    }
    
    
    public String getText()
    {
        return output.toString();
    }
    

    /**
     * Returns true if the stack held any entry before the push. A type-9 token right after a
     * FUNCTION entry with an empty label replaces that entry with one of the same kind and depth
     * labelled with its own text; every other call pushes an entry of the current kind one level
     * deeper. Example: type 88 at depth 0 pushes FUNCTION at 1 labelled ""; a type-9 token with
     * text t then leaves FUNCTION at 1 labelled t.
     */
    private boolean pushToken( final Token token )
    {
        int tokenType = token.getType();

        boolean hadState = !stateStack.isEmpty();
        
        if( tokenType == 9 )
        {
            if( stateStack.size() > 0 && 
                stateStack.peek().kind == ScopeKind.FUNCTION && 
                stateStack.peek().label.isEmpty() )
            {
                LocatedValue currThing = stateStack.pop();
                stateStack.push( new LocatedValue( currThing.kind, currThing.offset, token.getText() ) );
            }
            
            else
                stateStack.push( new LocatedValue( currentType(), currentDepth()+1, token.getText() ) );
        }
        
        else
            stateStack.push( new LocatedValue( currentType(), currentDepth()+1, token.getText() ) );
        
        return hadState;
    }

    
    private void pushComment( final Token token )
    {
        // Pushes one COMMENT entry per run of consecutive comments, at the current depth rather
        // than one deeper, so comment lines indent like their surroundings.
        if( stateStack.empty() )
            stateStack.push( new LocatedValue( ScopeKind.COMMENT, currentDepth(), token.getText() ) );
        
        else if( stateStack.peek().kind != ScopeKind.COMMENT )
            stateStack.push( new LocatedValue( ScopeKind.COMMENT, currentDepth(), token.getText() ) );
    }


    private void appendToken( String token )
    {
        output.append( token );
        
        atLineStart = false;
    }


    private void appendTokenAfterSpace( String token )
    {
        space();
        
        output.append( token );
        
        atLineStart = false;
    }


    /**
     * Drops one trailing space, writes the separator and the current depth's indentation, and sets
     * atLineStart, so repeated calls give only one break. Where breaks are not allowed it falls
     * back to space().
     */
    private void newline()
    {
        if( canBreak() )
        {
            if( !atLineStart )
            {
                if( lastChar() == ' ' )
                    output.deleteCharAt( output.length() - 1 );
                
                output.append( newlineSequence );
                output.append( indentUnit.repeat( this.currentDepth() ) );
                
                atLineStart = true;
            }
        }
        else
            space();
    }

    
    private void space()
    {
        // Never adds a space at the very start of the output or after an existing space.
        if( output.length() > 0 && lastChar() != ' ' )
        {
            output.append( ' ' );
            
            atLineStart = false;
        }
    }

    
    private void removeIndent()
    {
        // Trims one indent unit only right after a break; atLineStart stays set.
        if( atLineStart )
            output.delete( output.length() - indentUnit.length(), output.length() );
    }


    private ScopeKind currentType()
    {
        return stateStack.isEmpty() ? ScopeKind.JSON : stateStack.peek().kind;
    }


    private int currentDepth()
    {
        return stateStack.isEmpty() ? 0 : stateStack.peek().offset;
    }


    private boolean inFunction()
    {
        return this.currentType() == ScopeKind.FUNCTION;
    }


    private boolean inComment()
    {
        return this.currentType() == ScopeKind.COMMENT;
    }


    private char lastChar()
    {
        int index = output.length()-1;
        
        // Returns char 0 when the buffer is empty.
        return index < 0 ? 0 : output.charAt( index );
    }

    
    /**
     * insideParentheses scans the whole stack, not just the top, but is false whenever the top
     * entry is FUNCTION.
     */
    private boolean canBreak()
    {
        return this.newlineSequence != null && !insideParentheses();
    }
    
    
    private boolean insideParentheses()
    {
        return !inFunction() && stateStack.stream().anyMatch( ( x ) -> "(".equals( x.label ) );  
    }
    
}
