/*
 * Exposes a StringBuilder as a Statement2. toSqlString reads the buffer at call time, so it
 * reflects any text appended later.
 */
package t3.veltavio.dialect;

import app.veltavio.Statement2;

class SqlStatement implements Statement2 {
    final StringBuilder buffer;
    final SqlStatementBuilder writer;

    SqlStatement(SqlStatementBuilder writer, StringBuilder buffer) {
        this.writer = writer;
        this.buffer = buffer;
    }

    @Override
    public String toSqlString() {
        return buffer.toString();
    }

    @Override
    public String toString() {
        return "[" + toSqlString() + "]";
    }
}
