/*
 * Lists four modes as plain constants that hold no fields or logic.
 */
package app.task.ui;

enum ImportExportMode {
    IGNORES_ID_PROJECTED_OUT,
    EXPORTS_DATA,
    IMPORTS_DATA,
    DEFAULT
}
