/*
 * Describes what an export produces. A static factory fixes the format once, since no setter
 * changes it. Only the collection factory sets a target database type, which stays null for the
 * others until setCollectionType replaces it.
 */
package t3.utils.export.tab;

import t3.utils.export.model.ExportTargetDatabase;
import t3.utils.export.source.ExportFormat;

public class ExportSpec {
	private ExportFormat exportType;
	private ExportTargetDatabase collectionType;
	
	public static ExportSpec csv() {
		return new ExportSpec(ExportFormat.CSV);
	}
	
	public static ExportSpec sql() {
		return new ExportSpec(ExportFormat.SQL);
	}
	
	public static ExportSpec collection(ExportTargetDatabase collectionType) {
		return new ExportSpec(ExportFormat.COLLECTION, collectionType);
	}
	
	public static ExportSpec json() {
		return new ExportSpec(ExportFormat.JSON);
	}
	
	public static ExportSpec mongoDump() {
		return new ExportSpec(ExportFormat.MONGODUMP);
	}
	
	private ExportSpec(ExportFormat exportType) {
		this.exportType = exportType;
	}
	
	/**
	 * Chains to the one-argument constructor so the format is assigned in one place before the
	 * collection type is added.
	 */
	private ExportSpec(ExportFormat exportType, ExportTargetDatabase collectionType) {
		this(exportType);
		this.collectionType = collectionType;
	}
	
	public ExportFormat getType() {
		return exportType;
	}
	
	public ExportTargetDatabase getCollectionType() {
		return collectionType;
	}
	
	public void setCollectionType(ExportTargetDatabase collectionType) {
		this.collectionType = collectionType;
	}
}
