/*
 * Callback with one method per ValueKind constant, invoked by ValueKind.visit with no arguments.
 */
package t3.veltavio.schema;

public interface ValueVisitor
{
    Object visitString();

    Object visitBool();

    Object visitBytes();

    Object visitTimestamp();

    Object visitDouble();

    Object visitInt32();

    Object visitJson();

    Object visitInt64();

    Object visitDecimal();
}
