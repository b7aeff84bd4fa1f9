/*
 * Holds two separate LogQueue instances, a main log and an undo log, each created once and never
 * replaced.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

public class SessionLogs
{
    private final LogQueue mainLog = new LogQueue();
    private final LogQueue undoLog = new LogQueue();

    public LogQueue getMainLog()
    {
        return mainLog;
    }

    public LogQueue getUndoLog()
    {
        return undoLog;
    }
}
