/*
 * Kinds of scope open around the caret, with checks over a list of scopes whose last element
 * counts as the innermost.
 */
package app.utils.schema;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum ScopeKind {
    Parenthesis, Bracket, Brace, Comma, Colon;
    
    private static final Set BLOCK_SCOPE_TYPES = new HashSet<>( Arrays.asList( Parenthesis, Bracket, Brace) );
    
    /**
     * True when the last Parenthesis, Bracket or Brace in the list is a Brace. [Bracket, Brace,
     * Comma] gives true, [Brace, Parenthesis] gives false, and an empty list gives false.
     */
    public static boolean isObjectLiteralScope( List scopes ) {
        ScopeKind top = (ScopeKind) scopes.stream()
                                          .filter( (scope) -> BLOCK_SCOPE_TYPES.contains( scope) )
                                          .reduce( (a, b) -> b)
                                          .orElse( null);
        
        return Brace.equals( top);
    }
    
    public static boolean isElementObjectLiteralKey( List scopes ) {
        ScopeKind inElement = (ScopeKind) scopes.stream()
                                                .reduce( (a, b) -> b)
                                                .orElse( null);
        
        // Key position: inside a brace scope, with a Brace or Comma as the last element.
        return isObjectLiteralScope( scopes) && (Brace.equals( inElement) || Comma.equals( inElement));
    }
    
    public static boolean isElementObjectLiteralField( List scopes ) {
        ScopeKind inElement = (ScopeKind) scopes.stream()
                                                .reduce( (a, b) -> b)
                                                .orElse( null);
        
        // Value position: inside a brace scope, with Colon as the last element.
        return isObjectLiteralScope( scopes) && Colon.equals( inElement);
    }
}
