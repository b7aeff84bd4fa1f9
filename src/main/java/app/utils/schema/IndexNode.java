/*
 * A name segment for an index access; it keeps the index expressions so the text can be rebuilt.
 */
package app.utils.schema;

import app.utils.parser.tree.ExpressionSequenceContext;

public class IndexNode extends NameSegment {
    private ExpressionSequenceContext indexSyntax;
    
    public IndexNode( String name, int pos, NameSegment leftNode, ExpressionSequenceContext syntax ) {
        super( name, pos, leftNode);
        this.indexSyntax = syntax;
    }

    public ExpressionSequenceContext getIndexSyntax() {
        return this.indexSyntax;
    }

    @Override
    public String toString() {
        // ANTLR getText joins tokens without whitespace, so a[i + 1] prints as a[i+1].
        return this.getName() + "[" + this.indexSyntax.getText() + "]";
    }
}
