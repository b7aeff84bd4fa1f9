/*
 * Three export targets: a table, a script, or both.
 */
package t3.eldanex.gui.migration;

enum ExportMode {

    TABLE,

    SCRIPT,

    BOTH
}
