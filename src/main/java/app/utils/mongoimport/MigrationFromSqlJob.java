package app.utils.mongoimport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.task2.ConfigurationException;
import app.utils.FieldListOps;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import t3.utils.al.validation.ProgressReporter;
import t3.veltavio.connection.SqlConnection;

/**
 * Saved migration-from-SQL job: the SQL source connection, the MongoDB target connection and the
 * ordered import units, one per target collection.
 */
public class MigrationFromSqlJob {

	/**
	 * Only maps whose "version" equals this value load; fromMap throws ConfigurationException for
	 * any other value.
	 */
	private static final int FILE_VERSION = 1;

	private UUID jobId;
	private UUID sourceConnectionId;
	private UUID targetConnectionId;
	private final List<ImportConfig> importUnits = new ArrayList<>();

	/**
	 * Connection settings handed over with a shared task; not saved with the job.
	 */
	private SqlConnection sourceConnection = null;
	private Connection4 targetConnection = null;

	public MigrationFromSqlJob() {
		// Every new job, including one read from a map without an id, gets a random id.
		jobId = UUID.randomUUID();
	}

	public UUID getId() {
		return jobId;
	}

	public UUID getSourceConnectionId() {
		return sourceConnectionId;
	}

	public void setSourceConnectionId(UUID sourceConnectionId) {
		this.sourceConnectionId = sourceConnectionId;
	}

	public UUID getTargetConnectionId() {
		return targetConnectionId;
	}

	public void setTargetConnectionId(UUID targetConnectionId) {
		this.targetConnectionId = targetConnectionId;
	}

	public SqlConnection getSourceConnection() {
		return sourceConnection;
	}

	public void setSourceConnection(SqlConnection sourceConnection) {
		this.sourceConnection = sourceConnection;
	}

	public Connection4 getTargetConnection() {
		return targetConnection;
	}

	public void setTargetConnection(Connection4 targetConnection) {
		this.targetConnection = targetConnection;
	}

	/**
	 * Read-only view; changes go through addUnit and removeUnit.
	 */
	public List<ImportConfig> getImportUnits() {
		return Collections.unmodifiableList(importUnits);
	}

	public List<ImportConfig> getEnabledUnits() {
		// A new list on each call; changing it does not change the job.
		return importUnits.stream().filter(ImportConfig::isIncludedInJob).collect(Collectors.toList());
	}

	public void addUnit(ImportConfig unit) {
		importUnits.add(unit);
	}

	public void removeUnit(ImportConfig unit) {
		// Removes only the first unit equal to the given one; an absent unit changes nothing.
		importUnits.remove(unit);
	}

	/**
	 * Puts the units, in their present order, directly after the target; FieldListOps.moveBeforeAll
	 * is the one that inserts after the target.
	 */
	public void moveUnitsAfter(List units, ImportConfig target) {
		FieldListOps.moveBeforeAll(importUnits, units, target);
	}

	/**
	 * Puts the units, in their present order, directly before the target.
	 */
	public void moveUnitsBefore(List units, ImportConfig target) {
		FieldListOps.moveAfterAll(importUnits, units, target);
	}

	/**
	 * The problems of the given units, in unit order. Without a target connection the namespace
	 * checks are skipped.
	 */
	public List<TitledText> validate(Connection3 targetConnection, ProgressReporter validator, List<ImportConfig> units) {
		final List<TitledText> result = new ArrayList<>();
		// Only the given units are checked; they are not looked up in this job's own list.
		for (ImportConfig unit : units) {
			result.addAll(unit.validate(targetConnection, validator));
		}
		return result;
	}

	/**
	 * With withId false the id is left out, and fromMap gives the result a new one.
	 */
	public Map<String, Object> toMap(boolean withId) {
		final Map<String, Object> map = new HashMap<>();
		if (withId) {
			map.put("id", uuidToString(jobId));
		}
		map.put("version", FILE_VERSION);
		// Missing connection ids are written as null entries, which fromMap reads back as null.
		map.put("sourceConnectionId", uuidToString(sourceConnectionId));
		map.put("targetConnectionId", uuidToString(targetConnectionId));
		// Units are written in list order, and fromMap adds them back in that order.
		map.put("importUnits", importUnits.stream().map(ImportConfig::toMap).collect(Collectors.toList()));
		return map;
	}

	@SuppressWarnings("unchecked")
	public static MigrationFromSqlJob fromMap(Map map) {
		// A missing version throws NullPointerException on unboxing; a non-Integer value throws
		// ClassCastException.
		final int version = (int) map.get("version");
		if (version != FILE_VERSION) {
			throw new ConfigurationException("MigrationFromSqlJob: invalid file version: " + version);
		}
		// The constructor's random id stays when the map has no id.
		final MigrationFromSqlJob result = new MigrationFromSqlJob();
		if (map.get("id") != null) {
			// UUID.fromString throws IllegalArgumentException for a malformed id.
			result.jobId = UUID.fromString((String) map.get("id"));
		}
		result.sourceConnectionId = parseUuid((String) map.get("sourceConnectionId"));
		result.targetConnectionId = parseUuid((String) map.get("targetConnectionId"));
		// A missing importUnits entry throws NullPointerException; toMap always writes one.
		for (Map unit : (List<Map>) map.get("importUnits")) {
			result.importUnits.add(ImportConfig.fromMap(unit));
		}
		return result;
	}

	private static String uuidToString(UUID value) {
		return value == null ? null : value.toString();
	}

	private static UUID parseUuid(String str) {
		return str == null ? null : UUID.fromString(str);
	}

	/**
	 * Deep copy through a toMap/fromMap round trip; the copy keeps the job id.
	 */
	public MigrationFromSqlJob copyWithId() {
		final MigrationFromSqlJob copy = fromMap(toMap(true));
		// The connection objects are not in the map, so the copy shares them by reference.
		copy.sourceConnection = sourceConnection;
		copy.targetConnection = targetConnection;
		return copy;
	}

	/**
	 * Deep copy with a new job id.
	 */
	public MigrationFromSqlJob copyWithoutId() {
		final MigrationFromSqlJob copy = fromMap(toMap(false));
		copy.sourceConnection = sourceConnection;
		copy.targetConnection = targetConnection;
		return copy;
	}

	/**
	 * Either connection may be missing, which is shown as "<Connection not found>".
	 */
	public String getDescription() {
		// The connections are looked up on each call, so a deleted one shows as not found.
		final SqlConnection source = sourceConnectionId == null ? null : (SqlConnection) SqlConnectionManager.getInstance().findConnection(sourceConnectionId);
		final Connection4 target = targetConnectionId == null ? null : (Connection4) ConnectionManager.getInstance().findConnection(targetConnectionId);
		String result = "Migration from SQL" +
				"\n\nSource connection (SQL):" +
				"\n\t" + (source == null ? "<Connection not found>" : source.getName()) +
				"\n\nTarget connection (MongoDB):" +
				"\n\t" + (target == null ? "<Connection not found>" : target.getDisplayName()) +
				"\n\nConfiguration:\n";
		// Lists at most 10 units, then the total.
		final int maxDescriptionLimit = 10;
		// Counts all units, enabled or not. Each line reads like "orders → shop.orders": dataset,
		// arrow, database and collection.
		result += importUnits.stream().limit(maxDescriptionLimit)
				.map(u -> String.format("\t%s \u2192 %s.%s", u.getDatasetName(), u.getTargetDatabase(), u.getTargetCollection()))
				.collect(Collectors.joining("\n"));
		// Example: with 12 units the first 10 are listed, then "And more (total 12 import units)".
		if (importUnits.size() > maxDescriptionLimit) {
			result += "\nAnd more (total " + importUnits.size() + " import units)";
		}
		return result;
	}
}
