package t3.veltavio.tosql;

import java.util.Date;

/**
 * Like TypeVisitor, but each method also receives the value. ObjectIds arrive as byte arrays and
 * JSON arrives as its text.
 */
public interface LiteralVisitor {

    Object visitText(String data);

    Object visitBool(Boolean data);

    Object visitBytes(byte[] data);

    Object visitObjectId(byte[] data);

    Object visitTimestamp(Date value);

    Object visitDouble(Double data);

    Object visitInt32(Integer data);

    Object visitJson(String data);

    Object visitInt64(Long data);
}
