package app.utils.schema;

import app.utils.parser.tree.ArrayLiteralContext3;

/**
 * A name segment followed by call syntax. find with syntax "({})" prints "find({})". toString
 * needs non-null syntax.
 */
public class CallNode extends NameSegment {
    private ArrayLiteralContext3 callSyntax;
    
    public CallNode( String name, int pos, NameSegment leftNode, ArrayLiteralContext3 syntax ) {
        super( name, pos, leftNode);
        this.callSyntax = syntax;
    }

    public ArrayLiteralContext3 getCallSyntax() {
        return this.callSyntax;
    }

    @Override
    public String toString() {
        return this.getName() + this.callSyntax.getText();
    }
}
