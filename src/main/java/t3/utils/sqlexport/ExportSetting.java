/*
 * Names the settings that an SQL export job is configured with.
 */
package t3.utils.sqlexport;

public enum ExportSetting
{
    SourceDatabase,
    SourceCollection,
    TargetDatabase,
    TargetFilePath,
    MongoSchemaMapping,
    IncludeInJob,
    PyloField;
}
