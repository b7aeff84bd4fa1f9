/*
 * Carries a record session together with two suppliers, one for connections and one for
 * statements, and hands them back unchanged. The suppliers are stored but never called here, so a
 * value is produced only when a caller invokes get.
 */
package t3.utils.sqlexport;

import java.util.function.Supplier;

import app.utils.sqlexport.mongomappings.SqlRecordSession;

public class RecordSessionContext {
	private final SqlRecordSession session;
    private final Supplier connectionSupplier;
    private final Supplier statementSupplier;
    
    public RecordSessionContext(SqlRecordSession session, Supplier connectionSupplier, Supplier statementSupplier) {
        this.session = session;
        this.connectionSupplier = connectionSupplier;
        this.statementSupplier = statementSupplier;
    }
    
    public SqlRecordSession getSession() {
        return this.session;
    }
    
    public Supplier getConnectionSupplier() {
        return this.connectionSupplier;
    }
    
    public Supplier getStatementSupplier() {
        return this.statementSupplier;
    }
}
