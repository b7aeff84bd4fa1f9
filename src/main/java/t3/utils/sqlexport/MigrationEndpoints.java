/*
 * Holds the statement type, table mapping, source and target Statement2 handles and an options map
 * for one migration. All are set once in the constructor and only read back through getters, since
 * there are no setters.
 */
package t3.utils.sqlexport;

import java.util.Map;

import app.veltavio.Statement2;
import t3.utils.sqlexport.model.TableRef;

public class MigrationEndpoints {

    private SqlStatementType source;
    private TableRef sourceMapping;
    /**
     * Raw Map whose reference is stored as passed, so later changes by the caller stay visible
     * here.
     */
    private Map options;
    private Statement2 sourceConnection;
    private Statement2 targetConnection;

    /**
     * Parameter order (type, source connection, target connection, mapping, options) differs from
     * the field order, so arguments must follow this list.
     */
    public MigrationEndpoints(
        SqlStatementType source,
        Statement2 sourceConnection,
        Statement2 targetConnection,
        TableRef sourceMapping,
        Map options
    ){
        this.source = source;
        this.sourceMapping = sourceMapping;
        this.sourceConnection = sourceConnection;
        this.options = options;
        this.targetConnection = targetConnection;
    }

    public SqlStatementType getSource(){
        return source;
    }

    public TableRef getSourceMapping(){
        return sourceMapping;
    }

    public Statement2 getSourceConnection(){
        return sourceConnection;
    }

    public Statement2 getTargetConnection(){
        return targetConnection;
    }

    public Map getOptions(){
        return options;
    }
}
