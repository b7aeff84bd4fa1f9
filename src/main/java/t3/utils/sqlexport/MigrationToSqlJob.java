/*
 * Holds the settings of one MongoDB-to-SQL migration job: source and target connection ids,
 * whether output goes to a SQL server or to files in a directory, the target SQL format, an
 * ordered list of export units and one SQL type registry per migration export format. Setters of
 * user-visible settings fire an ExportParameter event through the inherited dispatcher so
 * listeners can react, while the live-connection and flag setters fire nothing. collectProblems
 * and confirmDropTables gate a run: the first checks the configuration, the second asks once
 * before destructive drops. toMap and fromMap turn the job into a plain map and back, and copy
 * reuses that round trip.
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

import app.task2.ConfigurationException;
import t3.eldanex.gui.migration.EventDispatcher;
import app.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnection;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FieldListOps;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection4;
import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.sqlexport.mongomappings.DropMode;

public class MigrationToSqlJob extends EventDispatcher {

	/**
	 * Written as "version" by toMap; fromMap rejects any map whose version differs with a
	 * ConfigurationException, so raising this makes maps saved earlier fail to load.
	 */
	private static final int FILE_VERSION = 1;

	private UUID jobId;

	private UUID sourceConnectionId;
	private boolean exportToServer;
	private UUID targetConnectionId;
	private String targetDirectoryPath;
	/**
	 * While present, collectProblems reports it as a problem; toMap does not save it, so copies
	 * and reloaded jobs start with it empty.
	 */
	private Optional<String> invalidTargetPath = Optional.empty();

	private SqlFormat targetSqlFormat;
	/**
	 * Saved by toMap; fromMap keeps the default true when the key is absent.
	 */
	public boolean showIncrementalExecutionOptions = true;

	private final List<ExportUnit> exportUnits = new ArrayList<>();

	/**
	 * Live connection objects are not saved by toMap, only the ids are, so a loaded or copied job
	 * has these null until they are set again.
	 */
	private Connection4 sourceConnection = null;
	private SqlConnection targetConnection = null;
	/**
	 * Once true, confirmDropTables skips its dialog; toMap saves it, so the acceptance survives
	 * reload and copy.
	 */
	private boolean acceptedDropTableWarning = false;

	// One registry per supported SqlFormat, kept for all of them, not just the one currently used in the job's properties
	private Map<SqlFormat, SqlTypeRegistry> sqlTypeRegistries = new HashMap<>();

	/**
	 * A new job gets a random id, MYSQL as its format, and a fresh default registry for every
	 * format from availableMigrationExportFormats.
	 */
	public MigrationToSqlJob() {
		jobId = UUID.randomUUID();
		targetSqlFormat = SqlFormat.MYSQL;
		for (SqlFormat sqlFormat : SqlFormat.availableMigrationExportFormats()) {
			sqlTypeRegistries.put(sqlFormat, new SqlTypeRegistry(sqlFormat));
		}
	}

	public Map<SqlFormat, SqlTypeRegistry> getSqlTypeRegistries() {
		return sqlTypeRegistries;
	}

	/**
	 * Read-only view; changes go through the add, insert, remove and move methods, and the add and
	 * insert ones fire no event.
	 */
	public List<ExportUnit> getExportUnits() {
		return Collections.unmodifiableList(exportUnits);
	}

	/**
	 * Builds a new list of the units whose isIncludedInJob is true, keeping job order.
	 */
	public List<ExportUnit> getEnabledExportUnits() {
		return exportUnits.stream().filter(ExportUnit::isIncludedInJob).collect(Collectors.toList());
	}

	public void addExportUnit(ExportUnit exportUnit) {
		exportUnits.add(exportUnit);
	}

	/**
	 * The index must lie in 0..size, or List.add throws IndexOutOfBoundsException.
	 */
	public void insertExportUnit(ExportUnit exportUnit, int index) {
		exportUnits.add(index, exportUnit);
	}

	public void addExportUnits(List<ExportUnit> exportUnitsToAdd, int index) {
		exportUnits.addAll(index, exportUnitsToAdd);
	}

	public void removeExportUnit(ExportUnit exportUnit) {
		// List.remove matches by equals and removes only the first match; the event fires even
		// when nothing was removed.
		exportUnits.remove(exportUnit);
		fire(ExportParameter.ExportUnits);
	}

	public void moveExportUnitsBefore(List<ExportUnit> exportUnitsToMove, ExportUnit beforeThis) {
		FieldListOps.moveBefore(exportUnits, exportUnitsToMove, beforeThis);
		fire(ExportParameter.ExportUnits);
	}

	public void moveExportUnitsAfter(List<ExportUnit> exportUnitsToMove, ExportUnit afterThis) {
		FieldListOps.moveAfter(exportUnits, exportUnitsToMove, afterThis);
		fire(ExportParameter.ExportUnits);
	}

	public UUID getSourceConnectionId() {
		return sourceConnectionId;
	}

	public void setSourceConnectionId(UUID sourceConnectionId) {
		this.sourceConnectionId = sourceConnectionId;
		fire(ExportParameter.SourceConnectionId);
	}

	public boolean isExportToServer() {
		return exportToServer;
	}

	public void setExportToServer(boolean exportToServer) {
		this.exportToServer = exportToServer;
		fire(ExportParameter.ExportToServer);
	}

	public UUID getTargetConnectionId() {
		return targetConnectionId;
	}

	public void setTargetConnectionId(UUID targetConnectionId) {
		this.targetConnectionId = targetConnectionId;
		fire(ExportParameter.TargetConnectionId);
	}

	public String getTargetDirectoryPath() {
		return targetDirectoryPath;
	}

	public void setInvalidTargetPath(String invalidTargetPath) {
		this.invalidTargetPath = Optional.ofNullable(invalidTargetPath);
	}

	public void clearInvalidTargetPath() {
		this.invalidTargetPath = Optional.empty();
	}

	public void setTargetDirectoryPath(String targetDirectoryPath) {
		this.targetDirectoryPath = targetDirectoryPath;
		fire(ExportParameter.TargetDirectoryPath);
	}

	public SqlFormat getTargetSqlFormat() {
		return targetSqlFormat;
	}

	/**
	 * Pushes the new format into every unit's schema policy before firing, so listeners already
	 * see the units switched.
	 */
	public void setTargetSqlFormat(SqlFormat targetSqlFormat) {
		this.targetSqlFormat = targetSqlFormat;
		for (ExportUnit exportUnit : exportUnits) {
			exportUnit.getMongoSchemaMapping().getSchema().getDatabase().getPolicy().setFormat(targetSqlFormat);
		}
		fire(ExportParameter.TargetSqlFormat);
	}

	public Connection4 getSourceConnection() {
		return sourceConnection;
	}

	public void setSourceConnection(Connection4 source) {
		this.sourceConnection = source;
	}

	public SqlConnection getTargetConnection() {
		return targetConnection;
	}

	public void setTargetConnection(SqlConnection target) {
		this.targetConnection = target;
	}

	public boolean isAcceptedDropTableWarning() {
		return acceptedDropTableWarning;
	}

	public void setAcceptedDropTableWarning(boolean acceptedDropTableWarning) {
		this.acceptedDropTableWarning = acceptedDropTableWarning;
	}

	public boolean isShowIncrementalExecutionOptions() {
		return showIncrementalExecutionOptions;
	}

	public void setShowIncrementalExecutionOptions(boolean showIncrementalExecutionOptions) {
		this.showIncrementalExecutionOptions = showIncrementalExecutionOptions;
	}

	/**
	 * Collects every problem rather than stopping at the first; an empty list means the job may
	 * run. The exportUnits parameter shadows the field, so only the units the caller passes are
	 * validated and counted for the empty check.
	 */
	public List<ValidationIssue> collectProblems(Connection3 mongoConnection, List<ExportUnit> exportUnits) {
		final List<ValidationIssue> problems = new ArrayList<>();

		if (getSourceConnectionId() == null) {
			problems.add(new ValidationIssue("No source connection provided", "Please select a MongoDB source connection"));
		} else {
			if (ConnectionManager.getInstance().findConnection(getSourceConnectionId()) == null) {
				problems.add(new ValidationIssue("Source connection no longer exists",
						"The source connection set for this Migration to SQL operation is no longer saved in the Connection Manager. Please select a valid MongoDB source connection."));
			}
		}
		// The target connection is checked only for server export; for file export the directory
		// path must instead be non-blank, where isBlank treats null, "" and whitespace alike as
		// missing.
		if (exportToServer) {
			if (getTargetConnectionId() == null) {
				problems.add(new ValidationIssue("No target connection provided", "Please select a SQL target connection"));
			} else {
				if (SqlConnectionManager.getInstance().findConnection(getTargetConnectionId()) == null) {
					problems.add(new ValidationIssue("Target connection no longer exists",
							"The target connection set for this Migration to SQL operation is no longer saved in the SQL Connection Manager. Please select a valid SQL target connection."));
				}
			}
		}
		if (!exportToServer && StringUtils.isBlank(getTargetDirectoryPath())) {
			problems.add(new ValidationIssue("No target directory path provided", "Please select a target directory path"));
		}
		if (exportUnits.isEmpty()) {
			problems.add(new ValidationIssue("No export units", "There are no export units to be run"));
		} else {
			for (ExportUnit exportUnit : exportUnits) {
				problems.addAll(exportUnit.validate(mongoConnection));
			}
		}
		invalidTargetPath.ifPresent(w -> problems.add(
				new ValidationIssue("Target path is not valid", String.format("The path [%s] is not considered as a valid path", w))));

		return problems;
	}

	/**
	 * Returns true when the job may go on. With no stored acceptance and one unit set to DROP, the
	 * dialog shows; Yes stores acceptance and returns true, anything else returns false. When
	 * every unit is NO_DROP, it returns true with no dialog. All units are checked, enabled or
	 * not.
	 */
	public boolean confirmDropTables(Shell shell) {
		if (!isAcceptedDropTableWarning()) {
			boolean nonEmptyDrops = false;
			for (ExportUnit exportUnit : getExportUnits()) {
				if (!exportUnit.getMongoSchemaMapping().getDropTableMethod().equals(DropMode.NO_DROP)) {
					nonEmptyDrops = true;
					break;
				}
			}
			if (nonEmptyDrops) {
				String message =
						"One of the export units has either the '" + DropMode.DROP.getDescription() + "' or '" +
								DropMode.DROP_CASCADE.getDescription() + "' option enabled. " +
								"These options can be destructive!" +
								"\n\n" + DropMode.DROP.getDescription() + ": " +
								"If the result of the export will create a table \"X\", then before starting it will try to drop any table named \"X\" that already exists in the target database.\n\n" +
								DropMode.DROP_CASCADE.getDescription() + ": " +
								"If the result of the export will create a table \"X\", then before starting it will " +
								"try to drop any table named \"X\" that already exists in the target database. " +
								"Additionally, any other table that references table \"X\" will lose this reference " +
								"and data may be left in inconsistent state.\n\n" +
								"Double check which tables are being dropped to ensure that no information " +
								"of value will be lost. Are you sure you want to continue?";
				int selected = MessageDialogs.showRememberedMessage(shell, "Caution!", message, 4,
						"migration_to_sql_drop_tables", new String[]{"Yes", "No"}, 0, 1);
				// Index 0 is the "Yes" button; any other result counts as refusal.
				final boolean dropAccepted = (selected == 0);
				if (dropAccepted) {
					setAcceptedDropTableWarning(true);
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Ids become strings or null, the format its enum name, and units and registries their own
	 * maps; registries go as a list, since fromMap reads each one's format back from the registry
	 * itself.
	 */
	public Map<String, Object> toMap() {
		final Map<String, Object> map = new HashMap<>();
		map.put("id", uuidToString(jobId));
		map.put("version", FILE_VERSION);
		map.put("sourceConnectionId", uuidToString(sourceConnectionId));
		map.put("targetConnectionId", uuidToString(targetConnectionId));
		map.put("targetDirectoryPath", targetDirectoryPath);
		map.put("targetSqlFormat", targetSqlFormat.name());
		map.put("exportToServer", exportToServer);
		map.put("exportUnits", exportUnits.stream().map(ExportUnit::toMap).collect(Collectors.toList()));
		map.put("acceptedDropTableWarning", acceptedDropTableWarning);
		map.put("sqlTypeRegistries", sqlTypeRegistries.values().stream().map(SqlTypeRegistry::toMap).collect(Collectors.toList()));
		map.put("showIncrementalExecutionOptions", showIncrementalExecutionOptions);
		return map;
	}

	@SuppressWarnings("unchecked")
	public static MigrationToSqlJob fromMap(Map<String, Object> map) {
		// Unboxing casts make "version", "exportToServer" and "exportUnits" required keys; a
		// missing one throws NullPointerException.
		final int version = (int) map.get("version");
		if (version != FILE_VERSION) {
			throw new ConfigurationException("MigrationToSqlJob: invalid file version: " + version);
		} else {
			final MigrationToSqlJob result = new MigrationToSqlJob();
			// Maps without "id" get a new random id.
			if (map.containsKey("id")) {
				result.jobId = parseUuid((String) map.get("id"));
			} else {
				result.jobId = UUID.randomUUID();
			}
			result.sourceConnectionId = parseUuid((String) map.get("sourceConnectionId"));
			result.targetConnectionId = parseUuid((String) map.get("targetConnectionId"));
			result.targetDirectoryPath = (String) map.get("targetDirectoryPath");
			// A saved name missing from availableExportFormats, or no name at all, falls back to
			// the first declared SqlFormat constant, which need not be the constructor's MYSQL.
			// The field is set directly, so no event fires and units keep the format from their
			// own maps.
			if (SqlFormat.availableExportFormats().stream().noneMatch(e -> e.name().equals(map.get("targetSqlFormat")))) {
				result.targetSqlFormat = SqlFormat.values()[0];
			} else {
				result.targetSqlFormat = SqlFormat.valueOf((String) map.get("targetSqlFormat"));
			}
			result.exportToServer = (boolean) map.get("exportToServer");
			if (map.containsKey("acceptedDropTableWarning")) {
				result.acceptedDropTableWarning = (boolean) map.get("acceptedDropTableWarning");
			}
			// Without the key the constructor's defaults stay. With it, each migration export
			// format takes the first saved registry of that format or a fresh default, and saved
			// registries of other formats are dropped; a list holding only a MYSQL registry keeps
			// that one and gives every other format a new SqlTypeRegistry.
			if (map.containsKey("sqlTypeRegistries")) {
				final List<SqlTypeRegistry> mappings = ((List<Map<String, Object>>) map.get("sqlTypeRegistries"))
						.stream().map(SqlTypeRegistry::fromMap).collect(Collectors.toList());
				Map<SqlFormat, SqlTypeRegistry> sqlTypeRegistries = new HashMap<>();
				for (SqlFormat sqlFormat : SqlFormat.availableMigrationExportFormats()) {
					boolean asDefault = true;
					for (SqlTypeRegistry sqlTypeRegistry : mappings) {
						if (sqlTypeRegistry.getSqlFormat().equals(sqlFormat)) {
							sqlTypeRegistries.put(sqlTypeRegistry.getSqlFormat(), sqlTypeRegistry);
							asDefault = false;
							break;
						}
					}
					if (asDefault) {
						sqlTypeRegistries.put(sqlFormat, new SqlTypeRegistry(sqlFormat));
					}
				}
				result.sqlTypeRegistries = sqlTypeRegistries;
			}
			if (map.containsKey("showIncrementalExecutionOptions")) {
				result.showIncrementalExecutionOptions = (boolean) map.get("showIncrementalExecutionOptions");
			}

			// Units are built with the new job as owner and get the registry mapping applied only
			// after the registries above are settled, so they use the chosen ones.
			final List<ExportUnit> jobExportUnits = ((List<Map<String, Object>>) map.get("exportUnits")).stream().map(m -> ExportUnit.fromMap(result, m)).collect(Collectors.toList());
			result.exportUnits.addAll(jobExportUnits);
			for (ExportUnit e : jobExportUnits) {
				e.applyMapping(result.getSqlTypeRegistries());
			}
			return result;
		}
	}

	private static String uuidToString(UUID value) {
		return value == null ? null : value.toString();
	}

	/**
	 * A malformed string makes UUID.fromString throw IllegalArgumentException.
	 */
	private static UUID parseUuid(String str) {
		return str == null ? null : UUID.fromString(str);
	}

	/**
	 * Copies through the map form, so the copy keeps the same job and unit ids but loses live
	 * connections and invalidTargetPath.
	 */
	public MigrationToSqlJob copy() {
		return MigrationToSqlJob.fromMap(toMap());
	}

	public MigrationToSqlJob copyWithNewId() {
		final MigrationToSqlJob copy = copy();
		copy.regenerateId();
		return copy;
	}

	/**
	 * Unit ids are regenerated too, so a copy shares no id with its source.
	 */
	public void regenerateId() {
		jobId = UUID.randomUUID();
		for (ExportUnit unit : exportUnits) {
			unit.regenerateId();
		}
	}

	public UUID getId() {
		return jobId;
	}

	/**
	 * A null or unknown id yields null, which describeConnections prints as "<Connection not
	 * found>".
	 */
	public String describe() {
		final Connection4 source = (Connection4) ConnectionManager.getInstance().findConnection(getSourceConnectionId());
		final SqlConnection target = (SqlConnection) SqlConnectionManager.getInstance().findConnection(getTargetConnectionId());
		return describeConnections(source, target);
	}

	/**
	 * Lists at most 10 units as "namespace → target", with the target database for server export
	 * and the file path otherwise; with 12 units it prints 10 lines, then "And more (total 12
	 * exportUnits)".
	 */
	public String describeConnections(Connection4 source, SqlConnection target) {
		String result = "Migration to SQL" +
				"\n\nSource connection (MongoDB):" +
				"\n\t" + (source == null ? "<Connection not found>" : source.getDisplayName()) +
				"\n\n";
		if (exportToServer) {
			result += "Target connection (SQL):" +
					"\n\t" + (target == null ? "<Connection not found>" : target.getName());
		} else {
			result += "Target directory:" +
					"\n\t" + StringUtils.trimToEmpty(targetDirectoryPath);
		}
		result += "\n\nConfiguration:\n";
		int maxDescriptionLimit = 10;
		result += exportUnits.stream().limit(maxDescriptionLimit)
				.map(u -> String.format("%s \u2192 %s", u.getSourceNamespace(), exportToServer ? u.getTargetDatabase() : u.getTargetFilePath()))
				.map(s -> "\t" + s)
				.collect(Collectors.joining("\n"));
		if (exportUnits.size() > maxDescriptionLimit) {
			result += "\nAnd more (total " + exportUnits.size() + " exportUnits)";
		}

		return result;
	}

	public static String buildFileName(String alias, String suffix) {
		return sanitizeFileName(alias + "_" + suffix + ".sql");
	}

	/**
	 * Only ASCII letters, digits, dot and hyphen survive, so buildFileName("my db", "orders")
	 * gives "my_db_orders.sql".
	 */
	static String sanitizeFileName(String base) {
		// replace all invalid characters by an underscore
		return base.replaceAll("[^a-zA-Z0-9.-]", "_");
	}

	/**
	 * Only Oracle, Sybase and DB2 formats are gated, each on its matching feature; every other
	 * format is available.
	 */
	public static boolean isFormatAvailable(SqlFormat sqlFormat) {
		return (!sqlFormat.isOracle() || AppInfo.hasFeature(AppFeature.ORACLE_DB)) &&
				(!sqlFormat.isSybase() || AppInfo.hasFeature(AppFeature.SYBASE_DB)) &&
				(!sqlFormat.isDB2() || AppInfo.hasFeature(AppFeature.DB2));
	}

}
