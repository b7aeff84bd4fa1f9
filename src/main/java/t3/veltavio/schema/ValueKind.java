/*
 * Lists the value kinds a column can resolve to, and dispatches each kind to the matching
 * ValueVisitor method, returning whatever that method returns.
 */
package t3.veltavio.schema;

public enum ValueKind
{
    STRING, BYTES, TIMESTAMP, BOOL, JSON, DOUBLE, INT32, INT64, DECIMAL;

    public Object visit( ValueVisitor visitor )
    {
        switch ( this )
        {
            case BYTES:
                return visitor.visitBytes();
            case DOUBLE:
                return visitor.visitDouble();
            case INT32:
                return visitor.visitInt32();
            case INT64:
                return visitor.visitInt64();
            case JSON:
                return visitor.visitJson();
            case STRING:
                return visitor.visitString();
            case TIMESTAMP:
                return visitor.visitTimestamp();
            case BOOL:
                return visitor.visitBool();
            case DECIMAL:
                return visitor.visitDecimal();
            default:
                // Unreachable for the nine current constants; a new constant without a case here
                // would throw.
                throw new IllegalArgumentException();
        }
    }
}
