/*
 * Exports every collection that listNodes returns for one database. enumerateSources turns each
 * CollectionInfo entry into a FindQuery job named after the collection. Subclasses such as
 * ViewsSource override listNodes to narrow that set and reuse the rest. Files nest the database
 * folder under the connection folder, and labels read connection > database.
 */
package t3.utils.export.source2;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.utils.AppFeature;
import app.utils.NameValidator;
import t3.utils.cursor.ExportJob;
import app.utils.connman.ConnectionException;
import app.utils.connman.Connection4;
import app.utils.connman.Connection3;
import t3.utils.connman.client.CollectionInfo;
import t3.utils.connman.connector.CursorContext;
import t3.utils.connman.cache.ConnectionProvider;
import t3.utils.mapping.aggregate.FindQuery;

public class DatabaseSource extends ConnectionTreeSource {

	//---------------------------------------------------------------------
	// Fields
	//---------------------------------------------------------------------

	private String databaseName;

	//---------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------

	public DatabaseSource(UUID connectionUuid, String databaseName) {
		super(connectionUuid);
		this.databaseName = databaseName;
	}

	//---------------------------------------------------------------------
	// Getters / setters
	//---------------------------------------------------------------------

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	//---------------------------------------------------------------------
	// Implemented methods
	//---------------------------------------------------------------------

	private String getConnectionLabel() {
		// Starts from the disconnected text and keeps it when getConnection returns null.
		String name = "Not Connected";
		Connection4 connectionInfo = getConnection();
		if (connectionInfo != null) {
			name = connectionInfo.getName();
		}
		return name;
	}

	@Override
	public String getDisplayName() {
		return getConnectionLabel() + " > " + getDatabaseName();
	}

	@Override
	public String getTreeLabel() {
		return getDisplayName();
	}
	
	@Override
	public StyledString getStyledLabel() {
		return new StyledString(getConnectionLabel())
				.append(" > ").append(getPrimaryStyledLabel());
	}

	@Override
	public String getTypeName() {
		return "Database";
	}

	@Override
	public String getDescription() {
		return "All collections, views, GridFS buckets and System collections from the specified database";
	}

	@Override
	public Path resolveFilePath(String label) {
		return Paths.get(
				NameValidator.replaceReservedChars(sanitizeFileName(getConnectionName(), label), label),
				NameValidator.replaceReservedChars(databaseName, label));
	}

	@Override
	public Path resolveFolderPath(String label) {
		// This holds only the connection directory, without the database level that resolveFilePath
		// adds.
		return Paths.get(
				NameValidator.replaceReservedChars(getConnectionName(), label));
	}

	@Override
	public boolean isFolderExport() {
		return false;
	}

	@Override
	public List enumerateSources(ExportRequest exRequest) throws ConnectionException {
		ConnectionProvider cp = exRequest.getConnectionProvider();
		String label = exRequest.getFilter();
		List<Pair<String, ExportJob>> result = new ArrayList<>();
		// listNodes gets a live connection from the provider, and each job gets the provider
		// itself. The raw list is cast to CollectionInfo, so overrides must return that element
		// type.
		for (CollectionInfo ci : (List<CollectionInfo>) listNodes(cp.getConnection())) {
			FindQuery fq = FindQuery.create(getDatabaseName(), ci.name);
			result.add(new Pair<>(
					Paths.get(sanitizeFileName(NameValidator.replaceReservedChars(ci.name, label), label)).toString(),
					new ExportJob(cp, fq, exRequest.isSampled(), exRequest.isLazy())
							));
		}
		// Runs only after every job is built, since listing needs the connection taken from the
		// provider.
		cp.release();
		return result;
	}
	
	protected List listNodes(Connection3 conn) {
		return CursorContext.getInstance().listCollectionNames(conn, getDatabaseName());
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		// Subclasses overwrite this "type" value with their own.
		map.put("type", ExportNodeType.DATABASE.name());
		map.put("databaseName", databaseName);
		return map;
	}

	/**
	 * Only the database name is restored, so any subclass needs its own fromMap.
	 */
	public static DatabaseSource fromMap(UUID connectionUuid, Map map) {
		String databaseName = (String) map.get("databaseName");
		return new DatabaseSource(connectionUuid, databaseName);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		DatabaseSource that = (DatabaseSource) o;
		return Objects.equals(databaseName, that.databaseName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), databaseName);
	}

	//---------------------------------------------------------------------
	// Overridden methods
	//---------------------------------------------------------------------
	
	@Override
	public String getConnectionStatus() {
		String status;
		if (getConnection() == null) {
			status = "Not Connected";
		} else {
			status = getConnection().getName();
		}
		return status;
	}

	@Override
	public String getPrimaryName() {
		return databaseName;
	}

	@Override
	public String getSecondaryName() {
		// A database has no second level, so the styled label stops at the database part.
		return null;
	}

	@Override
	public String getHostLabel() {
		return formatPrimaryElement(getConnection());
	}

	@Override
	public String getHostDescription() {
		return formatSecondaryElement(getConnection());
	}

	@Override
	public String getSuffix() {
		return null;
	}
	
	@Override
	public ExportNodeType getSourceType() {
		return ExportNodeType.DATABASE;
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.EXPORT_CONNECTION_TREE_ITEM;
	}

}
