/*
 * Turns a WHERE expression tree into a filter Document on the scope by walking it as a visitor.
 * Each visited node emits a piece, and depth() tells whether that node is the clause's top.
 */
package t3.utils.query.tree;

import org.apache.commons.lang3.NotImplementedException;
import org.bson.Document;

public class WhereClauseBuilder extends ClauseRestriction {

    @Override
    protected String clauseName() {
        return "WHERE";
    }

    public WhereClauseBuilder(Scope scope) {
        super(scope);
    }

    /**
     * The walk must leave a Document as result(); anything else is rejected before the scope's
     * filter is set.
     */
    public void applyWhere(Expression where) {
        where.accept(this);
        Object result = result();
        if (!(result instanceof Document)) {
            throw new IllegalArgumentException(clauseName() + " clause must have produced a document");
        }
        getScope().setFilter((Document)result);
    }

    @Override
    void visitLiteral(Constant constant) {
        // At the top level only a DocumentValue is allowed, so WHERE 5 fails while a JSON object
        // is emitted as it stands.
        if (depth() == 0 && !(constant instanceof DocumentValue)) {
            throw new IllegalArgumentException(clauseName() + " clause must be an expression or a JSON object, not a constant value");
        }
        emit(constant.getWrappedValue());
    }

    @Override
    void visitField(Identifier identifier) {
        if (depth() == 0) {
            throw new IllegalArgumentException(clauseName() + " clause may not be just an identifier");
        }
        if (identifier != null) {
            // Referencing a field marks the scope as needing aggregation before the field's path
            // is emitted.
            getScope().setForceAggregation(true);
            emit(identifier.getPath());
        }
        else {
            throw new NotImplementedException(clauseName() + " clause does not currently support comparison with " + identifier);
        }
    }

    @Override
    void visitComparison(OperatorExpression operator, Expression context) {
        emit(operator.getOperator());
    }

    @Override
    void visitAlias(ColumnRef column, Expression context) {
        checkUnambiguous(column.getIdentifier());
        emit(column.getIdentifierName());
    }
}
