/*
 * One callback per SqlType constant, called by SqlType.visit; results are untyped, so callers cast
 * them.
 */
package t3.veltavio.tosql;

public interface TypeVisitor {
    Object visitText();
    Object visitBool();
    Object visitBytes();
    Object visitObjectId();
    Object visitTimestamp();
    Object visitDouble();
    Object visitInt32();
    Object visitJson();
    Object visitInt64();

}
