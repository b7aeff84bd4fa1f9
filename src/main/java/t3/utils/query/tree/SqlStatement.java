package t3.utils.query.tree;

/**
 * One statement of the SQL editor, parsed (see SqlStatements).
 */
public interface SqlStatement extends QuerySource {
}
