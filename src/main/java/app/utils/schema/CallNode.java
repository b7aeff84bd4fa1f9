/*
 * A name segment for a call; it keeps the argument syntax so the call text can be rebuilt.
 */
package app.utils.schema;

import app.utils.parser.tree.ArgumentsContext;

public class CallNode extends NameSegment {
    private ArgumentsContext callSyntax;
    
    public CallNode( String name, int pos, NameSegment leftNode, ArgumentsContext syntax ) {
        super( name, pos, leftNode);
        this.callSyntax = syntax;
    }

    public ArgumentsContext getCallSyntax() {
        return this.callSyntax;
    }

    @Override
    public String toString() {
        // ANTLR getText joins tokens without whitespace, so name f with arguments (x, 1) prints as
        // f(x,1).
        return this.getName() + this.callSyntax.getText();
    }
}
