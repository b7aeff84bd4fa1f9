/*
 * Returns a fresh dialect for a format by visiting it with DialectFactory.
 */
package t3.veltavio.dialect;

import app.veltavio.SqlFormat;

public class Dialects {
    public static AbstractSqlBuilder forFormat(SqlFormat format) {
        return (AbstractSqlBuilder) format.visit(new DialectFactory());
    }
}
