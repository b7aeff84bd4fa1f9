/*
 * One callback per SqlType; each receives the payload cast to that type's Java class and returns a
 * T.
 */
package t3.veltavio.tosql;

import java.util.Date;

public interface LiteralVisitor<T> {

    T visitText(String data);

    T visitBool(Boolean data);

    T visitBytes(byte[] data);

    T visitObjectId(byte[] data);

    T visitTimestamp(Date value);

    T visitDouble(Double data);

    T visitInt32(Integer data);

    T visitJson(String data);

    T visitInt64(Long data);
}
