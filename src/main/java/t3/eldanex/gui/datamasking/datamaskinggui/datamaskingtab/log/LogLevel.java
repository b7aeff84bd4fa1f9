/*
 * Severity levels for log entries; LOG is exported without any level tag.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

enum LogLevel
{
    INFO, WARNING, ERROR, LOG
}
