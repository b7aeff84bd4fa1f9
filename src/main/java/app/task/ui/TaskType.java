/*
 * Lists the kinds of task the app handles. Each kind has a lookup key, a display label, an
 * optional license feature, an icon and a set of data modes. A static map built from values()
 * resolves keys back to constants. The mode set decides read-only and id-projection behaviour, and
 * the feature decides the license check.
 */
package app.task.ui;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.eldanex.gui.AppWindow;
import app.model.Displayable;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.icons.GuiIcon;

public enum TaskType
	implements Displayable
{
	COLLECTION_IMPORT( "collectionImport", "Collection Import", AppFeature.IMPORT_FROM_ANOTHER_COLLECTION, GuiIcon.TaskImport, EnumSet.of( ImportExportMode.IMPORTS_DATA ) ),
	CSV_IMPORT( "csvImport", "CSV Import", AppFeature.IMPORT_FROM_CSV, GuiIcon.TaskImport, EnumSet.of( ImportExportMode.IMPORTS_DATA ) ),
	DCS( "dcs", "Data Compare & Sync", AppFeature.COMPARE_AND_SYNC, GuiIcon.DCS, EnumSet.of( ImportExportMode.DEFAULT ) ),
	JSON_IMPORT( "jsonImport", "JSON Import", AppFeature.IMPORT_FROM_JSON, GuiIcon.TaskImport, EnumSet.of( ImportExportMode.IMPORTS_DATA ) ),
	SQL_IMPORT( "sqlImport", "SQL Import", AppFeature.SQL_IMPORT, GuiIcon.TaskImport, EnumSet.of( ImportExportMode.IMPORTS_DATA ) ),
	MIGRATION_FROM_SQL( "migrationFromSql", "SQL → MongoDB Migration", AppFeature.SQL_MIGRATION, GuiIcon.SQLMigration, EnumSet.of( ImportExportMode.IMPORTS_DATA ) ),
	MIGRATION_TO_SQL( "migrationToSql", "MongoDB → SQL Migration", AppFeature.SQL_MIGRATION, GuiIcon.SQLMigration, EnumSet.of( ImportExportMode.EXPORTS_DATA ) ),
	BSON_FOLDER_IMPORT( "bsonFolderImport", "BSON Import - mongodump folder", AppFeature.IMPORT_FROM_MONGODUMP_FOLDER, GuiIcon.TaskImport, EnumSet.of( ImportExportMode.IMPORTS_DATA ) ),
	BSON_ARCHIVE_IMPORT( "bsonArchiveImport", "BSON Import - mongodump archive", AppFeature.IMPORT_FROM_MONGODUMP_ARCHIVE, GuiIcon.TaskImport, EnumSet.of( ImportExportMode.IMPORTS_DATA ) ),

	/**
	 * This constant has no feature and no icon. With a null feature, the license check always
	 * passes.
	 */
	FAILED_TO_LOAD( "failedToLoad", "Failed to load", null, null, EnumSet.of( ImportExportMode.DEFAULT ) ),

	EXPORT( "export", "Export", null, GuiIcon.TaskExport, EnumSet.of( ImportExportMode.EXPORTS_DATA ) ),
	RESCHEMA( "reschema", "Reschema", AppFeature.RESCHEMA, GuiIcon.ReschemaTreeIcon, EnumSet.of( ImportExportMode.EXPORTS_DATA, ImportExportMode.IMPORTS_DATA, ImportExportMode.IGNORES_ID_PROJECTED_OUT ) ),
	DATA_MASKING( "dataMasking", "Data Masking", AppFeature.DATA_MASKING, GuiIcon.DataMaskingTreeIcon, EnumSet.of( ImportExportMode.EXPORTS_DATA, ImportExportMode.IMPORTS_DATA, ImportExportMode.IGNORES_ID_PROJECTED_OUT ) ),
	INTELLISHELL_SCRIPT( "intelliShellScript", "IntelliShell Script", AppFeature.INTELLISHELL_SCRIPT_TASK, GuiIcon.IntelliShellTreeIcon, EnumSet.of( ImportExportMode.DEFAULT ) ),

	/**
	 * Both tree-node kinds have empty descriptions and no feature.
	 */
	FOLDER( "folder", "", null, GuiIcon.OpenConnectionsTreeFolder, EnumSet.of( ImportExportMode.DEFAULT ) ),
	LOCALRESOURCESNODE( "localResourcesNode", "", null, GuiIcon.LocalFolder, EnumSet.of( ImportExportMode.DEFAULT ) );
	/**
	 * Filled once in the static block after every constant exists. All keys are distinct, so no
	 * entry overwrites another. fromType returns null for an unknown key.
	 */
	static final Map taskTypeMap = new HashMap();

	static
	{
		for ( TaskType e : TaskType.values() )
		{
			taskTypeMap.put( e.type, e );
		}
	}
	
	public static TaskType fromType( String type )
	{
		return (TaskType)taskTypeMap.get( type );
	}
	
	private final String type;
	private final String description;
	private final GuiIcon icon;
	private final AppFeature appFeature;
	private final EnumSet options;
	
	private TaskType( String type, String description, AppFeature appFeature, GuiIcon icon, EnumSet options )
	{
		this.type = type;
		this.description = description;
		this.appFeature = appFeature;
		this.icon = icon;
		this.options = options;
	}
	
	public String getType()
	{
		return type;
	}

	@Override
	public GuiIcon getIcon()
	{
		return icon;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns false only when the set has IMPORTS_DATA without EXPORTS_DATA. For example,
	 * CSV_IMPORT gives false, while MIGRATION_TO_SQL, RESCHEMA and DCS all give true.
	 */
	public boolean ignoreReadOnly()
	{
		if ( options.contains( ImportExportMode.EXPORTS_DATA ) && options.contains( ImportExportMode.IMPORTS_DATA ) )
		{
			return true;
		}
		else if ( options.contains( ImportExportMode.EXPORTS_DATA ) )
		{
			return true;
		}
		else if ( options.contains( ImportExportMode.IMPORTS_DATA ) )
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public boolean ignoreIdFieldProjectedOut()
	{
		return options.contains( ImportExportMode.IGNORES_ID_PROJECTED_OUT );
	}

	/**
	 * 
	 * @param silent - true if the user should not get any prompts
	 */
	public boolean canBeUsedWithCurrentLicense( boolean silent )
	{
		//return true if task type is not related to any feature (e.g. 'failed to load')
		if ( appFeature == null )
		{
			return true;
		}

		if ( silent )
		{
			// The silent path only queries the feature. The other path goes through requireFeature
			// with the main window shell.
			return AppInfo.hasFeature( appFeature );
		}
		else
		{
			return AppInfo.requireFeature( AppWindow.getShell(), appFeature );
		}
	}

	public AppFeature getAppFeature( )
	{
		return appFeature;
	}

}
