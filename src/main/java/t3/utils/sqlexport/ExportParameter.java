/*
 * Names for the settings of a SQL export job; no values or behaviour are attached to them here.
 */
package t3.utils.sqlexport;

public enum ExportParameter {
    SourceConnectionId,
    ExportToServer,
    TargetConnectionId,
    TargetDirectoryPath,
    TargetSqlFormat,
    ExportUnits,
    Pylo
}
