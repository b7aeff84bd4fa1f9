/*
 * Turns documents into SQL INSERT statements for one table. The first write builds the table
 * definition from the checked SqlFieldEntry columns, picks the namespace for the dialect, writes a
 * header comment and the optional table statements, and prepares the INSERT template. Each write
 * converts fields to SQL values by column type and emits one INSERT, preceded by a comment when
 * values were lost. close clears the built state, so the next write builds it again; if no
 * document is written, nothing is output.
 */
package t3.utils.export.writers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlBuilder;
import app.veltavio.Statement2;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.tosql.Column;
import t3.veltavio.tosql.ColumnInfo;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.ValueConverter;
import t3.veltavio.tosql.TableDefinition;
import app.utils.AppInfo;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.export.SqlColumnMapping;
import t3.utils.export.tree.ColumnDef;
import t3.utils.export.tree.SqlFieldEntry;
import t3.utils.export.formatoptions.SqlExportOptions;

public final class SqlWriter implements ExportWriter
{
	private final SqlExportOptions options;

	/**
	 * Null means the table has not been built yet; initialize checks this to run only once per
	 * open/close cycle.
	 */
	private AbstractSqlBuilder statementBuilder = null;

	private Appendable output;

	private SqlBuilder insertStatement;

	private final String description;

	private TableDefinition table;

	public SqlWriter(String description, SqlExportOptions options)
	{
		this.description = description;
		this.options = options;
	}

	@Override
	public void open(Appendable target)
	{
		this.output = target;
	}

	@Override
	public void close()
	{
		statementBuilder = null;
		insertStatement = null;
		table = null;
	}

	private List getColumns()
	{
		List list = new ArrayList();

		if (options.fields != null)
		{
			list = options.fields.getCheckedLeaves();
		}
		else if (options.oldFields != null)
		{
			list = options.oldFields.getCheckedLeaves();
		}

		return list;
	}

	@Override
	public void write(DocumentField2 doc) throws IOException
	{
		final List parameters = new ArrayList<>();
		final StringBuilder warnings = new StringBuilder();

		initialize(output);

		List cols = getColumns();
		// With an auto primary key, column 0 is primary_key and has no value here, so document
		// values start at column 1.
		int colIndex = options.useAutoPrimaryKey ? 1 : 0;

		for (int i = 0; i < cols.size(); i++)
		{
			if (!(cols.get(i) instanceof SqlFieldEntry))
			{
				continue;
			}

			// colIndex moves only for SqlFieldEntry items, the same filter initialize uses, so
			// each value lines up with its column.
			Column col = table.getColumn(colIndex++);
			DocumentField field = doc.findField(((ColumnDef) cols.get(i)).getFullPath());
			SqlValue value = ValueConverter.toSqlValue(col.getSqlType(), field);

			// Conversion yielded NULL even though the document held a value, so data was lost for
			// this column.
			if (value.getValue() == null && field != null && field.getValue() != null)
			{
				warnings.append(" *     - Truncation to NULL while exporting field " //
						+ "at '" + field.getPath() + "'" //
						+ " of MongoDB type '" + field.getFieldType() + "'" //
						+ " to SQL column '" + col.getName() + "'" //
						+ " of type '" + col.getSqlType().toNativeSqlType(options.getSqlFormat()) + "'" //
						+ "!\n");
			}

			parameters.add(value);
		}

		if (warnings.length() > 0)
		{
			output.append("/* CONVERSION WARNING!\n");
			// The warnings are escaped so that a field path or type name containing the comment
			// terminator cannot end the comment early.
			output.append(escapeComment(warnings.toString()));
			output.append("*/\n");
		}

		// The template built in initialize is filled with this document's values in column order.
		output.append(insertStatement.build(parameters).toSqlString());
	}

	private void initialize(Appendable output) throws IOException
	{
		if (statementBuilder != null)
		{
			return;
		}

		try
		{
			statementBuilder = options.getSqlFormat().createStatementBuilder();
			table = new TableDefinition(options.tableName);

			List columnNames = new ArrayList();
			Column primaryKey = null;

			if (options.useAutoPrimaryKey)
			{
				primaryKey = table.addColumn("primary_key", new ColumnInfo(SqlType.INT64));
				primaryKey.setAutoIncrement(true);
				primaryKey.setNullable(false);
			}

			// Entries that are not SqlFieldEntry get no table column, and write skips them too,
			// so table columns and written values stay aligned.
			for (ColumnDef note : (List<ColumnDef>) getColumns())
			{
				if (!(note instanceof SqlFieldEntry))
				{
					continue;
				}

				DocumentField field = ((SqlFieldEntry) note).getNode();
				SqlColumnMapping mapping = ((SqlFieldEntry) note).getMapping();

				String columnName = ((SqlFieldEntry) note).getMappingName();

				// On a name clash, a suffix is added to mapping.name, starting at 2: if price
				// exists, price_2 is tried, then price_3, and so on.
				int index = 2;
				while (table.hasColumn(columnName))
				{
					columnName = mapping.name + "_" + index;
					index++;
				}

				columnNames.add(columnName);
				Column col = table.addColumn(columnName, new ColumnInfo(mapping.type));

				// A field named _id becomes the non-null primary key only when no auto key is
				// used. If several entries match, the last one wins.
				if (field.getName().equals("_id") && !options.useAutoPrimaryKey)
				{
					col.setNullable(false);
					primaryKey = col;
				}
			}

			if (primaryKey != null)
			{
				table.setPrimaryKey(primaryKey.getName());
			}

			// trimToNull turns blank names into null, so they are left out of the namespace.
			String schemaName = StringUtils.trimToNull(options.schemaName);
			String catalogName = StringUtils.trimToNull(options.databaseName);

			// MySQL uses only the catalog. MSSQL and Sybase use catalog and schema only when a
			// schema is given. Every other dialect uses only the schema.
			if (options.sqlFormat.isMySQL())
			{
				statementBuilder.setNamespace(catalogName, null);
			}
			else if (options.sqlFormat.isMSSQL() || options.sqlFormat.isSybase())
			{
				if (schemaName == null)
				{
					statementBuilder.setNamespace(null, null);
				}
				else
				{
					statementBuilder.setNamespace(catalogName, schemaName);
				}
			}
			else
			{
				statementBuilder.setNamespace(null, schemaName);
			}

			statementBuilder.registerTable(table);

			// Write a header with metadata to the file
			output.append("/*\n");
			output.append("    This file was automatically generated by " + AppInfo.getName() + ".\n\n");

			if (!StringUtils.isBlank(description))
			{
				output.append("    " + escapeComment(description) + "\n\n");
			}

			output.append("    Warnings about type conversion issues are stored as comments above the\n");
			output.append("    corresponding INSERT statement of each document.\n");
			output.append("*/\n\n\n");

			if (statementBuilder.getSchemaOverride().isPresent())
			{
				output.append(((Statement2) statementBuilder.getSchemaOverride().get()).toSqlString());
			}

			if (options.useDropTableStmt)
			{
				// Emitted only when useDropTableStmt is set, before the optional statement below,
				// so both come ahead of all INSERTs.
				output.append(statementBuilder.queryWithFlags(table.getName(), false, false, true).toSqlString());
			}

			if (options.useCreateTableStmt)
			{
				output.append(statementBuilder.selectQuery(table.getName()).toSqlString());
			}

			// Built once per cycle. The column names exclude the auto primary key, so the database
			// fills it.
			insertStatement = statementBuilder.insert(table.getName(), columnNames);
		}
		catch (Exception e)
		{
			// Clearing the state on failure makes the next write try initialization again instead
			// of using a half-built table.
			close();
			throw e;
		}
	}

	private String escapeComment(String s)
	{
		// keeps the text from closing the surrounding SQL comment
		return s.replace("*/", "*\\/");
	}

	@Override
	public String getDisplayString()
	{
		return "SQL writer";
	}
}
