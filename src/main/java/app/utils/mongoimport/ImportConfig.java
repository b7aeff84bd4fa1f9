/*
 * Holds the settings of one import job: the node tree mapping datasets to documents, row
 * conversion options, target database and collection, conflict policy, the job inclusion flag and
 * the creating edition. It serializes to a versioned map and reads back only version 1. validate
 * gathers every problem as titled messages instead of throwing. It checks names and the node tree
 * without a connection, and checks the namespace only when a connection is given.
 */
package app.utils.mongoimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.NameValidator;
import app.utils.connman.Connection3;
import app.utils.export.ConflictPolicy;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.IssueReport;
import t3.utils.al.validation.ProgressReporter;
import t3.veltavio.settings.ConversionSettings;

public class ImportConfig {
	/**
	 * Written by toMap and the only value fromMap accepts, so raising it needs a matching branch
	 * in fromMap.
	 */
	private final static int VERSION = 1;

	private NodeTree importConfiguration = null;
	private ConversionSettings rowToDocumentOptions = new ConversionSettings();
	private String targetDatabase;
	private String targetCollection;
	private ConflictPolicy documentInsertionMode;
	private boolean includedInJob = true;
	private ProductEdition createdBy;

	/**
	 * Defaults are sub-documents off in the conversion settings, existing documents overwritten,
	 * and T3 as creator. The node tree stays null until it is set.
	 */
	public ImportConfig() {
		rowToDocumentOptions.setAllowSubDocuments(false);
		documentInsertionMode = ConflictPolicy.OVERWRITE_EXISTING;
		createdBy = ProductEdition.T3;
	}

	public ImportConfig(ProductEdition createdBy) {
		// Applies the defaults first, then replaces only the creator.
		this();
		this.createdBy = createdBy;
	}

	public NodeTree getImportConfiguration() {
		return importConfiguration;
	}

	public void setImportConfiguration(NodeTree importConfiguration) {
		this.importConfiguration = importConfiguration;
	}

	public ConversionSettings getRowToDocumentOptions() {
		return rowToDocumentOptions;
	}

	public void setRowToDocumentOptions(ConversionSettings rowToDocumentOptions) {
		this.rowToDocumentOptions = rowToDocumentOptions;
	}

	public String getTargetDatabase() {
		return targetDatabase;
	}

	public void setTargetDatabase(String targetDatabase) {
		this.targetDatabase = targetDatabase;
	}

	public String getTargetCollection() {
		return targetCollection;
	}

	public void setTargetCollection(String targetCollection) {
		this.targetCollection = targetCollection;
	}

	public ConflictPolicy getDocumentInsertionMode() {
		return documentInsertionMode;
	}

	public void setDocumentInsertionMode(ConflictPolicy documentInsertionMode) {
		this.documentInsertionMode = documentInsertionMode;
	}

	public boolean isIncludedInJob() {
		return includedInJob;
	}

	public boolean isExcludedFromJob() {
		return !isIncludedInJob();
	}

	public void setIncludedInJob(boolean includedInJob) {
		this.includedInJob = includedInJob;
	}

	public void setCreatedBy(ProductEdition createdBy) {
		this.createdBy = createdBy;
	}

	public ProductEdition getCreatedBy() {
		return createdBy;
	}

	public Map toMap() {
		final Map ht = new HashMap<>();
		ht.put("version", VERSION);
		// The node tree must be set before serializing; with the default null, this call throws
		// NullPointerException.
		ht.put("importConfiguration", importConfiguration.toMap());
		ht.put("rowToDocumentOptions", rowToDocumentOptions.toMap());
		ht.put("targetDatabase", targetDatabase);
		ht.put("targetCollection", targetCollection);
		// Enums are stored by name(). fromMap turns them back with valueOf for the policy and with
		// valueOrDefault for the edition.
		ht.put("documentInsertionMode", documentInsertionMode.name());
		ht.put("includedInJob", includedInJob);
		ht.put("createdBy", createdBy.name());
		return ht;
	}

	public static ImportConfig fromMap(Map ht) {
		// The version must be stored as an Integer: a missing entry fails on unboxing, and any
		// other number type fails the cast.
		final int version = (int) ht.get("version");

		final ImportConfig result = new ImportConfig();

		if (version == 1) {
			result.setImportConfiguration(NodeTree.fromMap((Map) ht.get("importConfiguration")));
			result.setRowToDocumentOptions(ConversionSettings.fromMap((Map) ht.get("rowToDocumentOptions")));
			result.setTargetDatabase((String) ht.get("targetDatabase"));
			result.setTargetCollection((String) ht.get("targetCollection"));
			result.setDocumentInsertionMode(ConflictPolicy.valueOf((String) ht.get("documentInsertionMode")));
			// A missing includedInJob entry fails on unboxing here instead of keeping the default
			// of true.
			result.setIncludedInJob((Boolean) ht.get("includedInJob"));
			result.setCreatedBy(ProductEdition.valueOrDefault((String) ht.get("createdBy")));
		} else {
			throw new UnsupportedOperationException();
		}

		return result;
	}

	final List validate(Connection3 conn, ProgressReporter progressReporter) {
		final List errors = new ArrayList<>();
		// validate the database name
		for (String message : (List<String>) NameValidator.validateDatabaseName(targetDatabase)) {
			errors.add(new TitledText("Invalid database name", message));
		}

		for (String message : (List<String>) NameValidator.validateCollectionName(targetCollection)) {
			errors.add(new TitledText("Invalid collection name", message));
		}

		// validate the import configuration
		final IssueReport validationResult = progressReporter.get(importConfiguration);
		// Each issue in the report becomes its own "Validation failed" entry.
		if (validationResult.hasIssues()) {
			for (Issue error : (List<Issue>) validationResult.copyAll()) {
				errors.add(new TitledText("Validation failed", error.getMessage()));
			}
		}

		// The name and tree checks above need no connection, but the namespace check below uses
		// conn, so without one the result holds only those earlier findings.
		if (conn == null) {
			// stop here if we're not connected to Mongo
			return errors;
		}

		// check the namespace
		NameValidator.validateNamespace(conn, targetDatabase, targetCollection).ifPresent(s -> errors.add(new TitledText("Invalid collection name", (String) s)));

		return errors;
	}

	/**
	 * Full-table roots report their qualified table name and other roots their dataset name; the
	 * node tree must be set.
	 */
	public String getDatasetName() {
		final Dataset rootDataset = getImportConfiguration().getRootDataset();

		final String name;

		if (rootDataset instanceof FullTableDataset) {
			name = ((FullTableDataset) rootDataset).getQualifiedName();
		} else {
			name = rootDataset.getName();
		}

		return name;
	}

}
