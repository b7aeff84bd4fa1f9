package app.utils.mongoimport;

import java.util.List;

import app.veltavio.SqlSource;
import t3.veltavio.jdbc.SqlRelation;

/**
 * A foreign key read from the database, kept with the column names both of its tables had when
 * it was read.
 */
class ForeignKeyRelation implements SqlRelation {
	private final SqlRelation relation;
	final List tableColumns;
	final List referencedTableColumns;

	ForeignKeyRelation(SqlRelation relation, List tableColumns, List referencedTableColumns) {
		// The column lists are stored as given, not copied; they describe both tables at the time
		// the key was read.
		this.relation = relation;
		this.tableColumns = tableColumns;
		this.referencedTableColumns = referencedTableColumns;
	}

	/**
	 * Every SqlRelation method forwards to the wrapped relation; only the two column lists are
	 * added.
	 */
	@Override
	public SqlSource getReferencedTable() {
		return relation.getReferencedTable();
	}

	@Override
	public List<String> getReferencedColumns() {
		return relation.getReferencedColumns();
	}

	@Override
	public SqlSource getTable() {
		return relation.getTable();
	}

	@Override
	public List<String> getColumns() {
		return relation.getColumns();
	}

	@Override
	public String getName() {
		return relation.getName();
	}
}
