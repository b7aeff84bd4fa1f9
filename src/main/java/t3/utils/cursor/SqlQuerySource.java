/*
 * Reads the rows of one table through an SQL connection as documents. The connection is either
 * given directly or taken lazily from a provider in open. open also validates the column names,
 * builds a SELECT over the columns' display names with the namespace and limit, and stores the
 * resulting cursor. getCount needs open to have run. close releases the cursor and, only for
 * provider-backed instances, the borrowed connection. Iteration is handed to
 * ReaderDocumentIterator.
 */
package t3.utils.cursor;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;

import app.veltavio.SqlBuilder;
import app.veltavio.SqlFieldTypes;
import app.veltavio.ValueDefaults;
import t3.veltavio.connection.LazyConnectionHandle;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.settings.AliasedFieldDescriptor;
import t3.veltavio.settings.FieldDescriptor;
import app.utils.connman.ConnectionException;
import app.utils.document.FieldNestingBuilder;
import app.utils.document.InvalidFieldNameException;
import t3.utils.importexport.ExportException;

public class SqlQuerySource implements ScanResult {
	
	/** Connection provider, null if a connection was given directly. */
	private final LazyConnectionHandle connectionProvider;
	/** Obtained from the provider in {@link #open} if it was not given directly. */
	private VeltaVioEditor connection;
	private final String catalogName;
	private final String schemaName;
	private final String tableName;
	/**
	 * Column descriptors, cast to AliasedFieldDescriptor for the query and to FieldDescriptor for
	 * validation.
	 */
	private final List columns;
	private final ValueDefaults resultMapper;
	
	/** Upper limit for the result size, -1 by default. */
	private final int limit;
	
	/**
	 * Null until open runs; getCount throws while it is unset.
	 */
	app.veltavio.DocumentIterator cursor;
	
	
	public SqlQuerySource(VeltaVioEditor sqlConnection, String catalogName, String schemaName, String tableName, List columns, ValueDefaults resultMapper) {
		this(null, sqlConnection, catalogName, schemaName, tableName, columns, resultMapper, -1);
	}
	
	public SqlQuerySource(VeltaVioEditor sqlConnection, String catalogName, String schemaName, String tableName, List columns, ValueDefaults resultMapper, int limit) {
		this(null, sqlConnection, catalogName, schemaName, tableName, columns, resultMapper, limit);
	}
	
	public SqlQuerySource(LazyConnectionHandle sqlConnectionProvider, String catalogName, String schemaName, String tableName, List columns, ValueDefaults resultMapper) {
		this(sqlConnectionProvider, null, catalogName, schemaName, tableName, columns, resultMapper, -1);
	}
	
	public SqlQuerySource(LazyConnectionHandle sqlConnectionProvider, String catalogName, String schemaName, String tableName, List columns, ValueDefaults resultMapper, int limit) {
		this(sqlConnectionProvider, null, catalogName, schemaName, tableName, columns, resultMapper, limit);
	}
	
	private SqlQuerySource(LazyConnectionHandle sqlConnectionProvider, VeltaVioEditor sqlConnection, String catalogName, String schemaName, String tableName, List columns, ValueDefaults resultMapper, int limit) {
		// XOR check: (provider, null) or (null, connection) pass, while passing both or neither
		// makes Validate throw IllegalArgumentException.
		Validate.isTrue((sqlConnectionProvider != null) ^ (sqlConnection != null), "Exactly one of the parameters 'sqlConnectionProvider' and 'sqlConnection' must be non-null (the other must be null)");
		connectionProvider = sqlConnectionProvider;
		connection = sqlConnection;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.columns = columns;
		this.resultMapper = resultMapper;
		this.limit = limit;
	}
	
	@Override
	public void open(Consumer msgReceiver) {
		// Validation runs before a connection is borrowed, so invalid field names fail without
		// acquiring one.
		checkColumns();
		if(connectionProvider != null) {
			try {
				connection = connectionProvider.getSqlConnection();
			} catch (InterruptedException ex) {
				throw new ExportException(ex);
			} catch (ConnectionException ex) {
				throw new ExportException(ex);
			}
		}
		
		// By this point connection is set, either from the constructor or from the provider.
		AbstractSqlBuilder ssb = connection.createStatementBuilder();
		ssb.setNamespace(catalogName, schemaName);
		
		//list all of the columns by name
		List colNames = (List) columns.stream().map(column -> ((AliasedFieldDescriptor) column).getDisplayName()).collect(Collectors.toList());
		
		//then perform the query
		msgReceiver.accept("Performing SQL query...");
		// Selects only the named columns of tableName, qualified by the namespace set on the
		// builder, with limit passed through unchanged.
		SqlBuilder stmt = ssb.toStatement(SelectQuery.selectList(colNames).from(tableName).limit(limit));
		// The query runs with an empty parameter list, and the cursor maps rows using the
		// connection's value converter, resultMapper and the column descriptors.
		cursor = new app.veltavio.DocumentIterator(connection.getValueConverter(), connection.executeQuery(stmt, Collections.emptyList()), resultMapper, columns);
	}
	/**
	 * Checks the plain names from getName, not the display names that the query selects.
	 */
	private void checkColumns() throws InvalidFieldNameException {
		List fieldNames = (List) columns.stream().map(column -> ((FieldDescriptor) column).getName()).collect(Collectors.toList());
		new FieldNestingBuilder(resultMapper).validateFieldNames(fieldNames);
	}
	
	@Override
	public void close() throws Exception {
		if(cursor != null)
			cursor.close();
		// A directly given connection is left open. Only a connection taken from the provider is
		// released, and only if open got as far as obtaining it.
		if(connectionProvider != null && connection != null)
			connectionProvider.releaseConnection();
	}
	
	@Override
	public long getCount() {
		if(cursor == null)
			throw new IllegalStateException("Query has not been made yet");
		
		return cursor.unknownLength();
	}
	
	@Override
	public String getDisplayString() {
		// Produces the qualified catalog/schema name, then ".table @ " and the connection's label.
		return String.format("%s.%s @ %s", SqlFieldTypes.joinQualifiedName(catalogName, schemaName), tableName, connectionInfo().formatLabel(true));
	}
	private SqlConnection connectionInfo() {
		// Provider-backed instances ask the provider, so the label is available even before open
		// has set connection.
		if(connectionProvider != null)
			return connectionProvider.getConnection();
		else
			return connection.getConnectionInfo();
	}
	
	@Override
	public DocumentIterator iterator() {
		return new ReaderDocumentIterator(this);
	}
}
