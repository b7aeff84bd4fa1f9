/*
 * Narrows the parent provider's proposals to those that fit one query clause.
 */
package app.utils.schema;

public class QueryCompletionFilter extends CompletionProposalProvider {
    private final QueryClause operation;
    
    private QueryCompletionFilter( QueryClause operation ) {
        this.operation = operation;
    }
    
    public static QueryCompletionFilter of( QueryClause mode ) {
        return new QueryCompletionFilter( mode);
    }
    
    private boolean matchesOperator( CompletionItem item ) {
        // Field keys and resolved items always pass; other items need the tag for the clause.
        // Under Sort, for example, an item tagged only find-query-operator is dropped. For any
        // clause other than Find, Projection or Sort, every such item is dropped.
        if (!item.getType().equals( "field-key" ) && !item.isResolved()) {
            return this.operation.equals( QueryClause.Find) && item.getTags().contains( "find-query-operator" ) || this.operation.equals( QueryClause.Projection) && item.getTags().contains( "projection-query-operator" ) || this.operation.equals( QueryClause.Sort) && item.getTags().contains( "sort-query-operator" );
        } else {
            return true;
        }
    }
    
    @Override
    public CompletionContext getCompletionProposals( String editorText, int cursorOffset ) {
        CompletionContext context = super.getCompletionProposals( editorText, cursorOffset);
        // Replaces the candidate list in the context that the parent returned.
        context.setCandidates( context.getCandidates().stream().filter( this::matchesOperator).toList() );
        return context;
    }
}
