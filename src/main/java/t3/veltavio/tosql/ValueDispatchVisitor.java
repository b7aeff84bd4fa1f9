/*
 * Bridges SqlType.visit to a LiteralVisitor: for the callback SqlType.visit picks, it reads the
 * SqlValue's payload, casts it to that type's Java class and passes it on, returning the
 * LiteralVisitor's result. A null payload is passed on as null.
 */
package t3.veltavio.tosql;

import java.util.Date;

class ValueDispatchVisitor implements TypeVisitor {
    final LiteralVisitor visitor;
    final SqlValue typedValue;

    ValueDispatchVisitor(SqlValue typedValue, LiteralVisitor visitor) {
        this.typedValue = typedValue;
        this.visitor = visitor;
    }

    @Override
    public Object visitText() {
        return visitor.visitText((String)typedValue.getValue());

    }

    @Override
    public Object visitBool() {
        return visitor.visitBool((Boolean)typedValue.getValue());

    }

    @Override
    public Object visitBytes() {
        return visitor.visitBytes((byte[])typedValue.getValue());
    }

    @Override
    public Object visitObjectId() {
        return visitor.visitObjectId((byte[])typedValue.getValue());
    }

    @Override
    public Object visitTimestamp() {
        return visitor.visitTimestamp((Date)typedValue.getValue());
    }

    @Override
    public Object visitDouble() {
        // Numeric payloads are read as any Number and converted, so an Integer 3 under DOUBLE
        // arrives as 3.0; null is checked first because converting null would throw.
        return visitor.visitDouble(typedValue.getValue() != null ? ((Number)typedValue.getValue()).doubleValue() : null);
    }

    @Override
    public Object visitInt32() {
        // intValue narrows, so if the payload were a Long 4294967297 the visitor would receive 1.
        return visitor.visitInt32(typedValue.getValue() != null ? ((Number)typedValue.getValue()).intValue() : null);
    }

    @Override
    public Object visitJson() {
        return visitor.visitJson((String)typedValue.getValue());
    }

    @Override
    public Object visitInt64() {
        return visitor.visitInt64(typedValue.getValue() != null ? ((Number)typedValue.getValue()).longValue() : null);
    }
}
